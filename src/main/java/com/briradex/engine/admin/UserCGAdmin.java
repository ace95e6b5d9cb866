package com.briradex.engine.admin;

import com.briradex.engine.EngineController;

/**
 * Moderator's view of a user, handed to the admin calls of the ActionResolver.
 */
public class UserCGAdmin {

	EngineController engine;

	/**
	 * Only keeps the engine; no other state is held.
	 */
	public UserCGAdmin(EngineController engine) {
		this.engine = engine;
	}
}

package com.briradex.engine.admin;

import com.briradex.engine.EngineController;

/**
 * Moderator's view of a board response, handed to the admin calls of the ActionResolver.
 */
public class WallResponseAdmin {

	EngineController engine;

	/**
	 * Only keeps the engine; no other state is held.
	 */
	public WallResponseAdmin(EngineController engine) {
		this.engine = engine;
	}
}

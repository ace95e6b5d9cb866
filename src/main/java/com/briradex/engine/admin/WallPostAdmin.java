package com.briradex.engine.admin;

import com.briradex.engine.EngineController;

/**
 * Moderator's view of a board post, handed to the admin calls of the ActionResolver.
 */
public class WallPostAdmin {

	EngineController engine;

	/**
	 * Only keeps the engine; no other state is held.
	 */
	public WallPostAdmin(EngineController engine) {
		this.engine = engine;
	}
}

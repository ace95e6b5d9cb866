package com.briradex.engine.admin;

import com.briradex.engine.EngineController;

/**
 * Moderator's view of a board thread, handed to the admin calls of the ActionResolver.
 */
public class WallThreadAdmin {

	EngineController engine;

	/**
	 * Only keeps the engine; no other state is held.
	 */
	public WallThreadAdmin(EngineController engine) {
		this.engine = engine;
	}
}

package com.briradex.engine.admin;

import com.briradex.engine.EngineController;

/**
 * Moderation tools of the admin build. The app reaches the admin lookups through the
 * ActionResolver; this class only names the kinds of flag those lookups take.
 */
public class AdminController {

	/**
	 * What a flag (report) was raised against: passed to the top-flags lookups and to
	 * adminDeleteReport.
	 */
	public enum FlagType {
		/**
		 * One constant for each thing a report can be raised against.
		 */
		USER, THREAD, POST, RESPONSE
	}

	EngineController engine;

	/**
	 * Only keeps the engine; this class sets up nothing else.
	 */
	public AdminController(EngineController engine) {
		this.engine = engine;
	}
}

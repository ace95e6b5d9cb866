package com.briradex.engine;

/**
 * Small static helpers shared by the engine.
 */
public class EngineTools {

	/**
	 * Sub-directories that spread profile pictures over folders: the id's thousands and millions
	 * groups, each followed by a slash. For example 1234567 gives "1/234/" and 42 gives "0/0/".
	 */
	public static String getProfPicSubDirs(int userId) {
		// A negative id uses the folders of its absolute value: -1234567 also gives "1/234/".
		int id = Math.abs(userId);
		int millions = id / 1000000;
		int thousands = (id / 1000) % 1000;
		return millions + "/" + thousands + "/";
	}
}

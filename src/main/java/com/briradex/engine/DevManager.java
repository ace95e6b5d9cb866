package com.briradex.engine;

/**
 * Developer switches of a build.
 */
public class DevManager {

	EngineController engine;

	/** Whether banner and interstitial ads may show. Off: this build ships without ads. */
	public boolean adsEnabled = false;
	/** Test builds log every focus. */
	public boolean testVersion;

	/**
	 * DevManager is the first manager create() makes, and testVersion is copied into it right
	 * after.
	 */
	public DevManager(EngineController engine) {
		this.engine = engine;
	}
}

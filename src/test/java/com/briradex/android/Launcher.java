package com.briradex.android;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not part of the test run): `mvn -B test -Dtest=Launcher` starts MainActivity, runs
 * frames until the home screen is up or a frame limit passes, and prints what is open.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// against the server stand-in's sample data, whose user "sam" is stored as the account: the start signs in
		Harness harness = Harness.signedIn("sam", "sample1");
		EngineController engine = harness.activity.engine;
		// Capped at 600 frames so a sign-in that never reaches home still ends and prints the
		// screen it stopped on.
		for (int i = 0; i < 600 && engine.state.stateType != EngineController.EngineStateType.HOME; i++) {
			harness.frame();
		}
		System.out.println("Open screen: " + engine.state.stateType + " (" + engine.state.getScreen().getClass().getSimpleName() + ")");
		// There is no current room while signed out or before a room is joined.
		if (engine.roomManager.getCurrentRoom() != null) {
			System.out.println("Room: " + engine.roomManager.getCurrentRoom().getName());
		}
		for (FragmentBase fragment : engine.fragmentManager.fragments) {
			System.out.println("Open fragment: " + fragment.getClass().getSimpleName());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// ShadowLog keeps every level; only error and above are printed.
			if (item.type >= Log.ERROR) {
				System.out.println("Logged error: " + item.tag + " " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
			}
		}
		if (engine.alertManager.getLastAlert() != null) {
			System.out.println("Last alert: " + engine.alertManager.getLastAlert());
		}
	}
}

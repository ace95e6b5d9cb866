/*
 * Drives the app's sign-in flows under Robolectric against the sample server data, one scenario
 * per test. Each test first calls start to build a fresh harness, with or without a stored
 * account. It then uses framesUntil to step frames until the engine reaches an expected state, and
 * tapRow to tap screen rows and type into them. The checks read labels and fields through Harness
 * reflection and the engine's managers.
 */
package com.briradex.engine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.drarora.GameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.SmartFox;

/** Sign-in against the server stand-in's sample data (user "sam", password "sample1"). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Both are set by start, which each test must call first; every helper below reads them.
	 */
	private Harness harness;
	private EngineController engine;

	private void start(String storedUser, String storedPassword) {
		// A null user starts with nothing stored, so the app opens on the sign-in choices;
		// otherwise the stored pair makes it sign in by itself.
		harness = storedUser == null ? new Harness() : Harness.signedIn(storedUser, storedPassword);
		engine = harness.activity.engine;
	}

	private void framesUntil(EngineStateType state) {
		// Steps at most 300 frames and stops early once the wanted state is reached.
		for (int i = 0; i < 300 && engine.state.stateType != state; i++) {
			harness.frame();
		}
		// Ten more frames run even after a match. The assert then fails with the last state if 300
		// frames never got there or if the state moved on meanwhile.
		harness.frames(10);
		assertEquals(state, engine.state.stateType);
	}

	/** Taps the middle of a screen row (its bottom at fraction fy of the height, h high), then types text if given. */
	private void tapRow(float fy, float h, String text) {
		// Turns the row's middle, measured up from the bottom, into a y taken from the top. With
		// height 1000, fy 0.30 and h 110 the tap lands at 1000 - (300 + 55) = 645.
		harness.tap(engine.width * 0.5f, engine.height - (engine.height * fy + h * 0.5f));
		if (text != null) {
			harness.type(text);
			harness.frames(5);
		}
	}

	@Test
	public void aStoredAccountSignsInAtStartAndReachesHomeInARoom() {
		start("sam", "sample1");
		framesUntil(EngineStateType.HOME);
		assertEquals("sam", engine.initializer.getSelf().username);
		assertEquals("Lounge 1", engine.roomManager.getCurrentRoom().getName());
		assertTrue(engine.game.isHomeScreenInitialized());
		assertTrue(Harness.prefs().getLong("lastLogin", 0) > 0);
	}

	@Test
	public void aNewUserGetsAHeldNameRefusedAndCreatesAnAccountWithAFreeOne() {
		start(null, null);
		framesUntil(EngineStateType.LOGIN_MAIN);
		// Button height is 11% of the smaller screen side; the row offsets below are multiples of
		// it, turned into fractions of the height.
		float bh = engine.mindim * 0.11f;
		tapRow(0.30f, bh, null); // join
		framesUntil(EngineStateType.LOGIN_TYPE);
		// Two letters are refused as too short, which the availability label shows after the
		// frames below.
		tapRow(0.58f, bh, "ab");
		harness.frames(10);
		Label availability = Harness.field(((GameProvider) engine.game).loginTypeGroup, "availability");
		assertEquals("Username Too Short", availability.getContent());
		tapRow(0.58f, bh, "Sam");
		// The email row sits 1.25 button heights under 0.34. With mindim 600 and height 1000 that
		// is 0.34 - 0.0825 = 0.2575.
		tapRow(0.34f - 0.11f * 1.25f * engine.mindim / engine.height, bh, null); // email
		harness.frames(20);
		assertEquals(EngineStateType.LOGIN_TYPE, engine.state.stateType);
		// The screen stays on LOGIN_TYPE, since a name differing from a held one only in case is
		// refused too.
		assertEquals("Username Already Taken", availability.getContent());

		tapRow(0.58f, bh, "newbie");
		tapRow(0.34f - 0.11f * 1.25f * engine.mindim / engine.height, bh, null);
		framesUntil(EngineStateType.AVATAR_BIRTHDAY);
		// h is this screen's row height and y is the top row's fraction. The fields below sit 1.2,
		// 2.4 and 3.6 row heights down, and next sits 6.2 row heights down.
		float h = engine.mindim * 0.1f, y = 0.72f;
		Label hint = Harness.field(((GameProvider) engine.game).avatarBirthdayGroup, "hint");
		// A three-letter password, so next shows the length hint.
		tapRow(y - 1.2f * h / engine.height, h, "abc");
		tapRow(y - 2.4f * h / engine.height, h, "newbie@example.com");
		tapRow(y - 3.6f * h / engine.height, h, "20");
		tapRow(y - 6.2f * h / engine.height, h, null); // next
		assertEquals("Password must be between 4 and 40 characters.", hint.getContent());
		tapRow(y, h, "robin"); // a name the server holds
		tapRow(y - 1.2f * h / engine.height, h, "secret1");
		tapRow(y - 6.2f * h / engine.height, h, null);
		harness.frames(20);
		// With a valid password, the refusal of the held name shows in the same hint.
		assertEquals("Username is already taken", hint.getContent());
		tapRow(y, h, "newbie");
		tapRow(y - 6.2f * h / engine.height, h, null);
		framesUntil(EngineStateType.HOME);
		assertEquals("newbie", engine.initializer.getSelf().username);
		// A created account is kept as the stored username; a refused sign-in leaves it empty, as
		// the wrong-password test checks.
		assertEquals("newbie", engine.userPrefs.getStoredUsername());
	}

	@Test
	public void aWrongPasswordIsRefusedWithAnAlertOnTheSignInScreen() {
		start(null, null);
		framesUntil(EngineStateType.LOGIN_MAIN);
		float bh = engine.mindim * 0.11f;
		// The log-in button sits 1.25 button heights below the join row.
		tapRow(0.30f - 1.25f * bh / engine.height, bh, null); // log in
		framesUntil(EngineStateType.LOGIN_EXISTING);
		tapRow(0.6f, bh, "sam");
		tapRow(0.6f - 1.2f * bh / engine.height, bh, "wrong");
		tapRow(0.6f - 2.7f * bh / engine.height, bh, null); // log in
		harness.frames(30);
		assertEquals(EngineStateType.LOGIN_EXISTING, engine.state.stateType);
		assertNotNull(engine.alertManager.getLastAlert());
		assertNull(engine.initializer.getSelf());
		// After the refusal nothing is signed in and nothing is stored.
		assertEquals("", engine.userPrefs.getStoredUsername());
	}

	@Test
	public void withNoServerTheWaitScreenSaysSoAndItsReconnectSignsInOnceTheServerIsBack() {
		Harness.prefs(); // the harness names the server stand-in as the transport
		// Kept so it can be put back in finally; the reconnect and any later test then see the
		// transport again.
		String transport = System.getProperty(SmartFox.TRANSPORT_PROPERTY);
		System.setProperty(SmartFox.TRANSPORT_PROPERTY, ""); // no transport: no server answers
		try {
			start("sam", "sample1");
			harness.frames(30);
		} finally {
			System.setProperty(SmartFox.TRANSPORT_PROPERTY, transport);
		}
		Object wait = ((GameProvider) engine.game).loginWaitGroup;
		assertEquals(EngineStateType.LOGIN_WAIT, engine.state.stateType);
		// Both texts are compared with the language manager's strings, not with literals.
		assertEquals(engine.languageManager.getLang("GENERAL_CONNECTION_ERROR"), Harness.<Label>field(wait, "error").getContent());
		assertEquals(engine.languageManager.getLang("GENERAL_FORCE_RECONNECT"), Harness.<Button>field(wait, "reconnect").label);
		// The transport is back by now, so this reconnect reaches the server.
		harness.tap(wait, "reconnect");
		framesUntil(EngineStateType.HOME);
		assertEquals("sam", engine.initializer.getSelf().username);
	}

	@Test
	public void aStoredAccountTheServerRefusesBringsUpTheSignInChoices() {
		// The server refuses this stored pair, so the app drops back to the sign-in choices with
		// an alert.
		start("sam", "old password");
		framesUntil(EngineStateType.LOGIN_MAIN);
		assertNotNull(engine.alertManager.getLastAlert());
	}

	@Test
	public void changesTheServerTookShowInLaterAnswers() {
		start("robin", "sample2");
		framesUntil(EngineStateType.HOME);
		UserCG self = engine.initializer.getSelf();
		RoomGroupCG games = engine.roomManager.getRoomGroup("Games");
		// Both changes go through the net manager; the frames below let the answers arrive.
		engine.netManager.setFavoriteRoomGroup(games, true);
		engine.netManager.setAboutUser("Likes games now.");
		harness.frames(10);
		assertTrue(self.favorites.contains(games));
		// Cleared so that the value checked next can only come from the profile answer, not from
		// the local copy.
		self.about = null;
		engine.netManager.getProfileInfo(self, true);
		harness.frames(10);
		assertEquals("Likes games now.", self.about);
	}
}

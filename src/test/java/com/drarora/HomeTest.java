/*
 * Exercises the home screen, room list, chat, menus and reminders under Robolectric, each test
 * starting from an automatic sign-in through start. start writes the fragment-open count into
 * prefs before the harness exists and asserts the HOME state, so every test begins on the home
 * screen. Most helpers reach private fields by name through Harness.field to find cards in the
 * room list's tables, buttons in the right menu and labels to read. startOnFreshData swaps the
 * server-data system property for one start and then restores it. Screen changes are driven by
 * taps, back presses and frame steps, and read back through the engine's fragment manager and
 * state.
 */
package com.drarora;

import static com.briradex.android.Harness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;

/** The home screen, rooms, chat and menus, signed in through the server stand-in's sample data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * All three are set by start; each test calls it before touching them.
	 */
	private Harness harness;
	private EngineController engine;
	private GameProvider game;

	/** Starts the app with a stored account (it signs in by itself) and waits for the home screen. */
	private void start(String user, String password, int fragmentOpens) {
		// Committed before the harness is built, so the count is already in prefs when the app
		// starts; the reminder test passes a non-zero count.
		Harness.prefs().edit().putInt("fragmentOpens", fragmentOpens).commit();
		harness = Harness.signedIn(user, password);
		engine = harness.activity.engine;
		game = (GameProvider) engine.game;
		harness.home();
		// Every test relies on starting at HOME, so the wait is checked here once.
		assertEquals(EngineStateType.HOME, engine.state.stateType);
	}

	private void start() {
		// The default is the sample account with no earlier fragment opens.
		start("sam", "sample1", 0);
	}

	/** Starts on a fresh copy of the sample data, which the server keeps under this path's name. */
	private void startOnFreshData(String path, String user, String password) {
		// The earlier value, if any, is kept to be restored afterwards.
		String data = System.getProperty("drarora.server.data");
		System.setProperty("drarora.server.data", path);
		try {
			start(user, password, 0);
		} finally {
			// Removed first because System.setProperty rejects a null value, so an absent earlier
			// value has to be restored by removal.
			System.getProperties().remove("drarora.server.data");
			if (data != null) {
				System.setProperty("drarora.server.data", data);
			}
		}
	}

	/** The user count on a room group's tile in the room list. */
	private String tileCount(String group) {
		// Walks the cards of the all-rooms table and matches a card's group by identity with the
		// room manager's object for that name.
		for (CardBase card : Harness.<List<CardBase>>field(field(game.roomListTilesFragment, "allRoomsTable"), "cards")) {
			if (Harness.<RoomGroupCG>field(card, "roomGroup") == engine.roomManager.getRoomGroup(group)) {
				return Harness.<Label>field(card, "replyCountLabel").getContent();
			}
		}
		// Reached when no card shows that group, which fails the calling test.
		throw new AssertionError(group + " not shown");
	}

	/** Types into MainActivity's keyboard field, as the soft keyboard does. */
	private EditText type(String text) {
		// The activity's hidden EditText, which the soft keyboard writes into; setText runs its
		// listeners as typing would.
		EditText keyboardField = field(harness.activity, "inputTaker");
		keyboardField.setText(text);
		// Three frames let the engine take up the new text before the caller reads or sends it.
		harness.frames(3);
		return keyboardField;
	}

	private boolean isOpen(FragmentBase fragment) {
		return engine.fragmentManager.isOpen(fragment);
	}

	/** The room groups whose tiles a card table of the room list shows. */
	private List<RoomGroupCG> tiles(String table) {
		List<RoomGroupCG> groups = new ArrayList<RoomGroupCG>();
		for (CardBase card : Harness.<List<CardBase>>field(field(game.roomListTilesFragment, table), "cards")) {
			// Cards with no room group are left out, so the list holds only group tiles.
			if (field(card, "roomGroup") != null) {
				groups.add(Harness.<RoomGroupCG>field(card, "roomGroup"));
			}
		}
		return groups;
	}

	private void tapTile(String table, String group) {
		for (CardBase card : Harness.<List<CardBase>>field(field(game.roomListTilesFragment, table), "cards")) {
			RoomGroupCG shown = field(card, "roomGroup");
			// Matched by name here, unlike tileCount, which compares the group object itself.
			if (shown != null && shown.getName().equals(group)) {
				// Taps the first matching card and stops.
				harness.tap(card.getBounds());
				return;
			}
		}
		throw new AssertionError(group + " not shown");
	}

	private Button rightMenuEntry(String name) {
		// Menu entries are found by their exact label text.
		for (Button b : Harness.<List<Button>>field(engine.rightFragment, "menuList")) {
			if (b.label.equals(name)) {
				return b;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void theRoomsUsersStandOnTheStageATapMovesTheOwnAvatarAndAnAvatarTapOpensItsPopup() {
		start();
		UserCG self = engine.initializer.getSelf();
		// The user with id 2 must be in the current room for the avatar taps below.
		UserCG robin = engine.initializer.getUser(2);
		assertTrue(engine.roomManager.getCurrentRoom().getUsers().contains(robin));
		assertTrue(robin.avatar.bounds.width > 0 && self.avatar.bounds.width > 0);

		Rectangle stage = game.getHomeStage().getBounds();
		// Aims at 50% across and 95% up the stage, turned into a y from the top. With height 1000,
		// stage.y 100 and stage height 800 that is 1000 - 100 - 760 = 140.
		harness.tap(stage.x + stage.width * 0.5f, engine.height - stage.y - stage.height * 0.95f);
		// The target is set at once by the tap, while pctX and pctY only catch up over the frames
		// that follow.
		assertEquals(0.5f, self.avatar.targetPctX, 0.01f);
		assertEquals(0.95f, self.avatar.targetPctY, 0.01f);
		harness.frames(150); // it walks there
		assertEquals(0.5f, self.avatar.pctX, 0.01f);
		assertEquals(0.95f, self.avatar.pctY, 0.01f);

		harness.tap(robin.avatar.bounds);
		assertSame(robin, engine.state.focusUser);
		assertTrue(isOpen(game.avatarPopupFragment));
		assertEquals("robin", Harness.<Label>field(game.avatarPopupFragment, "usernameLabel").getContent());
		assertEquals("Remove Friend", Harness.<Button>field(game.avatarPopupFragment, "friend").label); // friends load at sign-in
		harness.tap(game.avatarPopupFragment, "profile");
		assertTrue(isOpen(game.profileFragment));

		// Back closes the profile, and 25 frames let that take effect before the avatar is tapped
		// again.
		harness.activity.onBackPressed();
		harness.frames(25);
		harness.tap(robin.avatar.bounds);
		harness.tap(game.avatarPopupFragment, "message");
		// The message button swaps the popup for the private messages screen.
		assertFalse(isOpen(game.avatarPopupFragment));
		assertTrue(isOpen(game.privateMessagesFragment));
	}

	@Test
	public void theHeaderNamesTheRoomWithItsUsersAndItsTabsSwitchScreens() {
		start();
		// The header reads the room name, its user count and a capacity of 30 for this room.
		assertEquals("Lounge 1 " + engine.roomManager.getCurrentRoom().getUsers().size() + "/30",
				field(game.roomHeaderFragment, "currentLabel"));
		// The activity tab comes twice, so Feed is also checked after a return from the board.
		for (String tab : new String[] { "activityTab", "wallTab", "activityTab" }) {
			harness.tap(game.roomHeaderFragment, tab);
			// The activity tab leads to FEED and the wall tab to WALL.
			assertEquals(tab.equals("wallTab") ? EngineStateType.WALL : EngineStateType.FEED, engine.state.stateType);
			harness.activity.onBackPressed(); // back on Feed or Board goes home, as on the chat
			harness.frames(25);
			assertEquals(EngineStateType.HOME, engine.state.stateType);
			assertTrue(isOpen(game.chatFragment));
		}
		// The room tab is the way back to HOME from the board without a back press.
		harness.tap(game.roomHeaderFragment, "wallTab");
		assertEquals(EngineStateType.WALL, engine.state.stateType);
		harness.tap(game.roomHeaderFragment, "roomTab");
		assertEquals(EngineStateType.HOME, engine.state.stateType);
		harness.tap(game.roomHeaderFragment, "roomLabel");
		assertTrue(isOpen(game.roomListTilesFragment));
	}

	@Test
	public void buttonsThatShowOnlyAShapeShowTheirWordOnIt() {
		start();
		assertEquals("Menu", Harness.<Button>field(game.lineMenuFragment, "menu").textLabel.getContent());
		assertEquals("Messages", Harness.<Button>field(game.messageMenuFragment, "messages").textLabel.getContent());
		assertEquals("Submit", Harness.<Button>field(game.chatFragment, "send").textLabel.getContent());
		// Tapping the message menu opens private messages, whose close button is checked next.
		harness.tap(game.messageMenuFragment.currentBounds);
		assertEquals("Close", game.privateMessagesFragment.close.textLabel.getContent());
	}

	@Test
	public void aNewUserSearchesARoomGroupLikesItAndJoinsOneOfItsRooms() {
		start();
		harness.tap(game.roomHeaderFragment, "roomLabel");
		// All three room groups show before any search.
		assertEquals(3, tiles("allRoomsTable").size());
		harness.tap(Harness.<InputField>field(game.roomListTilesFragment, "inputUsernameField").getBounds());
		// Three letters still leave all three tiles; four letters narrow them to one. The 100
		// frames let each search answer arrive.
		type("mus");
		harness.frames(100);
		assertEquals(3, tiles("allRoomsTable").size());
		type("musi");
		harness.frames(100);
		assertEquals(1, tiles("allRoomsTable").size());
		// a search answered while the favourites tab shows is there back on the first tab
		harness.tap(game.roomListTilesFragment.tab2.bounds);
		engine.netManager.searchRooms("musi");
		harness.frames(20);
		harness.tap(game.roomListTilesFragment.tab1.bounds);
		assertEquals(1, tiles("allRoomsTable").size());

		tapTile("allRoomsTable", "Music");
		harness.frames(10);
		assertTrue(isOpen(game.roomGroupFragment));
		List<Button> rooms = field(game.roomGroupFragment, "roomButtons");
		assertEquals(1, rooms.size());
		RoomGroupCG music = engine.roomManager.getRoomGroup("Music");
		List<RoomGroupCG> liked = engine.initializer.getSelf().favorites;
		// Liking toggles, so the outcome depends on the state the data starts in.
		boolean before = music.isFavorite();
		harness.tap(game.roomGroupFragment, "likeButton");
		assertEquals(!before, music.isFavorite());
		assertEquals(!before, liked.contains(music));
		// If the group was liked already, the first tap unliked it and this tap likes it again;
		// after this block it is liked either way.
		if (before) {
			harness.tap(game.roomGroupFragment, "likeButton");
		}
		assertTrue(music.isFavorite() && liked.contains(music));
		harness.tap(game.roomGroupFragment, "close");
		assertFalse(isOpen(game.roomGroupFragment));

		harness.tap(game.roomListTilesFragment.tab2.bounds);
		// A liked group shows on the favourites tab and can be opened from there.
		assertTrue(tiles("favRoomsTable").contains(music));
		tapTile("favRoomsTable", "Music");
		harness.frames(10);
		// The group screen has exactly one room button, and tapping it joins that room.
		harness.tap(Harness.<List<Button>>field(game.roomGroupFragment, "roomButtons").get(0).bounds);
		harness.frames(20);
		assertFalse(isOpen(game.roomListTilesFragment));
		assertEquals(EngineStateType.HOME, engine.state.stateType);
		assertEquals("Music 1", engine.roomManager.getCurrentRoom().getName());
		// The header now shows a capacity of 20 for this room.
		assertEquals("Music 1 " + engine.roomManager.getCurrentRoom().getUsers().size() + "/20",
				field(game.roomHeaderFragment, "currentLabel"));
	}

	@Test
	public void joiningARoomWhereNobodyElseIsOffersTheRoomListWhoseTileCountsEachUserOnce() {
		// With the joining user alone in the room, the screen offering the room list opens.
		startOnFreshData("./stubs/standin/server/sample-data.json", "robin", "sample2"); // Lounge 1 lists robin alone
		assertTrue(isOpen(game.noUsersInRoomFragment));
		harness.tap(game.noUsersInRoomFragment, "viewRooms");
		assertFalse(isOpen(game.noUsersInRoomFragment));
		assertTrue(isOpen(game.roomListTilesFragment));
		// The tile counts the lone user once.
		assertEquals("1", tileCount("Lounge"));
	}

	@Test
	public void aUserTheDataListsInAnotherRoomIsCountedOnlyInTheRoomSignedInTo() {
		// This path reaches the same file by another spelling, so the server keeps a fresh copy
		// separate from the one in the test above.
		startOnFreshData("./stubs/standin/server/../server/sample-data.json", "kim", "sample3"); // Music 1 lists kim
		assertEquals("Lounge 1", engine.roomManager.getCurrentRoom().getName());
		harness.tap(game.roomHeaderFragment, "roomLabel");
		// The user listed in another room by the data is counted only where they signed in.
		assertEquals("2", tileCount("Lounge"));
		assertEquals("0", tileCount("Music"));
	}

	@Test
	public void aConnectionLostWithAnyScreenOpenLeavesTheWaitScreenAloneAndReconnectingBringsHomeBack() {
		start();
		// The loop drops the connection with each of these four screens opened in turn.
		for (String tab : new String[] { "activityTab", "wallTab", "roomLabel", "roomTab" }) { // Feed, Board, room list, chat
			harness.tap(game.roomHeaderFragment, tab);
			// The loss is dispatched straight on the SmartFox client held in the connection
			// manager's sfs field.
			Harness.<SmartFox>field(engine.connectionManager, "sfs").dispatchEvent(new SFSEvent(SFSEvent.CONNECTION_LOST, new HashMap<String, Object>()));
			harness.frames(40);
			assertEquals(EngineStateType.LOGIN_WAIT, engine.state.stateType);
			// No fragment is left on top of the wait screen.
			assertNull(engine.fragmentManager.getTopFragment());
			harness.activity.onBackPressed(); // only asks whether to exit
			harness.frames(25);
			assertEquals(EngineStateType.LOGIN_WAIT, engine.state.stateType);
			// Closes the exit question that back raised, then reconnects.
			harness.tap(game.exitFragment, "stay");
			harness.tap(game.loginWaitGroup, "reconnect");
			harness.home();
			assertEquals(EngineStateType.HOME, engine.state.stateType);
			// After the reconnect, each of these four home fragments is open again.
			for (FragmentBase f : new FragmentBase[] { game.roomHeaderFragment, game.lineMenuFragment, game.messageMenuFragment, game.chatFragment }) {
				assertTrue(isOpen(f));
			}
		}
	}

	@Test
	public void theFirstChatLineAsksForTheRulesAndAgreeingSendsItToTheRoom() {
		start();
		List<ChatMessage> shown = field(game.chatFragment, "messages");
		InputField chatField = field(game.chatFragment, "inputField");
		harness.tap(chatField.getBounds());
		assertTrue(chatField.isHasFocus());
		// Sending the IME done action submits the line as the keyboard's done key would.
		type("hello room").onEditorAction(EditorInfo.IME_ACTION_DONE);
		harness.frames(25);
		assertTrue(isOpen(game.rulesChatAgreementFragment));
		harness.tap(game.rulesChatAgreementFragment, "close"); // refused: only told why
		assertEquals(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"), engine.alertManager.getLastAlert());
		// Nothing is posted while the rules are refused.
		assertEquals(0, shown.size());
		harness.tap(game.chatFragment, "send");
		// Send asks again, since the rules were not agreed.
		assertTrue(isOpen(game.rulesChatAgreementFragment));

		harness.tap(game.rulesChatAgreementFragment, "agree");
		// Agreeing sends the waiting line straight away and clears the field.
		assertEquals(1, shown.size());
		assertEquals("hello room", shown.get(0).getMessage());
		assertSame(engine.initializer.getSelf(), shown.get(0).getUser());
		assertEquals("", chatField.getContent());

		// A line of spaces only is not sent, so the count stays at one.
		type("   ");
		harness.tap(game.chatFragment, "send");
		assertEquals(1, shown.size());
		type("again");
		harness.tap(game.chatFragment, "send");
		assertEquals(2, shown.size());

		// The first back only takes the focus from the chat field; the second brings up the exit
		// question.
		harness.activity.onBackPressed();
		harness.frames(5);
		assertFalse(chatField.isHasFocus());
		harness.activity.onBackPressed();
		harness.frames(25);
		assertTrue(isOpen(game.exitFragment));
		harness.tap(game.exitFragment, "stay");
		assertFalse(isOpen(game.exitFragment));
	}

	@Test
	public void theRightMenuOpensAndClosesAndLeadsModeratorsToTheModTools() {
		start();
		harness.tap(game.lineMenuFragment.currentBounds);
		assertTrue(engine.rightFragment.visible);
		// This account is a moderator, so the Mod entry opens the mod overview.
		harness.tap(rightMenuEntry("Mod").bounds);
		harness.frames(40); // the menu finishes sliding in before it slides out
		assertFalse(engine.rightFragment.visible);
		assertTrue(isOpen(game.modOverviewFragment));
		harness.activity.onBackPressed();
		harness.frames(25);

		harness.tap(game.lineMenuFragment.currentBounds);
		harness.tap(rightMenuEntry("Rooms").bounds);
		harness.frames(40); // the menu is gone before back is pressed
		assertTrue(isOpen(game.roomListTilesFragment));
		harness.activity.onBackPressed();
		harness.frames(25);

		harness.tap(game.lineMenuFragment.currentBounds);
		harness.frames(40);
		assertTrue(engine.rightFragment.visible);
		// The screen is resized while the menu is open; a tap near the left edge must still close
		// it.
		engine.resize(Harness.WIDTH, Harness.HEIGHT); // the screen is sized again while it is open
		harness.tap(engine.width * 0.1f, engine.height * 0.5f);
		harness.frames(60);
		assertFalse(engine.rightFragment.visible);
		// With the menu gone, the message menu takes taps again.
		harness.tap(game.messageMenuFragment.currentBounds);
		assertTrue(isOpen(game.privateMessagesFragment));
	}

	@Test
	public void aUserWhoIsNoModeratorHasNoModEntryAndAnOfficialOnesMenuAvatarOpensTheOwnProfile() {
		start("kim", "sample3", 0);
		harness.tap(game.lineMenuFragment.currentBounds);
		// This account is not a moderator, so tapping the Mod entry opens nothing.
		harness.tap(rightMenuEntry("Mod").bounds);
		assertFalse(isOpen(game.modOverviewFragment));
		// The menu's avatar focuses the own user and opens the profile.
		harness.tap(engine.rightFragment, "avatarPlaceholder");
		assertSame(engine.initializer.getSelf(), engine.state.focusUser);
		assertTrue(isOpen(game.profileFragment));
	}

	@Test
	public void reviewAndUpgradeRemindersFollowFadingOpensByTheirCountsAndOnlyOneAtATime() {
		// The fragment-open count starts high enough for the review reminder to appear on the next
		// open.
		start("sam", "sample1", 39);
		// Opening settings shows the review reminder in its place.
		game.openFragment(EngineController.FragmentStateType.SETTINGS, true);
		harness.frames(25);
		assertSame(game.reviewFragment, engine.fragmentManager.getTopFragment());
		harness.tap(game.reviewFragment, "close");
		// Ads enabled allows the upgrade reminder on a later open.
		engine.devManager.adsEnabled = true;
		game.openFragment(EngineController.FragmentStateType.FRIENDS, true);
		harness.frames(25);
		assertSame(game.generalFragment, engine.fragmentManager.getTopFragment());
		// The reminder is the general fragment set to UPGRADE_APP with its first upgrade message.
		assertEquals(EngineController.GeneralFragmentStateType.UPGRADE_APP, engine.fragmentManager.getGeneralFragmentType());
		assertEquals(engine.languageManager.getLang("POPUP_UPGRADE_1"), engine.fragmentManager.getGeneralFragmentMessage());
		harness.tap(game.generalFragment, "nope");
		// With both reminders dismissed, settings opens itself, so the reminders never stack.
		game.openFragment(EngineController.FragmentStateType.SETTINGS, true);
		harness.frames(25);
		assertSame(game.settingsFragment, engine.fragmentManager.getTopFragment());
	}
}

package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briradex.android.Harness;
import com.briradex.android.util.IabHelper;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideProfile;
import com.drarora.GameProvider;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import standin.server.GameServerStandIn;

/**
 * Profile, friends, private messages, settings, VIP and moderation against the server stand-in's sample data
 * ("sam" is a moderator; "robin" and "kim" are other users).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * JUnit builds a new instance for each test, so these three are set by home() at the start of
	 * every test and nothing carries over from another test.
	 */
	Harness h;
	EngineController engine;
	GameProvider game;

	void home(String user, String password) {
		h = Harness.signedIn(user, password);
		engine = h.activity.engine;
		// The cast fails at sign-in if the engine runs another provider, not later at the first
		// fragment field a test reads.
		game = (GameProvider) engine.game;
		h.home();
	}

	/** Taps a field and types into it (the platform keyboard's part), with enter when asked. */
	void type(InputField field, String text, boolean enter) {
		// The tap gives the field input focus; typed text goes only to the focused field.
		h.tap(field.getBounds());
		h.type(text);
		if (enter) {
			engine.inputManager.onEnterPressed();
		}
		// Twenty frames let the typed text and any enter action take effect before the caller
		// asserts.
		h.frames(20);
	}

	FragmentBase open(FragmentStateType type) {
		engine.game.openFragment(type, false);
		h.frames(40);
		return engine.game.getFragment(type);
	}

	boolean showing(FragmentStateType type) {
		FragmentBase f = engine.game.getFragment(type);
		// A fragment still animating in counts as showing, so checks made right after a tap pass
		// before the opening has finished.
		return f.opening || f.fullyOpen;
	}

	SlideProfile openProfile(UserCG user) {
		// The focus user must be set first; openProfile takes no user and opens the focused one.
		engine.state.setFocusUser(user);
		engine.game.openProfile();
		h.frames(40);
		return slide();
	}

	/** The profile slide on screen (the profile rebuilds it on each load). */
	SlideProfile slide() {
		// Callers fetch this again after every tap instead of keeping it, so they never act on a
		// slide the profile has already replaced.
		return (SlideProfile) ((Pane) game.profileFragment.scroller1.getPanes().get(0)).getSlides().get(0);
	}

	/** Another user's session on the server stand-in (creating the account when an email is given). */
	static GameServerStandIn session(String name, String password, String email) {
		// Each call is a separate connection with its own login, left signed in for the rest of
		// the test.
		GameServerStandIn session = new GameServerStandIn();
		session.connect("", 0, new SmartFox());
		ISFSObject login = new SFSObject();
		login.putUtfString(NetManager.KEY_AUTH_TYPE, "email");
		// With an email and an age the login also creates the account; without them it signs in to
		// an existing sample account.
		if (email != null) {
			login.putUtfString(NetManager.KEY_EMAIL, email);
			login.putInt(NetManager.KEY_AGE, 20);
		}
		session.send(new LoginRequest(name, password, "", login));
		return session;
	}

	@Test
	public void anotherUsersProfileShowsServerDataAndItsButtonsAct() {
		home("sam", "sample1");
		// In the sample data user 1 is sam, 2 is robin and 3 is kim.
		UserCG robin = engine.initializer.getUser(2);
		openProfile(robin);
		assertEquals("Here for music.", robin.about);
		assertEquals(1, robin.getFriendCount());
		// The like count is read first and checked relative to it, so the test does not depend on
		// the starting number.
		int likes = robin.getLikeCount();
		h.tap(slide().likeButton);
		assertEquals(likes + 1, robin.getLikeCount());

		assertTrue(robin.isFriend && engine.initializer.getSelf().friends.contains(robin));
		// The friend button toggles, so the second tap ends the test with the friendship it began
		// with.
		h.tap(slide().friendButton);
		assertFalse(robin.isFriend || engine.initializer.getSelf().friends.contains(robin));
		h.tap(slide().friendButton);
		assertTrue(robin.isFriend && engine.initializer.getSelf().friends.contains(robin));

		h.tap(slide().reportButton);
		// Because sam is a moderator, the report button opens the moderator's form.
		assertTrue(showing(FragmentStateType.REPORT) && engine.game.getFragment(FragmentStateType.REPORT) instanceof ReportModFragment);
		// The report is closed and animated out before the message button on the profile is
		// tapped.
		engine.game.getFragment(FragmentStateType.REPORT).close();
		h.frames(20);
		h.tap(slide().messageButton);
		assertTrue(showing(FragmentStateType.MESSAGES));
		// Opening a conversation replaces the profile rather than stacking above it.
		assertFalse(showing(FragmentStateType.PROFILE));
		assertSame(robin, engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
	}

	@Test
	public void ownProfileEditsAboutAfterTheTermsListsOwnThreadsAndKeepsExpansion() throws Exception {
		home("sam", "sample1");
		UserCG sam = engine.initializer.getSelf();
		openProfile(sam);
		h.tap(slide(), "editAbout");
		// The about text cannot be edited until the content agreement has been accepted; agreeing
		// then focuses the field.
		assertTrue(showing(FragmentStateType.PROFILE_CONTENT_AGREEMENT));
		h.tap(((ProfileContentAgreementFragment) engine.game.getFragment(FragmentStateType.PROFILE_CONTENT_AGREEMENT)).agree);
		InputField field = (InputField) Harness.field(slide(), "textField");
		assertTrue(engine.inputManager.hasFocus(field));

		char[] tooLong = new char[2100];
		Arrays.fill(tooLong, 'a');
		h.type(new String(tooLong));
		h.frames(5);
		// The 2100 typed characters are cut to the field's limit of 2000.
		assertEquals(2000, field.getContent().length());
		h.type("Plays the piano.");
		engine.inputManager.onEnterPressed();
		h.frames(20);
		assertEquals("Plays the piano.", sam.about);

		ProfileFragment p = game.profileFragment;
		h.tap(p.tabTiles);
		int tiles = 0;
		// Inactive cards stay in the table's private list, so only active ones count as sam's
		// threads.
		for (Object card : (List<?>) Harness.field(p.createdTilesTable, "cards")) {
			tiles += ((ThreadCard) card).isActive() ? 1 : 0;
		}
		assertEquals(1, tiles);
		assertFalse(Harness.prefs().getBoolean(PrefType.PROFILE_FRAG_EXPANDED.name(), false));
		h.tap(p.expand);
		// Expansion is stored in the preferences and survives the next load.
		assertTrue(Harness.prefs().getBoolean(PrefType.PROFILE_FRAG_EXPANDED.name(), false));
		// Expanded, the fragment fills the screen height within one pixel.
		assertEquals(engine.height, p.currentBounds.height, 1);
		// The sample about text is put back on the server, whose data later tests read.
		engine.netManager.setAboutUser("Sample user.");
	}

	@Test
	public void aMessageOffScreenFloatsOnceAndLeavesABubbleOnScreenItIsViewedAndAnswersGoOut() throws Exception {
		home("sam", "sample1");
		GameServerStandIn robin = session("robin", "sample2", null);
		ISFSObject pm = new SFSObject();
		// KEY_USER_ID names the recipient; robin's session is the sender.
		pm.putInt(NetManager.KEY_USER_ID, engine.initializer.getSelf().id);
		pm.putUtfString(NetManager.KEY_MESSAGE, "are you there?");
		robin.send(new ExtensionRequest(NetManager.CMD_SEND_PM, pm));
		h.frames(30);
		assertEquals("are you there?", engine.popoverManager.getCurrent().getMessage());
		// The message arrives while the messages are closed, so it raises both a popover and one
		// unread mark.
		assertEquals(1, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));

		h.tap(engine.width * 0.5f, engine.mindim * 0.1f); // the popover, at the top
		h.frames(30);
		PrivateMessagesFragment f = game.privateMessagesFragment;
		assertTrue(showing(FragmentStateType.MESSAGES) && f.getFocusTab() == f.tab3);
		assertNull(engine.popoverManager.getCurrent());
		assertEquals(0, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));

		// The same request is reused with new text.
		pm.putUtfString(NetManager.KEY_MESSAGE, "hello?");
		robin.send(new ExtensionRequest(NetManager.CMD_SEND_PM, pm));
		h.frames(10);
		// With the conversation open, a new message appends directly, with no popover and no
		// unread mark.
		assertNull(engine.popoverManager.getCurrent());
		assertEquals(0, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));
		assertEquals("hello?", f.shownMessages.get(f.shownMessages.size() - 1).getMessage());
		// A fresh fetch of the marks must not bring one back for a message already shown.
		engine.netManager.checkForUpdateBubbles();
		h.frames(5);
		assertEquals(0, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));

		// Threads are looked up by the other user's id, 2 for robin.
		int before = engine.privateMessageManager.getMessageThread(2).getMessages().size();
		type(f.inputField, "yes, here", false);
		h.tap(f.send);
		// The send has finished within the tap's frames.
		assertFalse(f.sendPending);
		assertEquals("yes, here", f.shownMessages.get(f.shownMessages.size() - 1).getMessage());
		assertEquals(before + 1, engine.privateMessageManager.getMessageThread(2).getMessages().size());
		h.tap(f.tab1);
		assertEquals(Arrays.asList(engine.initializer.getUser(2)), f.overviewUsers);
	}

	@Test
	public void aBlockedUsersChatLinesAndPrivateMessagesAreNotShownAndAMessageToAUserWhoTurnedThemOffEndsTheForm() {
		// kim is not a moderator, so her report form is the plain one with the block checkbox.
		home("kim", "sample3");
		GameServerStandIn robinsApp = session("robin", "sample2", null);
		UserCG robin = engine.initializer.getUser(2);
		openProfile(robin);
		h.tap(slide().reportButton);
		ReportFragment report = (ReportFragment) engine.game.getFragment(FragmentStateType.REPORT);
		h.tap(report.blockCheck);
		h.tap(report.report);
		assertTrue(robin.isBlocked && engine.initializer.getSelf().blocked.contains(robin));
		ISFSObject pm = new SFSObject();
		pm.putInt(NetManager.KEY_USER_ID, engine.initializer.getSelf().id);
		pm.putUtfString(NetManager.KEY_MESSAGE, "hi kim");
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SEND_PUBLIC_MESSAGE, pm));
		// One request object serves for both sends; its user id is kim's, the recipient of the
		// private message.
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SEND_PM, pm));
		h.frames(20);
		assertTrue(((List<?>) Harness.field(game.chatFragment, "messages")).isEmpty());
		assertTrue(engine.privateMessageManager.getMessageThread(2).getMessages().isEmpty());
		engine.netManager.checkForUpdateBubbles(); // nor later, as the next sign-in fetches them
		engine.game.openPMOverview();
		h.frames(40);
		assertFalse(game.privateMessagesFragment.overviewUsers.contains(robin));
		assertEquals(0, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));
		// Robin is unblocked so that the next part tests only the disabled-messages path.
		engine.netManager.unblockUser(robin);

		ISFSObject off = new SFSObject();
		off.putBool(NetManager.KEY_DISABLED, true);
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SET_PM_DISABLED, off));
		openProfile(robin);
		h.tap(slide().messageButton);
		PrivateMessagesFragment f = game.privateMessagesFragment;
		type(f.inputField, "are you there?", false);
		h.tap(f.send);
		// A send to a user who turned messages off ends at once instead of staying pending.
		assertFalse(f.sendPending);
		// Robin turns messages back on, since the server data is shared with later tests.
		off.putBool(NetManager.KEY_DISABLED, false);
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SET_PM_DISABLED, off));
	}

	@Test
	public void friendsSearchAndSmsInviteSettingsPersistAndSignOutLeavesTheNextAccountOnlyItsOwn() {
		home("sam", "sample1");
		FriendsFragment friends = (FriendsFragment) open(FragmentStateType.FRIENDS);
		// The prefix "ki" is enough to find kim; enter runs the search.
		type(friends.searchField, "ki", true);
		assertTrue(friends.shown.contains(engine.initializer.getUser(3)));
		h.tap(friends.tab3);
		h.tap(friends.inviteSms);
		PhoneContact contact = new PhoneContact(engine);
		contact.init("Alex", "5550101");
		// Contacts are set after the SMS tab opens, and the frames let the list rebuild with them.
		engine.initializer.setPhoneContacts(Arrays.asList(contact));
		h.frames(5);
		h.tap(friends.rows.get(0));
		// Tapping a contact starts an sms: intent carrying the contact's number.
		assertEquals("sms:5550101", shadowOf(h.activity).getNextStartedActivity().getData().toString());
		friends.close();

		// The overview is opened first so its composer can be checked once the setting changes.
		engine.game.openPMOverview();
		SettingsFragment settings = (SettingsFragment) open(FragmentStateType.SETTINGS);
		// Checkbox 1 is vibration and checkbox 2 turns private messages off, as the stored
		// preferences show.
		h.tap(settings.checkboxes.get(1));
		assertFalse(Harness.prefs().getBoolean(PrefType.VIBRATION.name(), true));
		h.tap(settings.checkboxes.get(2));
		assertTrue(Harness.prefs().getBoolean(PrefType.PM_DISABLED.name(), false));
		assertFalse(game.privateMessagesFragment.showsComposer());
		ISFSObject pm = new SFSObject();
		pm.putInt(NetManager.KEY_USER_ID, engine.initializer.getSelf().id);
		pm.putUtfString(NetManager.KEY_MESSAGE, "not delivered");
		// The count is taken before robin sends, so it covers only the message that must not
		// arrive.
		int shown = engine.privateMessageManager.getMessageThread(2).getMessages().size();
		GameServerStandIn robinsApp = session("robin", "sample2", null);
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SEND_PM, pm));
		h.frames(10);
		assertEquals(shown, engine.privateMessageManager.getMessageThread(2).getMessages().size());
		h.tap(settings.checkboxes.get(2));
		robinsApp.send(new ExtensionRequest(NetManager.CMD_SEND_PM, pm));
		h.frames(10);
		// With messages back on, the second send arrives as a single unread mark.
		assertEquals(1, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));

		h.tap(settings.signOut);
		// Sign-out asks for confirmation in the general fragment before it proceeds.
		h.tap(((GeneralFragment) engine.game.getFragment(FragmentStateType.GENERAL)).yep);
		h.frames(60);
		assertEquals(EngineController.EngineStateType.LOGIN_MAIN, engine.state.stateType);
		// The stored username is cleared, so the login form offers no name from the previous
		// account.
		assertEquals("", engine.userPrefs.getStoredUsername());
		engine.onBackPressed();
		h.frames(30);
		assertTrue(showing(FragmentStateType.EXIT));
		engine.onBackPressed();
		h.frames(30);

		// kim signs in next and sees only what is hers: no conversation, unread mark or friend of sam's, nor sam in the room
		h.tap(game.loginMainGroup, "login");
		type(Harness.<InputField>field(game.loginExistingGroup, "usernameField"), "kim", false);
		type(Harness.<InputField>field(game.loginExistingGroup, "passwordField"), "sample3", false);
		h.tap(game.loginExistingGroup, "login");
		h.home();
		assertEquals("kim", engine.initializer.getSelf().username);
		assertTrue(showing(FragmentStateType.CHAT));
		assertEquals(0, engine.bubbleGuide.getCount(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1));
		assertFalse(engine.initializer.getUser(2).isFriend);
		assertFalse(engine.roomManager.getCurrentRoom().getUsers().contains(engine.initializer.getUser(1)));
		engine.game.openPMOverview();
		h.frames(40);
		assertTrue(game.privateMessagesFragment.overviewUsers.isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void vipIsSoldUnpaidGiftedToAPickedUserAndGrantedOnlyForAnOwnedItem() throws Exception {
		// A separate session creates the account first, so vipfan starts with no VIP and no
		// history.
		session("vipfan", "secret1", "vipfan@example.com");
		home("vipfan", "secret1");
		UserCG self = engine.initializer.getSelf();
		// This test price and the owned mark below are removed in the finally block, leaving later
		// tests an unpriced, unowned store.
		IabHelper.setPriceForTest("vip_month", "$4.99");
		VipPopupFragment popup = (VipPopupFragment) open(FragmentStateType.VIP_POPUP);
		assertEquals(2, popup.subscriptions.size());
		assertEquals("$4.99", popup.priceLabels.get(0).getContent());
		h.tap(popup.subscriptionButtons.get(0));
		// Buying without payment leaves the popup open and grants nothing.
		assertTrue(showing(FragmentStateType.VIP_POPUP));
		assertFalse(self.isHasVip());
		popup.close();

		VipGiftFriendsFragment pick = (VipGiftFriendsFragment) open(FragmentStateType.VIP_GIFT_FRIENDS);
		type(pick.searchField, "kim", true);
		h.tap(pick.rows.get(0));
		VipGiftFragment gift = game.vipGiftFragment;
		assertTrue(showing(FragmentStateType.VIP_GIFT));
		assertSame(engine.initializer.getUser(3), gift.giftUser);
		h.frames(20);
		assertEquals(4, gift.subscriptionButtons.size()); // 1, 3, 6 and 12 months
		h.tap(gift.subscriptionButtons.get(0));
		assertFalse(engine.isWaitingOverlay()); // the server took the gift; the store's purchase ended unpaid
		// A gift uses its own SKU, different from the one for buying VIP for oneself.
		assertEquals("vip_gift_month", engine.storeManager.getIntendedPurchase().gp_sku);
		assertTrue(showing(FragmentStateType.VIP_GIFT));
		gift.close();

		engine.game.openColorSelector("Name", AssetProviderBase.ColorTarget.VIP_USERNAME);
		h.frames(40);
		h.tap(game.colorSelectorFragment.swatches.get(2));
		// Without VIP the colour pick is not applied.
		assertNull(self.getUsernameColor());

		IabHelper.markOwnedForTest(IabHelper.ITEM_TYPE_SUBS, "vip_month");
		try {
			// VIP is granted only once the inventory query finds the owned item.
			engine.actionResolver.queryInventoryFromCore();
			h.frames(20);
			assertTrue(self.isHasVip());
			engine.game.openColorSelector("Name", AssetProviderBase.ColorTarget.VIP_USERNAME);
			h.frames(40);
			h.tap(game.colorSelectorFragment.swatches.get(2));
			assertEquals("4488ffff", self.getUsernameColor().toString());

			openProfile(self);
			h.tap(slide().badgePlaceholder);
			VipBadgeSelectorFragment badges = game.vipBadgeSelectorFragment;
			assertTrue(showing(FragmentStateType.VIP_BADGE_SELECTOR));
			h.tap(badges.badgeButtons.get(1));
			assertEquals("badges/heart.png", self.getBadgeImage().getImageName());
		} finally {
			((Map<String, String>) Harness.field(IabHelper.class, "ownedForTest")).remove("vip_month");
			((Map<String, String>) Harness.field(IabHelper.class, "pricesForTest")).remove("vip_month");
		}
	}

	@Test
	public void moderatorsMuteActOnTilesAndSeeTheirActions() {
		home("sam", "sample1");
		UserCG kim = engine.initializer.getUser(3);
		// Kim's avatar data is loaded before her profile opens.
		engine.netManager.getAvatarInfo(kim, false);
		h.frames(5);
		openProfile(kim);
		h.tap(slide().reportButton);
		h.tap(game.reportModFragment.mute);
		MuteModFragment mute = game.muteModFragment;
		assertTrue(showing(FragmentStateType.MUTE_MOD_FRAGMENT));
		// The first duration is the 60 minutes that the overview shows below.
		h.tap(mute.durationButtons.get(0));
		assertTrue(kim.getGlobalMuted());
		ISFSObject in = new SFSObject();
		in.putUtfString(NetManager.KEY_MESSAGE, "muted line");
		// Kim's own session sends the chat line, which must not appear because she is muted.
		session("kim", "sample3", null).send(new ExtensionRequest(NetManager.CMD_SEND_PUBLIC_MESSAGE, in));
		h.frames(10);
		assertTrue(((List<?>) Harness.field(game.chatFragment, "messages")).isEmpty());

		ModOverviewFragment overview = (ModOverviewFragment) open(FragmentStateType.MOD_OVERVIEW);
		assertEquals("kim: muted 60 min", overview.userSlides.get(0).title);
		overview.close();
		h.frames(20);
		ReportModBoardFragment board = game.reportModBoardFragment;
		WallThread robins = new WallThread(engine), kims = new WallThread(engine);
		robins.setId(1);
		robins.setCreator(engine.initializer.getUser(2));
		kims.setCreator(kim);
		engine.wallManager.setFocusWallThread(robins);
		// With a thread as the report target, the moderator's report opens the board form.
		engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
		open(FragmentStateType.REPORT);
		h.tap(board.postAbility);
		h.tap(board.threadAbility);
		// Both taps remove robin's abilities, leaving neither count enabled.
		assertFalse(board.postCountEnabled || board.threadCountEnabled);

		GameServerStandIn robin = session("robin", "sample2", null);
		Map<String, List<?>> stored = Harness.field(robin, "data");
		int tiles = stored.get("threads").size(), posts = stored.get("posts").size();
		in.putInt(NetManager.KEY_THREAD_ID, 1);
		robin.send(new ExtensionRequest(NetManager.CMD_SUBMIT_THREAD, in));
		robin.send(new ExtensionRequest(NetManager.CMD_SUBMIT_POST, in));
		// Robin's thread and post submissions add nothing to the server's stored lists.
		assertEquals(tiles + posts, stored.get("threads").size() + stored.get("posts").size());

		board.close();
		engine.wallManager.setFocusWallThread(kims);
		open(FragmentStateType.REPORT);
		// The label follows the thread creator's state: kim still has the ability, robin has lost
		// it.
		assertEquals("Remove Post Ability", board.postAbilityLabel.getContent());
		board.close();
		engine.wallManager.setFocusWallThread(robins);
		open(FragmentStateType.REPORT);
		assertEquals("Restore Post Ability", board.postAbilityLabel.getContent());
		// Robin's abilities and kim's mute are reset after the checks, since later tests share the
		// server data.
		engine.netManager.modBoardAction(robins, "postAbility", true, "");
		engine.netManager.modBoardAction(robins, "threadAbility", true, "");
		engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.THREAD);
		assertEquals("Do you want to remove this thread?", ((HideFragment) open(FragmentStateType.HIDE)).question.getContent());
		engine.netManager.modMuteUser(kim, 0, "");
		h.frames(5);
	}
}

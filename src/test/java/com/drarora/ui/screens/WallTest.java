package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.WallManager;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.slides.SlideFeed;
import com.drarora.GameProvider;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;


/** The board and the feed, driven through the app from its start as the sample user kim. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
	Harness h;
	EngineController engine;
	GameProvider game;

	void home() {
		h = Harness.signedIn("kim", "sample3");
		engine = h.activity.engine;
		// kim agreed to the photo terms before (the disclaimer is the profile's)
		engine.userPrefs.setHasAgreedToProfilePhotoTerms(true);
		game = (GameProvider) engine.game;
		h.home();
	}

	void tap(Rectangle r, float fx, float fy) {
		// Cards use bottom-up coordinates and taps use top-down ones. For example, with r.y 100,
		// height 200 and fy 0.5, the point is 200 up from the bottom, so the tap lands at HEIGHT -
		// 200.
		h.tap(r.x + r.width * fx, Harness.HEIGHT - (r.y + r.height * fy));
		h.frames(25);
	}

	/** A finger dragged up the screen from y to y - dy (pixels from the top). */
	void drag(float y, float dy) {
		long t = SystemClock.uptimeMillis();
		// Seven events 20 ms apart. Because Math.min caps i at 5, the up event repeats the last
		// position, so the finger stops before it lifts. With y 600 and dy 200 the points are 600,
		// 560, 520, 480, 440, 400, 400.
		for (int i = 0; i <= 6; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					Harness.WIDTH / 2f, y - dy * Math.min(i, 5) / 5f, 0);
			h.graphics.getView().dispatchTouchEvent(e);
			e.recycle();
			// One frame per event means the engine sees each move in its own frame.
			h.frame();
		}
		// until the fling has died down
		h.frames(90);
	}

	/** The header's board and feed tabs make these calls. */
	void openBoard() {
		engine.wallManager.onWallButtonClicked();
		engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
		h.frames(60);
	}

	/** The active card of this order id in a table (CardTable keeps its cards to itself). */
	ThreadCard card(CardTable table, int orderId) {
		// Inactive cards remain in the list and must be skipped, or a recycled card with the same
		// order id could match.
		for (CardBase c : Harness.<List<CardBase>>field(table, "cards")) {
			if (c.active && c.getOrderId() == orderId) {
				return (ThreadCard) c;
			}
		}
		// A missing card fails here with its id, not later as a null dereference.
		throw new AssertionError("no card " + orderId);
	}

	@Test
	public void boardAndFeedAsANewUserUsesThem() throws Exception {
		home();
		openBoard();
		assertEquals("Lounge", engine.wallManager.getFocusRoomGroup().getName());
		// 15 tiles: the first page, then the next one once the board is scrolled.
		assertEquals(11, game.wallOverviewFragment.allThreadsTable.getLastActiveOrderId());
		drag(600, 200);
		assertEquals(14, game.wallOverviewFragment.allThreadsTable.getLastActiveOrderId());
		// Dragging back down puts tile 0 on screen again for the taps below.
		drag(400, -200);

		// Like the first tile: its count and the server's change, and it shows among the liked.
		ThreadCard welcome = card(game.wallOverviewFragment.allThreadsTable, 0);
		assertEquals("Welcome", welcome.thread.getName());
		int likes = welcome.thread.getLikeCount();
		// The like control sits near the card's top right; fractions of the card's bounds keep the
		// tap on it whatever the card's size.
		tap(welcome.getBounds(), 0.865f, 0.895f);
		assertTrue(welcome.thread.isFavorite());
		assertEquals(likes + 1, welcome.thread.getLikeCount());
		h.tap(game.wallOverviewFragment.tab2);
		assertEquals("Welcome", card(game.wallOverviewFragment.favThreadsTable, 0).thread.getName());
		h.tap(game.wallOverviewFragment.tab1);

		// Open it: its posts come with their responses.
		h.tap(card(game.wallOverviewFragment.allThreadsTable, 0).getBounds());
		h.frames(30);
		WallThread thread = engine.wallManager.getFocusWallThread();
		assertEquals("Welcome", thread.getName());
		assertEquals(2, thread.getPosts().size());
		assertEquals("Thanks robin.", thread.getPosts().get(0).getResponses().get(0).getMessage());
		// Its picture shows above the posts; a tap shows it large, another tap closes it.
		h.tap(game.wallOverviewFragment.picAreas.get(0));
		assertTrue(game.imageFocusFragment.fullyOpen);
		h.tap(game.wallOverviewFragment.picAreas.get(0));
		assertFalse(game.imageFocusFragment.fullyOpen);

		// Answer the first post: a tap opens it, a second answers it; the content rules come first.
		h.tap(game.wallOverviewFragment.postAreas.get(0));
		h.tap(game.wallOverviewFragment.postAreas.get(0));
		assertTrue(game.wallContentAgreementFragment.fullyOpen);
		h.tap(game.wallContentAgreementFragment.agree);
		assertTrue(game.newResponseFragment.fullyOpen);
		h.tap(game.newResponseFragment.submit);
		// An empty response is refused with an alert and the form stays open.
		assertTrue(engine.alertManager.getLastAlert().startsWith("Message must be between"));
		game.newResponseFragment.messageField.setContent("Nice to meet you");
		h.tap(game.newResponseFragment.submit);
		h.frames(30);
		assertFalse(game.newResponseFragment.fullyOpen);
		WallPost post = thread.getPosts().get(0);
		assertEquals("Nice to meet you", post.getResponses().get(1).getMessage());

		// A new tile with a picture: picked, confirmed in the editor, uploaded, then sent.
		h.tap(game.wallOverviewFragment.tab1);
		h.tap(game.wallOverviewFragment.create);
		assertTrue(game.newThreadFragment.fullyOpen);
		h.tap(game.newThreadFragment.picture);
		File pic = new File("target/wall-pick.png");
		// The picture is copied to a working file so the picker has a path; REPLACE_EXISTING lets
		// the test run again.
		Files.copy(new File("stubs/standin/assets/roomGroup/music.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		engine.assetUploader.imageSelectedFromGallery(pic.getAbsolutePath(), 0);
		h.frames(10);
		h.tap(game.imageEditorFragment.yep);
		// The loop waits at most 200 frames and stops as soon as the upload ends; a stalled upload
		// then fails on the file check.
		for (int i = 0; i < 200 && engine.assetUploader.uploadPending; i++) {
			h.frame();
		}
		assertTrue(new File(Harness.uploads.folder, "wall-pick.png").exists());
		game.newThreadFragment.titleField.setContent("My first tile");
		game.newThreadFragment.messageField.setContent("Hello board");
		h.tap(game.newThreadFragment.submit);
		h.frames(60);
		ThreadCard mine = card(game.wallOverviewFragment.allThreadsTable, 0);
		assertEquals("My first tile", mine.thread.getName());
		// its picture is fetched back from the asset server and shown on the card
		assertTrue(mine.thread.getThreadFeatureImage().isLoaded && mine.thread.getThreadFeatureImage().texture != null);
		// Its creator hides it from the back of its card.
		h.tap(mine.more.bounds);
		// On the back of a card the vertical fraction picks the item: 0.495 remove or report, 0.72
		// share, 0.27 settings.
		tap(mine.getBounds(), 0.46f, 0.495f);
		h.tap(game.hideFragment.remove);
		h.frames(60);
		assertEquals("Welcome", card(game.wallOverviewFragment.allThreadsTable, 0).thread.getName());

		// Report someone's tile from the back of its card.
		ThreadCard other = card(game.wallOverviewFragment.allThreadsTable, 1);
		h.tap(other.more.bounds);
		tap(other.getBounds(), 0.46f, 0.495f);
		assertTrue(game.reportFragment.fullyOpen);
		h.tap(game.reportFragment.report);
		assertFalse(game.reportFragment.fullyOpen);
		// Share one: the picker, then the device's share sheet with the tile's title.
		ThreadCard third = card(game.wallOverviewFragment.allThreadsTable, 2);
		h.tap(third.more.bounds);
		tap(third.getBounds(), 0.46f, 0.72f);
		h.tap(game.sharePickerFragment.other);
		Intent share = shadowOf(h.activity).getNextStartedActivity();
		// The started intent is a chooser that wraps the real share intent in EXTRA_INTENT, and
		// the title is read from that inner intent.
		assertEquals(third.thread.getName(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// The feed: a response to kim's post opens that post on its board.
		engine.transitionManager.transitionTo(EngineController.EngineStateType.FEED, false);
		h.frames(60);
		assertEquals(2, game.feedFragment.slides.size());
		SlideFeed item = (SlideFeed) game.feedFragment.slides.get(0);
		h.tap(item.drawBounds);
		h.frames(30);
		assertEquals(EngineController.EngineStateType.WALL, engine.state.stateType);
		assertEquals(item.response.getPost().getId(), engine.wallManager.getFocusWallPost().getId());
		assertEquals(game.wallOverviewFragment.tab3, game.wallOverviewFragment.getFocusTab());
	}

	@Test
	public void aResponsePictureShowsAndATapShowsItLarge() throws Exception {
		home();
		openBoard();
		h.tap(card(game.wallOverviewFragment.allThreadsTable, 0).getBounds());
		h.frames(30);
		// Below the tile's picture, opening kim's post shows the picture of its response under the post's own.
		drag(600, 400);
		h.tap(game.wallOverviewFragment.postAreas.get(1));
		// Three pictures: the tile's, the post's and its response's.
		assertEquals(3, game.wallOverviewFragment.picAreas.size());
		WallResponse response = engine.wallManager.getFocusWallPost().getResponses().get(0);
		drag(600, 400);
		h.tap(game.wallOverviewFragment.picAreas.get(2));
		assertTrue(game.imageFocusFragment.fullyOpen);
		assertEquals(response, engine.wallManager.getFocusWallResponse());
		assertTrue(response.getResponseFeatureImageLarge().isLoaded);
	}

	@Test
	public void aTileOrPostOfAUserAModeratorRemovedTheAbilityFromEndsTheFormAndAddsNothing() {
		home();
		// Index 2 of the server's user list is kim; the finally block restores both abilities for
		// other tests.
		Map<String, Object> kim = Harness.server("users").get(2);
		kim.put("threadAbility", false);
		kim.put("postAbility", false);
		try {
			openBoard();
			// The terms are marked agreed so that submit reaches the server instead of showing the
			// agreement.
			engine.userPrefs.setHasAgreedToWallContentTerms(true);
			h.tap(game.wallOverviewFragment.create);
			game.newThreadFragment.titleField.setContent("Refused tile");
			game.newThreadFragment.messageField.setContent("Not kept");
			h.tap(game.newThreadFragment.submit);
			h.frames(60);
			assertFalse(game.newThreadFragment.isOpen());
			assertEquals("Welcome", card(game.wallOverviewFragment.allThreadsTable, 0).thread.getName());
			h.tap(card(game.wallOverviewFragment.allThreadsTable, 0).getBounds());
			h.frames(30);
			int posts = engine.wallManager.getFocusWallThread().getPosts().size();
			h.tap(game.wallOverviewFragment.create);
			game.newPostFragment.messageField.setContent("Refused post");
			h.tap(game.newPostFragment.submit);
			h.frames(30);
			assertFalse(game.newPostFragment.isOpen());
			assertEquals(posts, engine.wallManager.getFocusWallThread().getPosts().size());
		} finally {
			kim.remove("threadAbility");
			kim.remove("postAbility");
		}
	}

	@Test
	public void boardsMenuAndFeedSettingsLeaveAnEmptyFeedThatSaysSo() throws Exception {
		home();
		openBoard();
		// The boards menu lists the board last viewed.
		h.tap(game.wallOverviewFragment.boards);
		assertTrue(game.leftMenuBoardFragment.fullyOpen);
		assertEquals(engine.wallManager.getFocusRoomGroup(), game.leftMenuBoardFragment.lastBoards.get(0));
		h.activity.onBackPressed();
		h.frames(20);
		// The settings from the back of a card: both kinds of kim's feed items off.
		ThreadCard welcome = card(game.wallOverviewFragment.allThreadsTable, 0);
		h.tap(welcome.more.bounds);
		tap(welcome.getBounds(), 0.46f, 0.27f);
		assertTrue(game.wallSettingsFragment.fullyOpen);
		// Checkboxes 5 and 6 match FEED_SETTINGS[5] and [6], which are turned back on at the end.
		h.tap(game.wallSettingsFragment.checkboxes.get(5));
		h.tap(game.wallSettingsFragment.checkboxes.get(6));
		assertFalse(engine.wallManager.isFeedSettingOn("PREF_FEED_RESPONSE_YOUR_POST"));
		h.activity.onBackPressed();
		h.frames(20);
		engine.transitionManager.transitionTo(EngineController.EngineStateType.FEED, false);
		h.frames(60);
		// With both kinds off, the feed has loaded and reports that it has no items.
		assertTrue(game.feedFragment.feedGotten && game.feedFragment.noTiles);
		assertTrue(game.feedFragment.slides.isEmpty());
		// back on, as the other test expects kim's feed
		engine.netManager.setFeedSetting(WallManager.FEED_SETTINGS[5], true);
		engine.netManager.setFeedSetting(WallManager.FEED_SETTINGS[6], true);
		h.frames(10);
	}
}

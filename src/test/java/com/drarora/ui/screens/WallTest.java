package com.drarora.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.UserPrefs;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideFeed;
import com.drarora.GameProvider;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import standin.assets.UploadServer;

/** The board and the feed, driven through the app from its start as the sample user kim. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {
	Harness h;
	EngineController engine;
	GameProvider game;

	void home() {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.PREFS_NAME, 0).edit()
				.putString("username", "kim").putString("password", "sample3").putBoolean("agreedProfilePhotoTerms", true).commit();
		h = new Harness();
		engine = h.activity.engine;
		game = (GameProvider) engine.game;
		for (int i = 0; i < 300 && engine.state.stateType != EngineController.EngineStateType.HOME; i++) {
			h.frame();
		}
		h.frames(20);
	}

	void tap(Rectangle r, float fx, float fy) {
		h.tap(r.x + r.width * fx, Harness.HEIGHT - (r.y + r.height * fy));
		h.frames(25);
	}

	void tap(Button b) {
		tap(b.bounds, 0.5f, 0.5f);
	}

	/** A finger dragged up the screen from y to y - dy (pixels from the top). */
	void drag(float y, float dy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					Harness.WIDTH / 2f, y - dy * Math.min(i, 5) / 5f, 0);
			h.graphics.getView().dispatchTouchEvent(e);
			e.recycle();
			h.frame();
		}
		h.frames(30);
	}

	/** The header's board and feed tabs make these calls. */
	void openBoard() {
		engine.wallManager.onWallButtonClicked();
		engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
		h.frames(60);
	}

	/** The active card of this order id in a table (CardTable keeps its cards to itself). */
	@SuppressWarnings("unchecked")
	ThreadCard card(CardTable table, int orderId) throws Exception {
		Field cards = CardTable.class.getDeclaredField("cards");
		cards.setAccessible(true);
		for (CardBase c : (List<CardBase>) cards.get(table)) {
			if (c.active && c.getOrderId() == orderId) {
				return (ThreadCard) c;
			}
		}
		throw new AssertionError("no card " + orderId);
	}

	@Test
	public void boardAndFeedAsANewUserUsesThem() throws Exception {
		UploadServer upload = new UploadServer(new File("target/wall-uploads"));
		System.setProperty("drarora.upload.url", upload.url);
		home();
		openBoard();
		assertEquals("Lounge", engine.wallManager.getFocusRoomGroup().getName());
		// 15 tiles: the first page, then the next one once the board is scrolled.
		assertEquals(11, game.wallOverviewFragment.allThreadsTable.getLastActiveOrderId());
		drag(600, 200);
		assertEquals(14, game.wallOverviewFragment.allThreadsTable.getLastActiveOrderId());
		drag(400, -200);

		// Like the first tile: its count and the server's change, and it shows among the liked.
		ThreadCard welcome = card(game.wallOverviewFragment.allThreadsTable, 0);
		assertEquals("Welcome", welcome.thread.getName());
		tap(welcome.getBounds(), 0.865f, 0.895f);
		assertTrue(welcome.thread.isFavorite());
		assertEquals(3, welcome.thread.getLikeCount());
		tap(game.wallOverviewFragment.tab2);
		assertEquals("Welcome", card(game.wallOverviewFragment.favThreadsTable, 0).thread.getName());
		tap(game.wallOverviewFragment.tab1);

		// Open it: its posts come with their responses.
		tap(card(game.wallOverviewFragment.allThreadsTable, 0).getBounds(), 0.5f, 0.5f);
		h.frames(30);
		WallThread thread = engine.wallManager.getFocusWallThread();
		assertEquals("Welcome", thread.getName());
		assertEquals(2, thread.getPosts().size());
		assertEquals("Thanks robin.", thread.getPosts().get(0).getResponses().get(0).getMessage());
		System.out.println("ok open");
	}
}

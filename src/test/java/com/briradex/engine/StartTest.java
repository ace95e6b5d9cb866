/*
 * Robolectric tests of the engine right after MainActivity starts with no sign-in: the first
 * screen, frame rendering, how fragments stack and close on back, screen transitions, and how a
 * single-line Label fits and clears its text. The @Before method builds a fresh Harness for each
 * test and keeps its engine and GameProvider.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.android.Harness;
import com.briradex.engine.ui.element.Label;
import com.drarora.GameProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Harness harness;
	private EngineController engine;
	private GameProvider game;

	@Before
	public void start() {
		harness = new Harness();
		engine = harness.activity.engine;
		game = (GameProvider) engine.game;
	}

	@Test
	public void mainActivityStartsTheEngineOnTheWaitScreenAndRendersFrames() {
		// the wait screen shows until the server answers (then the sign-in screens come up)
		assertEquals(EngineController.EngineStateType.LOGIN_WAIT, engine.state.stateType);
		// Right after the start, the screen is the game's loginWaitGroup.
		assertSame(game.loginWaitGroup, engine.state.getScreen());
		long firstFrame = Gdx.graphics.getFrameId();
		harness.frames(5);
		// The frame id must have advanced by at least the five frames pumped.
		assertTrue(Gdx.graphics.getFrameId() >= firstFrame + 5);
		assertTrue(engine.game.assetProvider.INITIAL_ASSETS_LOADED);
	}

	@Test
	public void fragmentsStackAndBackClosesOnlyTheTopOne() {
		// Two fragments are opened one over the other, and 30 frames let both open before the top
		// is checked.
		engine.game.openFragment(EngineController.FragmentStateType.SETTINGS, false);
		engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);
		harness.frames(30);
		assertSame(game.exitFragment, engine.fragmentManager.getTopFragment());

		// Back closes only the exit fragment, and settings becomes the top again.
		engine.fragmentManager.onBackPressed();
		harness.frames(30);
		assertFalse(engine.fragmentManager.fragments.contains(game.exitFragment));
		assertSame(game.settingsFragment, engine.fragmentManager.getTopFragment());
	}

	@Test
	public void transitionsReplaceTheScreen() {
		// Three frames are enough for each transition to change both the state type and the
		// screen.
		engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
		harness.frames(3);
		assertEquals(EngineController.EngineStateType.LOGIN_MAIN, engine.state.stateType);
		assertSame(game.loginMainGroup, engine.state.getScreen());

		engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
		harness.frames(3);
		assertSame(game.loginTypeGroup, engine.state.getScreen());
	}

	@Test
	public void singleLineLabelShrinksLongTextToFitItsWidth() {
		// The label is 0.3 of mindim wide; the long text must render wider than zero but no wider
		// than that.
		Label label = new Label(engine, new BitmapFont(), 1f);
		label.setSize(engine.mindim * 0.3f, engine.mindim * 0.1f);
		label.setContent("A rather long line that cannot fit on one row");
		SpriteBatch batch = new SpriteBatch();
		batch.begin();
		label.render(batch, 0.016f, 1f);
		batch.end();
		assertTrue(label.getRenderWidth() > 0);
		assertTrue(label.getRenderWidth() <= engine.mindim * 0.3f);
		// a narrower size, then the same text again: laid out for the new width
		batch.begin();
		// Setting the same text again after the resize gives a layout at the new width of 0.12
		// mindim.
		label.setSize(engine.mindim * 0.12f, engine.mindim * 0.1f);
		label.setContent("A rather long line that cannot fit on one row");
		label.render(batch, 0.016f, 1f);
		assertTrue(label.getRenderWidth() <= engine.mindim * 0.12f);
		// emptied or reset, it draws nothing of the old text
		label.setContent("");
		label.render(batch, 0.016f, 1f);
		assertEquals("", label.getGlyphs());
		label.setContent("Short");
		label.render(batch, 0.016f, 1f);
		// Reset clears the glyphs as setting empty text does.
		label.reset();
		label.render(batch, 0.016f, 1f);
		batch.end();
		assertEquals("", label.getGlyphs());
	}
}

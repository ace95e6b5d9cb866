package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.WallManager;

/**
 * Feed settings: one checkbox per kind of board event the user can be told about in the feed.
 * The settings are the server's (WallManager keeps its last answer, all on until changed): they are
 * asked for on open, a tap changes one on the server, and onFeedSettingsSynced redraws them.
 */
public class WallSettingsFragment extends CheckboxListFragment {

	static final String[] FEED_KEYS = WallManager.FEED_SETTINGS;

	public WallSettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		initRows(FEED_KEYS, engine.game.assetProvider.fontScaleSmall, true);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.04f, engine.width * 0.6f, engine.height * 0.92f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.1f, engine.width * 0.9f, engine.height * 0.8f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.08f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.9f);

		// All rows share the space between the title and the bottom edge.
		float rowHeight = currentBounds.height * 0.86f / FEED_KEYS.length;
		// The box is 5% of the short side, but shrinks to 80% of the row when rows are tight.
		float checkSize = Math.min(engine.mindim * 0.05f, rowHeight * 0.8f);
		layoutRows(0.88f, rowHeight, 0.72f, checkSize);
		close.setWobbleReact(true);
		updateCheckboxes();
		engine.netManager.getFeedSettings();
	}

	/**
	 * Called by the game when the feed settings have been synced with the server.
	 */
	public void onFeedSettingsSynced() {
		SmartLog.log("WallSettingsFragment onFeedSettingsSynced");
		// A sync that arrives before init would find no checkboxes to update.
		if (initialized) {
			updateCheckboxes();
		}
	}

	void updateCheckboxes() {
		// There is one checkbox per key, in the order of FEED_KEYS (initRows), so index i is key
		// i.
		for (int i = 0; i < checkboxes.size(); i++) {
			checkboxes.get(i).setTexture(engine.wallManager.isFeedSettingOn(FEED_KEYS[i]) ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		renderRows(batch, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			close();
			return;
		}
		for (int i = 0; i < checkboxes.size(); i++) {
			if (checkboxes.get(i).checkInputWide(3f, 1f)) {
				boolean on = !engine.wallManager.isFeedSettingOn(FEED_KEYS[i]);
				// The local copy changes before the server call, so the box flips at once; a later
				// sync redraws it from the server's answer.
				engine.wallManager.feedSettings.put(FEED_KEYS[i], on);
				engine.netManager.setFeedSetting(FEED_KEYS[i], on);
				engine.actionResolver.trackEvent("Feed Settings", FEED_KEYS[i], on ? "on" : "off");
				updateCheckboxes();
			}
		}
	}
}

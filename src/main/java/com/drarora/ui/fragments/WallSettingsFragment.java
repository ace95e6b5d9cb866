package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.WallManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed settings: one checkbox per kind of board event the user can be told about in the feed.
 * The settings are the server's (WallManager keeps its last answer, all on until changed): they are
 * asked for on open, a tap changes one on the server, and onFeedSettingsSynced redraws them.
 */
public class WallSettingsFragment extends PopupFragmentBase {

	static final String[] FEED_KEYS = WallManager.FEED_SETTINGS;

	Button close;
	Label title;
	public List<Button> checkboxes;
	List<Label> labels;

	public WallSettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		checkboxes = new ArrayList<Button>();
		labels = new ArrayList<Label>();

		title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(true);
		title.setAlign(Align.center);
		title.setCenterVertically(true);
		title.setContent(engine.languageManager.getLang("MENU_SETTINGS"));

		for (int i = 0; i < FEED_KEYS.length; i++) {
			Button check = new Button(engine, 0, 0, 1, 1, false);
			check.setTexture(engine.game.assetProvider.checkNo);
			check.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
			check.setWobbleReact(true);
			check.setLabel("");
			check.setSound(engine.game.assetProvider.buttonSound);
			checkboxes.add(check);

			Label label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
			label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
			label.setColor(Color.WHITE);
			label.setSingleLine(true);
			label.setAlign(Align.left);
			label.setCenterVertically(true);
			label.setContent(engine.languageManager.getLang(FEED_KEYS[i]));
			labels.add(label);
		}

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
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
		float checkSize = Math.min(engine.mindim * 0.05f, rowHeight * 0.8f);
		for (int i = 0; i < checkboxes.size(); i++) {
			float rowY = currentBounds.y + currentBounds.height * 0.88f - rowHeight * (i + 1);
			labels.get(i).setSize(currentBounds.width * 0.72f, rowHeight);
			labels.get(i).setPosition(currentBounds.x + currentBounds.width * 0.06f, rowY);
			checkboxes.get(i).set(currentBounds.x + currentBounds.width * 0.85f, rowY + rowHeight * 0.5f - checkSize * 0.5f, checkSize, checkSize, true);
			checkboxes.get(i).setWobbleReact(true);
		}
		close.setWobbleReact(true);
		updateCheckboxes();
		engine.netManager.getFeedSettings();
	}

	/**
	 * Called by the game when the feed settings have been synced with the server.
	 */
	public void onFeedSettingsSynced() {
		SmartLog.log("WallSettingsFragment onFeedSettingsSynced");
		if (initialized) {
			updateCheckboxes();
		}
	}

	void updateCheckboxes() {
		for (int i = 0; i < checkboxes.size(); i++) {
			checkboxes.get(i).setTexture(engine.wallManager.isFeedSettingOn(FEED_KEYS[i]) ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		for (int i = 0; i < checkboxes.size(); i++) {
			checkboxes.get(i).render(batch, delta);
			labels.get(i).render(batch, delta, 1);
		}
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
				engine.wallManager.feedSettings.put(FEED_KEYS[i], on);
				engine.netManager.setFeedSetting(FEED_KEYS[i], on);
				engine.actionResolver.trackEvent("Feed Settings", FEED_KEYS[i], on ? "on" : "off");
				updateCheckboxes();
			}
		}
	}
}

/*
 * Shows the togglable preferences as checkbox rows made by initRows from PREF_KEYS, plus a
 * language button and a sign-out button. The checkbox textures come from the stored preferences
 * each time updateCheckboxes runs, so the rows follow engine.userPrefs after a toggle and on every
 * open. Sign-out does not act directly: it sets up the general popup as a confirmation and opens
 * it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.element.Button;

/**
 * The user's settings: one checkbox row per togglable preference (toggled in engine.userPrefs at
 * once; turning private messages off is told to the server), a button that opens the language
 * list and one that signs out after asking. Every open re-reads the stored values.
 */
public class SettingsFragment extends CheckboxListFragment {

	/** The preferences shown, top to bottom, with the language key of each row's caption. */
	static final PrefType[] PREFS = {PrefType.PM_NOTIFICATION, PrefType.VIBRATION, PrefType.PM_DISABLED};
	/**
	 * Parallel to PREFS: entry i captions row i. updateCheckboxes and updateInput index PREFS by
	 * row, so both arrays need the same length and order.
	 */
	static final String[] PREF_KEYS = {"PREF_PM_NOTIFS", "PREF_VIBRATE_NOTIFS", "PREF_PM_DISABLE"};

	Button language;
	Button signOut;

	public SettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		initRows(PREF_KEYS, engine.game.assetProvider.fontScaleMedium * 0.9f, false);

		language = new Button(engine, 0, 0, 1, 1, false);
		language.setTexture(engine.game.assetProvider.buttonShaded);
		language.setColor(Colors.get("buttonBlue"));
		language.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		language.setWobbleReact(true);
		language.setTextAlignment(Align.center);
		language.setLabel(engine.languageManager.getLang("PREF_LANGUAGE"));
		language.setSound(engine.game.assetProvider.buttonSound);

		signOut = new Button(engine, 0, 0, 1, 1, false);
		signOut.setTexture(engine.game.assetProvider.buttonShaded);
		signOut.setColor(new Color(0.6f, 0.15f, 0.15f, 1));
		signOut.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		signOut.setTextAlignment(Align.center);
		signOut.setLabel(engine.languageManager.getLang("PREF_SIGN_OUT"));
		signOut.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.15f, engine.width * 0.6f, engine.height * 0.7f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.25f, engine.width * 0.9f, engine.height * 0.5f);
		}

		float closeSize = engine.mindim * 0.078f;
		// The close button is 90% of closeSize and inset from the top-right corner. For example,
		// with mindim 1000 it is 70.2 wide at x + width − 78.
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.12f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.84f);

		// Rows go down from under the title, each a sixth of the popup tall.
		float rowHeight = currentBounds.height / 6f;
		layoutRows(0.8f, rowHeight, 0.7f, engine.mindim * 0.05f);
		// The two buttons share a strip near the bottom. Language spans 4% to 48% of the width and
		// sign-out 52% to 96%, leaving a 4% gap.
		language.set(currentBounds.x + currentBounds.width * 0.04f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
		signOut.set(currentBounds.x + currentBounds.width * 0.52f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);
		language.setWobbleReact(true);
		updateCheckboxes();
	}

	void updateCheckboxes() {
		for (int i = 0; i < checkboxes.size(); i++) {
			// Each texture comes from the stored preference rather than a local flag, so a row
			// always shows what userPrefs holds.
			checkboxes.get(i).setTexture(engine.userPrefs.getTogglableSetting(PREFS[i])
					? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		renderRows(batch, delta);
		language.render(batch, delta);
		language.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		signOut.render(batch, delta);
		signOut.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Closing returns at once, so no toggle or button is handled in that frame.
		if (close.checkInputWide()) {
			close();
			return;
		}
		for (int i = 0; i < checkboxes.size(); i++) {
			// The hit area is widened leftward so a tap on the caption toggles too.
			if (checkboxes.get(i).checkInputWide(3f, 1.4f)) {
				// The preference is toggled first and then read back. The server therefore gets
				// the new PM_DISABLED value, for example true right after private messages are
				// turned off.
				engine.userPrefs.toggleSetting(PREFS[i]);
				if (PREFS[i] == PrefType.PM_DISABLED) {
					engine.netManager.setPrivateMessagesDisabled(engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED));
				}
				updateCheckboxes();
			}
		}
		if (signOut.checkInput()) {
			// Message and type are set before GENERAL opens so that popup asks the sign-out
			// question. Signing out itself is left to that popup.
			engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_SIGN_OUT"));
			engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT_ARE_YOU_SURE);
			engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
		}
		if (language.checkInput()) {
			// Opens the full language pick list.
			engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		}
	}
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings: one checkbox row per togglable preference (toggled in engine.userPrefs at
 * once; turning private messages off is told to the server), a button that opens the language
 * list and one that signs out after asking. Every open re-reads the stored values.
 */
public class SettingsFragment extends PopupFragmentBase {

	/** The preferences shown, top to bottom, with the language key of each row's caption. */
	static final PrefType[] PREFS = {PrefType.PM_NOTIFICATION, PrefType.VIBRATION, PrefType.PM_DISABLED};
	static final String[] PREF_KEYS = {"PREF_PM_NOTIFS", "PREF_VIBRATE_NOTIFS", "PREF_PM_DISABLE"};

	Button close;
	Button language;
	Button signOut;
	Label title;
	List<Button> checkboxes;
	List<Label> labels;

	public SettingsFragment(EngineController engine, EngineController.FragmentStateType type) {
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

		for (int i = 0; i < PREFS.length; i++) {
			Button check = new Button(engine, 0, 0, 1, 1, false);
			check.setTexture(engine.game.assetProvider.checkNo);
			check.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
			check.setWobbleReact(true);
			check.setLabel("");
			check.setSound(engine.game.assetProvider.buttonSound);
			checkboxes.add(check);

			Label label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
			label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
			label.setColor(Color.WHITE);
			label.setSingleLine(false);
			label.setAlign(Align.left);
			label.setCenterVertically(true);
			label.setContent(engine.languageManager.getLang(PREF_KEYS[i]));
			labels.add(label);
		}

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
			currentBounds.set(engine.width * 0.2f, engine.height * 0.15f, engine.width * 0.6f, engine.height * 0.7f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.25f, engine.width * 0.9f, engine.height * 0.5f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.12f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.84f);

		// Rows go down from under the title, each a sixth of the popup tall.
		float rowHeight = currentBounds.height / 6f;
		float checkSize = engine.mindim * 0.05f;
		for (int i = 0; i < checkboxes.size(); i++) {
			float rowY = currentBounds.y + currentBounds.height * 0.8f - rowHeight * (i + 1);
			labels.get(i).setSize(currentBounds.width * 0.7f, rowHeight);
			labels.get(i).setPosition(currentBounds.x + currentBounds.width * 0.06f, rowY);
			checkboxes.get(i).set(currentBounds.x + currentBounds.width * 0.85f, rowY + rowHeight * 0.5f - checkSize * 0.5f, checkSize, checkSize, true);
			checkboxes.get(i).setWobbleReact(true);
		}
		language.set(currentBounds.x + currentBounds.width * 0.04f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
		signOut.set(currentBounds.x + currentBounds.width * 0.52f, currentBounds.y + currentBounds.height * 0.08f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);
		language.setWobbleReact(true);
		updateCheckboxes();
	}

	void updateCheckboxes() {
		for (int i = 0; i < checkboxes.size(); i++) {
			checkboxes.get(i).setTexture(engine.userPrefs.getTogglableSetting(PREFS[i])
					? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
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
		if (close.checkInputWide()) {
			close();
			return;
		}
		for (int i = 0; i < checkboxes.size(); i++) {
			// The hit area is widened leftward so a tap on the caption toggles too.
			if (checkboxes.get(i).checkInputWide(3f, 1.4f)) {
				engine.userPrefs.toggleSetting(PREFS[i]);
				if (PREFS[i] == PrefType.PM_DISABLED) {
					engine.netManager.setPrivateMessagesDisabled(engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED));
				}
				updateCheckboxes();
			}
		}
		if (signOut.checkInput()) {
			engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_SIGN_OUT"));
			engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.SIGN_OUT_ARE_YOU_SURE);
			engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
		}
		if (language.checkInput()) {
			engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		}
	}
}

/*
 * Moderator popup that mutes engine.state.focusUser for a chosen length. init builds a title, a
 * reason field, one red button per entry in DURATIONS and a close button. open lays them out
 * inside bounds chosen by orientation. A tap on a duration button sends the mute with that
 * button's minutes and the field's text, then closes the popup. setMuteReason fills the field, but
 * only once init has created it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Moderator popup that globally mutes the focus user for a chosen time. The reason typed in the
 * user-mod report arrives through setMuteReason and can still be edited here.
 */
public class MuteModFragment extends PopupFragmentBase {

	/** Mute lengths offered, in minutes, with their captions. */
	static final int[] DURATIONS = {60, 24 * 60, 7 * 24 * 60, 30 * 24 * 60};
	/**
	 * Parallel to DURATIONS: caption i labels the button that sends DURATIONS[i] minutes (60,
	 * 1440, 10080, 43200), so both arrays must keep the same length and order.
	 */
	static final String[] DURATION_NAMES = {"1 hour", "1 day", "1 week", "1 month"};

	Button close;
	List<Button> durationButtons;
	InputField inputField;
	Label title;

	public MuteModFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		durationButtons = new ArrayList<Button>();

		title = makeLabel(engine.game.assetProvider.fontScaleMedium * 0.9f, null);
		title.setSingleLine(true);

		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// Provisional placement; open sets the field's real bounds.
		inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputField.setPlaceholderContent("Reason");
		inputField.setMaxChars(94);
		inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		inputField.setUseShapeBackground(true);

		// One button per DURATIONS entry, so a button's index in durationButtons is the DURATIONS
		// index used in updateInput.
		for (int i = 0; i < DURATIONS.length; i++) {
			Button b = makeButton(new Color(1f, 0.1f, 0.1f, 1), DURATION_NAMES[i]);
			b.setIcon(engine.game.assetProvider.modMute);
			b.setIconShrinker(0.12f);
			durationButtons.add(b);
		}

		close = makeClose();
	}

	/**
	 * The reason the moderator typed before choosing to mute.
	 */
	public void setMuteReason(String reason) {
		// Before init the field does not exist and the reason is dropped; a null reason becomes
		// empty text.
		if (inputField != null) {
			inputField.setContent(reason != null ? reason : "");
		}
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		UserCG user = engine.state.focusUser;
		// With no focus user the title reads "Mute " with no name.
		title.setContent("Mute " + (user != null ? user.username : ""));

		// Landscape uses a centred box 60% wide; portrait uses 90% of the width.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.19f, engine.width * 0.9f, engine.height * 0.62f);
		}

		placeClose(close);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.1f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.87f);
		inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.64f, currentBounds.width * 0.9f, currentBounds.height * 0.2f);
		for (int i = 0; i < durationButtons.size(); i++) {
			// Buttons stack downward at 0.49, 0.35, 0.21 and 0.07 of the box height. Each is 0.12
			// high, so there is a 0.02 gap, and the last spans 0.07 to 0.19.
			durationButtons.get(i).set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * (0.49f - 0.14f * i), currentBounds.width * 0.6f, currentBounds.height * 0.12f, false);
			durationButtons.get(i).setWobbleReact(true);
		}
		close.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		for (Button b : durationButtons) {
			b.render(batch, delta);
			b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		}
		close.render(batch, delta);
		inputField.render(batch, engine.game.assetProvider.fontInput, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// The field takes input before the buttons are checked, so a button reads the reason as
		// typed this frame.
		inputField.updateInput(delta, false);
		if (close.checkInputWide()) {
			close();
			return;
		}
		for (int i = 0; i < durationButtons.size(); i++) {
			if (durationButtons.get(i).checkInput()) {
				// The focus user is read at the moment of the tap, not when the popup opened.
				mute(engine.state.focusUser, DURATIONS[i], inputField.getContent());
				close();
				// Only one duration is sent per tap.
				break;
			}
		}
	}

	/** Mutes the user everywhere for the given minutes. */
	void mute(UserCG user, int minutes, String reason) {
		// Without a user nothing is sent, though the caller still closes the popup.
		if (user == null) {
			return;
		}
		SmartLog.log("MuteModFragment mute " + user.username + " for " + minutes + " min, reason: " + reason);
		engine.netManager.modMuteUser(user, minutes, reason);
	}
}

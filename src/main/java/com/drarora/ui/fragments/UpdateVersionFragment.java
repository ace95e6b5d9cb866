/*
 * Popup with a fixed English message and two buttons: dismiss only closes, while update logs an
 * event, asks for the download page with the tag "UPDATE_VERSION", then closes. init builds the
 * widgets and open lays them out again on each open, so open must follow init. render draws
 * everything inside its own begin/end pair, after the base render.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Reminder that a newer version of the app exists: the update button opens the store page
 * through the action resolver, dismiss only closes.
 */
public class UpdateVersionFragment extends PopupFragmentBase {

	Button update;
	Button dismiss;
	Label message;

	public UpdateVersionFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		message = makeLabel(engine.game.assetProvider.fontScaleMedium, "A new version is available, please update!");
		update = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_CONTINUE"));
		dismiss = makeButton(Color.DARK_GRAY, engine.languageManager.getLang("POPUP_DISMISS"));
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.05f, 0.32f, 0.9f, 0.36f);
		// At x 0.06 and 0.54 with width 0.4 each, the buttons leave 0.06 margins at both edges and
		// a 0.08 gap between them; their height comes from the screen's smaller dimension.
		place(dismiss, 0.06f, 0.1f, 0.4f, engine.mindim * 0.1f);
		place(update, 0.54f, 0.1f, 0.4f, engine.mindim * 0.1f);
		place(message, 0.1f, 0.42f, 0.8f, 0.45f);

		update.setWobbleReact(true);
		dismiss.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		// The main font is reset to opaque white before the buttons and message draw their text.
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		drawButton(batch, update, delta, 1, 0.8f);
		drawButton(batch, dismiss, delta, 1, 0.8f);
		message.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Dismiss is checked before update, so at most one of them acts per frame.
		if (dismiss.checkInput()) {
			close();
		} else if (update.checkInput()) {
			engine.actionResolver.trackEvent("Update Version", "Update", "");
			engine.actionResolver.goToDownloadLink("UPDATE_VERSION");
			close();
		}
	}
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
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

		message = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		message.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		message.setColor(Color.WHITE);
		message.setSingleLine(false);
		message.setAlign(Align.center);
		message.setCenterVertically(true);
		message.setContent("A new version is available, please update!");

		update = new Button(engine, 0, 0, 1, 1, false);
		update.setTexture(engine.game.assetProvider.buttonShaded);
		update.setColor(Colors.get("buttonBlue"));
		update.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		update.setWobbleReact(true);
		update.setTextAlignment(Align.center);
		update.setLabel(engine.languageManager.getLang("POPUP_CONTINUE"));
		update.setSound(engine.game.assetProvider.buttonSound);

		dismiss = new Button(engine, 0, 0, 1, 1, false);
		dismiss.setTexture(engine.game.assetProvider.buttonShaded);
		dismiss.setColor(Color.DARK_GRAY);
		dismiss.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		dismiss.setWobbleReact(true);
		dismiss.setTextAlignment(Align.center);
		dismiss.setLabel(engine.languageManager.getLang("POPUP_DISMISS"));
		dismiss.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.25f, engine.height * 0.25f, engine.width * 0.5f, engine.height * 0.5f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.32f, engine.width * 0.9f, engine.height * 0.36f);
		}

		float buttonHeight = engine.mindim * 0.1f;
		dismiss.set(currentBounds.x + currentBounds.width * 0.06f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.4f, buttonHeight, false);
		update.set(currentBounds.x + currentBounds.width * 0.54f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.4f, buttonHeight, false);
		message.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.45f);
		message.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.42f);

		update.setWobbleReact(true);
		dismiss.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		update.render(batch, delta);
		update.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		dismiss.render(batch, delta);
		dismiss.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		message.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (dismiss.checkInput()) {
			close();
		} else if (update.checkInput()) {
			engine.actionResolver.trackEvent("Update Version", "Update", "");
			engine.actionResolver.goToDownloadLink("UPDATE_VERSION");
			close();
		}
	}
}

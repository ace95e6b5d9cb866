package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * A popup with a title, a close button and two wide choice buttons, one above the other. The
 * subclass makes the two choices in init and says what a tap on each does.
 */
public abstract class ChoicePopupFragment extends PopupFragmentBase {

	Button close;
	Label title;
	/** The upper and the lower choice. */
	Button[] choices;

	final String titleKey;

	ChoicePopupFragment(EngineController engine, EngineController.FragmentStateType type, String titleKey) {
		super(engine, type);
		this.titleKey = titleKey;
	}

	@Override
	public void init() {
		super.init();

		title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(true);
		title.setAlign(Align.center);
		title.setCenterVertically(true);
		title.setContent(engine.languageManager.getLang(titleKey));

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
			currentBounds.set(engine.width * 0.25f, engine.height * 0.25f, engine.width * 0.5f, engine.height * 0.5f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.32f, engine.width * 0.9f, engine.height * 0.36f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.15f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.8f);
		choices[0].set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.45f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		choices[1].set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		close.setWobbleReact(true);
		choices[0].setWobbleReact(true);
		choices[1].setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		for (Button choice : choices) {
			choice.render(batch, delta);
			choice.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		}
		close.render(batch, delta);
		batch.end();
	}
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

		title = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang(titleKey));
		title.setSingleLine(true);
		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		// open places choices[0] and choices[1], so the subclass's init must have filled choices
		// by now.
		setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.05f, 0.32f, 0.9f, 0.36f);
		placeClose(close);
		place(title, 0.15f, 0.8f, 0.7f, 0.15f);
		place(choices[0], 0.15f, 0.45f, 0.7f, engine.mindim * 0.11f);
		place(choices[1], 0.15f, 0.12f, 0.7f, engine.mindim * 0.11f);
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
		// Every entry of choices is drawn, not just the two that open places.
		for (Button choice : choices) {
			drawButton(batch, choice, delta, 1, 0.8f);
		}
		close.render(batch, delta);
		batch.end();
	}
}

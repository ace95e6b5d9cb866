package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Review reminder: one of the REVIEW_REQUEST_n lines, picked at random on each open, with an
 * okay button that opens the store rating page through the action resolver.
 */
public class ReviewFragment extends PopupFragmentBase {

	/**
	 * Must match the number of REVIEW_REQUEST_n keys, which are numbered from 1.
	 */
	static final int REQUEST_COUNT = 17;

	Button close;
	Button okay;
	Label message;

	public ReviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		message = makeLabel(engine.game.assetProvider.fontScaleMedium, null);
		okay = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_REVIEW_OKAY"));
		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		// A real open, as opposed to a relayout of a fragment already showing.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);

		// A new line is drawn only on a real open, not on a relayout while showing.
		if (freshOpen) {
			// nextInt(17) gives 0 to 16, so adding 1 picks one of REVIEW_REQUEST_1 to
			// REVIEW_REQUEST_17.
			message.setContent(engine.languageManager.getLang("REVIEW_REQUEST_" + (engine.generator.nextInt(REQUEST_COUNT) + 1)));
		}

		setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.05f, 0.32f, 0.9f, 0.36f);
		placeClose(close);
		place(okay, 0.25f, 0.1f, 0.5f, engine.mindim * 0.1f);
		place(message, 0.1f, 0.4f, 0.8f, 0.45f);

		close.setWobbleReact(true);
		okay.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		drawButton(batch, okay, delta, 1, 0.8f);
		close.render(batch, delta);
		message.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			// Close and okay are tracked under separate labels, so dismissals and accepted
			// requests can be told apart.
			engine.actionResolver.trackEvent("Review Reminder", "Close", "");
			close();
		} else if (okay.checkInput()) {
			engine.actionResolver.trackEvent("Review Reminder", "Okay", "");
			// The rating page is opened before the popup closes. Either way the popup does not
			// stay up.
			engine.actionResolver.startRate();
			close();
		}
	}
}

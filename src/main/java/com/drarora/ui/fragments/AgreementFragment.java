/*
 * Shows a popup with a title, four bulleted rule lines, a red warning, an agree button and close,
 * for the user to accept before going on. init builds every element, so it must run before open,
 * render or updateInput use them. open then lays them out, and render draws them all inside one
 * batch. updateInput turns a close tap into a refusal alert and an agree tap into the subclass's
 * agreed().
 */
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
 * Rules the user must accept before going on: a title, the rules, a warning and an agree button.
 * Closing refuses and only tells why; what agreeing does is up to the subclass.
 */
public abstract class AgreementFragment extends PopupFragmentBase {

	public Button agree;
	Button close;
	Label title;
	Label rules;
	Label warning;

	/**
	 * Looked up only once, in init, so the title text is fixed when the popup is built.
	 */
	final String titleKey;

	AgreementFragment(EngineController engine, EngineController.FragmentStateType type, String titleKey) {
		super(engine, type);
		this.titleKey = titleKey;
	}

	@Override
	public void init() {
		super.init();

		title = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang(titleKey));

		// Four language keys, each prefixed "- " and joined by newlines, give four bullet lines at
		// 90% of the medium font scale.
		rules = makeLabel(engine.game.assetProvider.fontScaleMedium * 0.9f, "- " + engine.languageManager.getLang("POPUP_WARNING_SEX")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_RUDE")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_UNDERAGE")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_SPAM"));
		// Left alignment keeps the bullets lined up, unlike the other labels.
		rules.setAlign(Align.left);
		warning = makeLabel(engine.game.assetProvider.fontScaleSmall, engine.languageManager.getLang("POPUP_CONTENT_WARNING"));
		warning.setColor(Color.RED);
		agree = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_AGREE"));
		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		setBounds(0.2f, 0.12f, 0.6f, 0.76f, 0.05f, 0.22f, 0.9f, 0.56f);
		placeClose(close);
		// This height scales with engine.mindim rather than with the popup: for mindim 1080 it is
		// 108.
		place(agree, 0.25f, 0.06f, 0.5f, engine.mindim * 0.1f);
		place(title, 0.1f, 0.78f, 0.75f, 0.16f);
		place(rules, 0.1f, 0.38f, 0.8f, 0.38f);
		place(warning, 0.1f, 0.23f, 0.8f, 0.14f);

		close.setWobbleReact(true);
		agree.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// super.render has run first and must leave the batch ended, or begin would throw.
		batch.begin();
		// The shared main font may carry another colour from elsewhere, so it is reset to opaque
		// white first.
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		drawButton(batch, agree, delta, 1, 0.8f);
		close.render(batch, delta);
		title.render(batch, delta, 1);
		rules.render(batch, delta, 1);
		warning.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Close is checked first, so a refusal in this frame skips agree; refusing never calls
		// agreed().
		if (close.checkInputWide()) {
			engine.alertManager.alert(engine.languageManager.getLang("POPUP_WARNING_CONDITIONS_AGREE"));
			close();
		} else if (agree.checkInput()) {
			agreed();
		}
	}

	/** Runs on a tap on agree; closes the popup and goes on. */
	abstract void agreed();
}

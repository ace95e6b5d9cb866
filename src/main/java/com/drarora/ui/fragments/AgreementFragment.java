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

	final String titleKey;

	AgreementFragment(EngineController engine, EngineController.FragmentStateType type, String titleKey) {
		super(engine, type);
		this.titleKey = titleKey;
	}

	@Override
	public void init() {
		super.init();

		title = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(Align.center);
		title.setCenterVertically(true);
		title.setContent(engine.languageManager.getLang(titleKey));

		rules = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f);
		rules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		rules.setColor(Color.WHITE);
		rules.setSingleLine(false);
		rules.setAlign(Align.left);
		rules.setCenterVertically(true);
		rules.setContent("- " + engine.languageManager.getLang("POPUP_WARNING_SEX")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_RUDE")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_UNDERAGE")
				+ "\n- " + engine.languageManager.getLang("POPUP_WARNING_SPAM"));

		warning = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
		warning.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		warning.setColor(Color.RED);
		warning.setSingleLine(false);
		warning.setAlign(Align.center);
		warning.setCenterVertically(true);
		warning.setContent(engine.languageManager.getLang("POPUP_CONTENT_WARNING"));

		agree = new Button(engine, 0, 0, 1, 1, false);
		agree.setTexture(engine.game.assetProvider.buttonShaded);
		agree.setColor(Colors.get("buttonBlue"));
		agree.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		agree.setWobbleReact(true);
		agree.setTextAlignment(Align.center);
		agree.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
		agree.setSound(engine.game.assetProvider.buttonSound);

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
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.76f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.56f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		agree.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.5f, engine.mindim * 0.1f, false);
		title.setSize(currentBounds.width * 0.75f, currentBounds.height * 0.16f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.78f);
		rules.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.38f);
		rules.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.38f);
		warning.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.14f);
		warning.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.23f);

		close.setWobbleReact(true);
		agree.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		agree.render(batch, delta);
		agree.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		title.render(batch, delta, 1);
		rules.render(batch, delta, 1);
		warning.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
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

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
 * The store: VIP (opens the VIP popup, which lists the packages) and the ad-free app (opens its
 * store page through the action resolver).
 */
public class StoreFragment extends PopupFragmentBase {

	Button vip;
	Button adFree;
	Button close;
	Label title;

	public StoreFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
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
		title.setContent(engine.languageManager.getLang("MENU_VIP_SHOP"));

		vip = new Button(engine, 0, 0, 1, 1, false);
		vip.setTexture(engine.game.assetProvider.buttonShaded);
		vip.setIcon(engine.game.assetProvider.vipCrown);
		vip.setIconShrinker(0.15f);
		vip.setColor(Color.GOLD);
		vip.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		vip.setWobbleReact(true);
		vip.setTextAlignment(Align.center);
		vip.setLabel(engine.languageManager.getLang("MENU_VIP_BENEFITS"));
		vip.setSound(engine.game.assetProvider.buttonSound);

		adFree = new Button(engine, 0, 0, 1, 1, false);
		adFree.setTexture(engine.game.assetProvider.buttonShaded);
		adFree.setIcon(engine.game.assetProvider.removeAds);
		adFree.setIconShrinker(0.15f);
		adFree.setColor(Colors.get("buttonBlue"));
		adFree.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		adFree.setWobbleReact(true);
		adFree.setTextAlignment(Align.center);
		adFree.setLabel(engine.languageManager.getLang("MENU_AD_FREE"));
		adFree.setSound(engine.game.assetProvider.buttonSound);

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
		vip.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.45f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		adFree.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		close.setWobbleReact(true);
		vip.setWobbleReact(true);
		adFree.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		vip.render(batch, delta);
		vip.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		adFree.render(batch, delta);
		adFree.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			close();
		} else if (vip.checkInput()) {
			close();
			engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
		} else if (adFree.checkInput()) {
			engine.actionResolver.trackEvent("Store", "Ad Free", "");
			engine.actionResolver.goToDownloadLink("STORE");
		}
	}
}

/*
 * Store popup with two choices. VIP closes this popup and then opens the VIP popup without
 * animation. The ad-free choice logs an event and asks for the download page with the tag "STORE",
 * and it leaves this popup open. The close button is checked first, so a close tap wins over both
 * choices.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * The store: VIP (opens the VIP popup, which lists the packages) and the ad-free app (opens its
 * store page through the action resolver).
 */
public class StoreFragment extends ChoicePopupFragment {

	Button vip;
	Button adFree;

	public StoreFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "MENU_VIP_SHOP");
	}

	@Override
	public void init() {
		super.init();

		vip = makeButton(Color.GOLD, engine.languageManager.getLang("MENU_VIP_BENEFITS"));
		vip.setIcon(engine.game.assetProvider.vipCrown);
		vip.setIconShrinker(0.15f);
		adFree = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("MENU_AD_FREE"));
		adFree.setIcon(engine.game.assetProvider.removeAds);
		adFree.setIconShrinker(0.15f);

		choices = new Button[] { vip, adFree };
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			close();
		} else if (vip.checkInput()) {
			// Closed before the VIP popup is opened.
			close();
			engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
		} else if (adFree.checkInput()) {
			engine.actionResolver.trackEvent("Store", "Ad Free", "");
			engine.actionResolver.goToDownloadLink("STORE");
		}
	}
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.element.Button;

/**
 * "Share with...": shares the tile in focus on the board (else the app's link) through Facebook
 * or through the device's own share sheet, both reached through the action resolver.
 */
public class SharePickerFragment extends ChoicePopupFragment {

	Button facebook;
	public Button other;

	public SharePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_SHARE_WITH");
	}

	@Override
	public void init() {
		super.init();

		facebook = new Button(engine, 0, 0, 1, 1, false);
		facebook.setTexture(engine.game.assetProvider.buttonShaded);
		facebook.setColor(Colors.get("buttonBlue"));
		facebook.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		facebook.setWobbleReact(true);
		facebook.setTextAlignment(Align.center);
		facebook.setLabel(engine.languageManager.getLang("PREF_FACEBOOK"));
		facebook.setSound(engine.game.assetProvider.buttonSound);

		other = new Button(engine, 0, 0, 1, 1, false);
		other.setTexture(engine.game.assetProvider.buttonShaded);
		other.setIcon(engine.game.assetProvider.share);
		other.setIconShrinker(0.2f);
		other.setColor(Color.DARK_GRAY);
		other.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		other.setWobbleReact(true);
		other.setTextAlignment(Align.center);
		other.setLabel(engine.languageManager.getLang("GENERAL_MORE"));
		other.setSound(engine.game.assetProvider.buttonSound);

		choices = new Button[] { facebook, other };
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		String text = engine.languageManager.getLang("SHARE_SMS_LANGUAGE");
		if (close.checkInputWide()) {
			close();
		} else if (facebook.checkInput()) {
			engine.actionResolver.trackEvent("Share Picker", "Facebook", "");
			if (engine.wallManager.getFocusWallThread() != null) {
				engine.wallManager.shareTile(engine.wallManager.getFocusWallThread(), true);
			} else {
				engine.actionResolver.shareLink(Constants.getSharingLink(), "", text, "", false);
			}
			close();
		} else if (other.checkInput()) {
			engine.actionResolver.trackEvent("Share Picker", "Other", "");
			if (engine.wallManager.getFocusWallThread() != null) {
				engine.wallManager.share(engine.wallManager.getFocusWallThread(), false);
			} else {
				engine.actionResolver.shareLinkNonFB(Constants.getSharingLink(), "", text, "");
			}
			close();
		}
	}
}

/*
 * Popup with two share choices: each one logs an event through the action resolver, then shares
 * the wall manager's focused tile if there is one, or else the sharing link from Constants, and
 * then closes. The Facebook choice uses shareTile or shareLink, and the other choice uses share or
 * shareLinkNonFB. The close button is checked first, so a close tap wins over both choices.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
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

		facebook = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("PREF_FACEBOOK"));
		other = makeButton(Color.DARK_GRAY, engine.languageManager.getLang("GENERAL_MORE"));
		other.setIcon(engine.game.assetProvider.share);
		other.setIconShrinker(0.2f);

		// init must run before updateInput, which reads facebook and other directly.
		choices = new Button[] { facebook, other };
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Looked up on every frame, even when nothing is pressed; it is only used when no tile is
		// in focus.
		String text = engine.languageManager.getLang("SHARE_SMS_LANGUAGE");
		if (close.checkInputWide()) {
			close();
		} else if (facebook.checkInput()) {
			engine.actionResolver.trackEvent("Share Picker", "Facebook", "");
			if (engine.wallManager.getFocusWallThread() != null) {
				// The tile is passed with true here, while the other path passes false to share;
				// the focused tile is read again rather than kept from the check above.
				engine.wallManager.shareTile(engine.wallManager.getFocusWallThread(), true);
			} else {
				engine.actionResolver.shareLink(Constants.getSharingLink(), "", text, "", false);
			}
			// Closes in both branches, whether a tile or the link was shared.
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

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * "Share with...": shares the tile in focus on the board (else the app's link) through Facebook
 * or through the device's own share sheet, both reached through the action resolver.
 */
public class SharePickerFragment extends PopupFragmentBase {

	Button facebook;
	public Button other;
	Button close;
	Label title;

	public SharePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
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
		title.setContent(engine.languageManager.getLang("POPUP_SHARE_WITH"));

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
		facebook.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.45f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		other.set(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.7f, engine.mindim * 0.11f, false);
		close.setWobbleReact(true);
		facebook.setWobbleReact(true);
		other.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		facebook.render(batch, delta);
		facebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		other.render(batch, delta);
		other.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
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

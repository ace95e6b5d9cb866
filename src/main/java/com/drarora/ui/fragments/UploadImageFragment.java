package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Offers to upload a new profile picture: the upload button asks the asset cacher for a picture
 * from the device's gallery (it shows the upload disclaimer first while the photo terms are not
 * yet agreed).
 */
public class UploadImageFragment extends PopupFragmentBase {

	Button upload;
	Button close;
	Label title;

	public UploadImageFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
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
		title.setContent(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));

		upload = new Button(engine, 0, 0, 1, 1, false);
		upload.setTexture(engine.game.assetProvider.buttonShaded);
		upload.setIcon(engine.game.assetProvider.cameraIcon);
		upload.setIconShrinker(0.15f);
		upload.setColor(Colors.get("buttonBlue"));
		upload.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		upload.setWobbleReact(true);
		upload.setTextAlignment(Align.center);
		upload.setLabel(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
		upload.setSound(engine.game.assetProvider.buttonSound);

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
			currentBounds.set(engine.width * 0.25f, engine.height * 0.3f, engine.width * 0.5f, engine.height * 0.4f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.36f, engine.width * 0.9f, engine.height * 0.28f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.3f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.6f);
		upload.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.15f, currentBounds.width * 0.6f, engine.mindim * 0.11f, false);
		close.setWobbleReact(true);
		upload.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		upload.render(batch, delta);
		upload.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			close();
		} else if (upload.checkInput()) {
			engine.assetCacher.registerRequestingPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
			engine.assetCacher.scheduleGetLocalImageUrlRequest();
			close();
		}
	}
}

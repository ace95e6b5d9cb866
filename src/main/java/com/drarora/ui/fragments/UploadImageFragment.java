/*
 * Popup for picking a new profile picture. On upload, it tells the asset cacher that the requested
 * photo is a profile picture, schedules a request for a local image and closes. open sizes the box
 * from the screen's width and height, using a wider, shorter box in portrait, and lays out the
 * title, the upload button and the close button inside it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

		// The title and the button caption use the same language key.
		title = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));

		upload = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
		upload.setIcon(engine.game.assetProvider.cameraIcon);
		upload.setIconShrinker(0.15f);

		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		if (engine.landscape) {
			// Landscape: a centred box half the screen wide and 40% high; on 1920×1080 this is
			// 960×432 at (480, 324).
			currentBounds.set(engine.width * 0.25f, engine.height * 0.3f, engine.width * 0.5f, engine.height * 0.4f);
		} else {
			// Portrait: 90% wide and 28% high, centred vertically because 0.36 + 0.28 / 2 = 0.5.
			currentBounds.set(engine.width * 0.05f, engine.height * 0.36f, engine.width * 0.9f, engine.height * 0.28f);
		}

		placeClose(close);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.3f);
		// The title spans the middle 70% of the width (0.15 on each side) and the band from 60% to
		// 90% of the box height.
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.6f);
		// The upload button is 60% wide and centred, with its bottom 15% up the box; its height
		// follows the screen's smaller dimension, not the box.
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
			// The photo type is registered before the local image request is scheduled.
			engine.assetCacher.registerRequestingPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
			engine.assetCacher.scheduleGetLocalImageUrlRequest();
			close();
		}
	}
}

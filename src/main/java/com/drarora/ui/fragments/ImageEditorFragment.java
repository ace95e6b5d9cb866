/*
 * Shows a popup that previews the picture at the asset uploader's selected path and uploads that
 * file on confirmation. open lays out the popup and then reloads the preview texture from the
 * path, so each open shows the current selection. render draws the texture above the popup, turned
 * by the uploader's stored orientation. updateInput turns the confirm tap into an upload, using
 * the photo type the asset cacher reports.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.io.File;

/**
 * Step before a board picture upload: shows the picked picture turned upright (by the rotation the
 * gallery reported) and asks the user to confirm it; confirming uploads it through the asset
 * uploader for the photo type asked for.
 */
public class ImageEditorFragment extends PopupFragmentBase {

    Button close;
    public Button yep;
    Label titleLabel;
    /**
     * Owned here: reloaded from selectedImagePath on each open after the previous texture is
     * disposed, and left null when loading fails, in which case render skips the preview.
     */
    Texture picture;

    public ImageEditorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
        yep = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_UPLOAD_VERIFY"));
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        setBounds(0.3f, 0.3f, 0.4f, 0.4f, 0.1f, 0.35f, 0.8f, 0.3f);
        placeClose(close);
        place(titleLabel, 0.1f, 0.42f, 0.8f, 0.45f);
        place(yep, 0.25f, 0.1f, 0.5f, engine.mindim * 0.1f);
        // Disposing before reloading frees the texture of the earlier pick; without it every
        // reopen would leave one more texture allocated.
        if (picture != null) {
            picture.dispose();
            picture = null;
        }
        // Any failure, such as a missing or unreadable file, is only logged and leaves picture
        // null, so the popup still opens, just without a preview.
        try {
            picture = new Texture(Gdx.files.absolute(engine.assetUploader.selectedImagePath));
        } catch (Exception e) {
            SmartLog.logError("ImageEditorFragment picture", e);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        if (picture != null) {
            // The preview is a square 0.8 of the popup height, centred horizontally, with its
            // bottom at 1.05 of the popup height above the popup's bottom; a 400 high popup gives
            // a 320 square.
            float size = currentBounds.height * 0.8f;
            batch.setColor(1, 1, 1, alpha);
            // Using half the size as the origin turns the square about its centre; libGDX takes
            // rotation in counterclockwise degrees, so the negated orientation turns it clockwise
            // by that amount.
            batch.draw(new TextureRegion(picture), engine.width * 0.5f - size * 0.5f, currentBounds.y + currentBounds.height * 1.05f,
                    size * 0.5f, size * 0.5f, size, size, 1, 1, -engine.assetUploader.selectedImageOrientation);
            batch.setColor(1, 1, 1, 1);
        }
        titleLabel.render(batch, delta, alpha);
        drawButton(batch, yep, delta, alpha, 0.9f);
        close.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        if (close.checkInputWide()) {
            close();
        } else if (yep.checkInput()) {
            // Closes first, then uploads the file at selectedImagePath; the preview texture plays
            // no part in the upload.
            close();
            engine.assetUploader.upload(new File(engine.assetUploader.selectedImagePath), engine.assetCacher.getRequestingPhotoType());
        }
    }
}

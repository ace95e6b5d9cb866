package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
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
    Texture picture;

    public ImageEditorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setCenterVertically(true);
        titleLabel.setContent(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));

        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("POPUP_UPLOAD_VERIFY"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.3f, engine.height * 0.3f, engine.width * 0.4f, engine.height * 0.4f);
        } else {
            currentBounds.set(engine.width * 0.1f, engine.height * 0.35f, engine.width * 0.8f, engine.height * 0.3f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        titleLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.45f);
        titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.42f);
        yep.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.5f, engine.mindim * 0.1f, false);
        if (picture != null) {
            picture.dispose();
            picture = null;
        }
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
            float size = currentBounds.height * 0.8f;
            batch.setColor(1, 1, 1, alpha);
            batch.draw(new TextureRegion(picture), engine.width * 0.5f - size * 0.5f, currentBounds.y + currentBounds.height * 1.05f,
                    size * 0.5f, size * 0.5f, size, size, 1, 1, -engine.assetUploader.selectedImageOrientation);
            batch.setColor(1, 1, 1, 1);
        }
        titleLabel.render(batch, delta, alpha);
        yep.renderWithAlpha(batch, delta, alpha);
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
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
            close();
            engine.assetUploader.upload(new File(engine.assetUploader.selectedImagePath), engine.assetCacher.getRequestingPhotoType());
        }
    }
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;

/**
 * General popup: shows the message and acts on the type set through
 * engine.fragmentManager.setGeneralFramentMessage / setGeneralFragmentType before it opens. A plain
 * warning only has OK; the other types ask for a confirmation (yep) or a dismissal (nope).
 */
public class GeneralFragment extends PopupFragmentBase {

    Button close;
    Button yep;
    Button nope;
    Label messageLabel;

    EngineController.GeneralFragmentStateType type;

    public GeneralFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        messageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        messageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        messageLabel.setColor(Color.WHITE);
        messageLabel.setSingleLine(false);
        messageLabel.setAlign(Align.center);
        messageLabel.setCenterVertically(true);
        messageLabel.setContent(" ");

        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setSound(engine.game.assetProvider.buttonSound);

        nope = new Button(engine, 0, 0, 1, 1, false);
        nope.setTexture(engine.game.assetProvider.buttonShaded);
        nope.setColor(new Color(0.4f, 0.4f, 0.4f, 1));
        nope.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        nope.setWobbleReact(true);
        nope.setTextAlignment(Align.center);
        nope.setLabel(engine.languageManager.getLang("POPUP_DISMISS"));
        nope.setSound(engine.game.assetProvider.buttonSound);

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

        type = engine.fragmentManager.getGeneralFragmentType();
        messageLabel.setContent(engine.fragmentManager.getGeneralFragmentMessage());

        if (type == EngineController.GeneralFragmentStateType.GENERAL_WARNING) {
            yep.setLabel("OK");
        } else if (type == EngineController.GeneralFragmentStateType.UPLOAD_PIC_DISCLAIMER) {
            yep.setLabel(engine.languageManager.getLang("POPUP_AGREE"));
        } else if (type == EngineController.GeneralFragmentStateType.UPGRADE_APP
                || type == EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD) {
            yep.setLabel(engine.languageManager.getLang("POPUP_CONTINUE"));
        } else {
            yep.setLabel(engine.languageManager.getLang("POPUP_GENERAL_CONFIRM"));
        }

        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.2f, engine.width * 0.5f, engine.height * 0.6f);
        } else {
            currentBounds.set(engine.width * 0.07f, engine.height * 0.3f, engine.width * 0.86f, engine.height * 0.4f);
        }

        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);

        messageLabel.setSize(currentBounds.width * 0.86f, currentBounds.height * 0.55f);
        messageLabel.setPosition(currentBounds.x + currentBounds.width * 0.07f, currentBounds.y + currentBounds.height * 0.33f);

        float bh = engine.mindim * 0.1f;
        if (hasNope()) {
            yep.set(currentBounds.x + currentBounds.width * 0.52f, currentBounds.y + currentBounds.height * 0.07f,
                    currentBounds.width * 0.4f, bh, false);
            nope.set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.07f,
                    currentBounds.width * 0.4f, bh, false);
        } else {
            yep.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.07f,
                    currentBounds.width * 0.4f, bh, false);
        }
    }

    boolean hasNope() {
        return type != EngineController.GeneralFragmentStateType.GENERAL_WARNING;
    }

    /** What the confirmation does for each type. */
    void onConfirmed() {
        SmartLog.log("GeneralFragment confirmed: " + type);
        if (type == null) {
            return;
        }
        switch (type) {
            case UPGRADE_APP:
            case DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD:
                engine.actionResolver.goToDownloadLink("GENERAL_" + type.name());
                break;
            case RESTORE_UPLOAD_ARE_YOU_SURE:
                if (engine.state.focusUser != null) {
                    engine.netManager.modSuspendUpload(engine.state.focusUser, false, engine.initializer.getModReason());
                }
                break;
            case UNMUTE_ARE_YOU_SURE:
                if (engine.state.focusUser != null) {
                    engine.netManager.modMuteUser(engine.state.focusUser, 0, engine.initializer.getModReason());
                }
                break;
            case SIGN_OUT_ARE_YOU_SURE:
                // The stored account is forgotten, so the sign-in screens come up (now and at the next start).
                engine.userPrefs.storeAccount("", "");
                engine.actionResolver.signOutFacebook();
                for (FragmentBase f : new ArrayList<FragmentBase>(engine.fragmentManager.fragments)) {
                    engine.fragmentManager.closeFragment(f);
                }
                engine.game.doSignoutUi();
                engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, true);
                break;
            case UPLOAD_PIC_DISCLAIMER:
                engine.userPrefs.setHasAgreedToProfilePhotoTerms(true);
                engine.assetCacher.scheduleGetLocalImageUrlRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        messageLabel.render(batch, delta, alpha);
        yep.renderWithAlpha(batch, delta, alpha);
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
        if (hasNope()) {
            nope.renderWithAlpha(batch, delta, alpha);
            nope.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
        }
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
            onConfirmed();
        } else if (hasNope() && nope.checkInput()) {
            close();
        }
    }
}

/*
 * Each open reads the type and message from engine.fragmentManager, labels the confirm button for
 * that type and lays out one or two buttons. render draws the same set and updateInput polls it
 * while the popup is opening or fully open. Every button closes the popup, and only the confirm
 * button goes on to onConfirmed. The stored type is the state all these methods share, and hasNope
 * derives the button count from it.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

    /**
     * The type read on the latest open; it decides the confirm label, the layout, the buttons
     * drawn and polled, and what onConfirmed does.
     */
    EngineController.GeneralFragmentStateType type;

    public GeneralFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        // Starts as a single space; each open replaces it with the real message.
        messageLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, " ");
        // No label yet; open sets one for every type.
        yep = makeButton(Colors.get("buttonBlue"), null);
        nope = makeButton(new Color(0.4f, 0.4f, 0.4f, 1), engine.languageManager.getLang("POPUP_DISMISS"));
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        type = engine.fragmentManager.getGeneralFragmentType();
        messageLabel.setContent(engine.fragmentManager.getGeneralFragmentMessage());

        // Any type not named here, such as SIGN_OUT_ARE_YOU_SURE, falls to the last branch and
        // gets the generic confirm text.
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

        setBounds(0.25f, 0.2f, 0.5f, 0.6f, 0.07f, 0.3f, 0.86f, 0.4f);
        placeClose(close);
        place(messageLabel, 0.07f, 0.33f, 0.86f, 0.55f);
        float bh = engine.mindim * 0.1f;
        // With two buttons, confirm sits on the right and dismiss on the left; a lone OK is
        // centred, since 0.3 + 0.4 / 2 = 0.5 of the width.
        if (hasNope()) {
            place(yep, 0.52f, 0.07f, 0.4f, bh);
            place(nope, 0.08f, 0.07f, 0.4f, bh);
        } else {
            place(yep, 0.3f, 0.07f, 0.4f, bh);
        }
    }

    boolean hasNope() {
        // Every type except GENERAL_WARNING gets the dismiss button, a null type included.
        return type != EngineController.GeneralFragmentStateType.GENERAL_WARNING;
    }

    /** What the confirmation does for each type. */
    void onConfirmed() {
        SmartLog.log("GeneralFragment confirmed: " + type);
        // A null type is only logged.
        if (type == null) {
            return;
        }
        switch (type) {
            case UPGRADE_APP:
            case DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD:
                // Both download types pass "GENERAL_" plus the enum name as the key, e.g.
                // "GENERAL_UPGRADE_APP".
                engine.actionResolver.goToDownloadLink("GENERAL_" + type.name());
                break;
            case RESTORE_UPLOAD_ARE_YOU_SURE:
                // Both moderation actions need a focus user, and without one confirming only
                // closes the popup. Restore passes false for the suspension and unmute passes 0,
                // each with the reason from engine.initializer.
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
                engine.forgetAccount();
                // The loop runs over a copy, so closing fragments can change the manager's list
                // without disturbing it.
                for (FragmentBase f : new ArrayList<FragmentBase>(engine.fragmentManager.fragments)) {
                    engine.fragmentManager.closeFragment(f);
                }
                // The sign-out UI and the move to LOGIN_MAIN come only after every fragment has
                // been closed.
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
        // render and updateInput both use hasNope, so a dismiss button that isn't drawn can't be
        // tapped.
        if (hasNope()) {
            drawPopup(batch, delta, messageLabel, close, yep, nope);
        } else {
            drawPopup(batch, delta, messageLabel, close, yep);
        }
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
            // The popup closes before the action runs; close and dismiss do nothing beyond
            // closing.
            close();
            onConfirmed();
        } else if (hasNope() && nope.checkInput()) {
            close();
        }
    }
}

/*
 * Shows a message with an invite button carrying the friends icon, a grey dismiss button and a
 * corner close button. init builds them once, open positions them, render passes them to drawPopup
 * and updateInput polls them while the popup is opening or fully open. Only invite leads anywhere
 * else, through engine.game.goToFacebookInviteFriends().
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Reminder for Facebook users to invite their friends: "invite" goes to the friends fragment's
 * Facebook invite tab, dismiss (or close) just closes. The user prefs decide when it shows.
 */
public class FacebookInviteReminderFragment extends PopupFragmentBase {

    Button close;
    Button invite;
    Button dismiss;
    Label messageLabel;

    public FacebookInviteReminderFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        messageLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("MENU_INVITE_FRIENDS"));
        invite = makeButton(Color.valueOf("3b5998"), engine.languageManager.getLang("MENU_INVITE"));
        invite.setIcon(engine.game.assetProvider.friends);
        invite.setIconShrinker(0.2f);
        dismiss = makeButton(new Color(0.4f, 0.4f, 0.4f, 1), engine.languageManager.getLang("POPUP_DISMISS"));
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.07f, 0.32f, 0.86f, 0.36f);
        placeClose(close);
        place(messageLabel, 0.1f, 0.42f, 0.8f, 0.45f);
        // Dismiss sits on the left and invite on the right, each 40% of the popup width, with the
        // gap between 0.47 and 0.53.
        place(dismiss, 0.07f, 0.1f, 0.4f, engine.mindim * 0.1f);
        place(invite, 0.53f, 0.1f, 0.4f, engine.mindim * 0.1f);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        drawPopup(batch, delta, messageLabel, close, invite, dismiss);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        // Close and dismiss end the same way; checkInputWide is the check every close button in
        // these popups uses.
        if (close.checkInputWide() || dismiss.checkInput()) {
            close();
        } else if (invite.checkInput()) {
            // The popup is closed before the friends screen is asked for, so the reminder is
            // already closing when the navigation happens.
            close();
            engine.game.goToFacebookInviteFriends();
        }
    }
}

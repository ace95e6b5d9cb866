package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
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

        messageLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        messageLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        messageLabel.setColor(Color.WHITE);
        messageLabel.setSingleLine(false);
        messageLabel.setAlign(Align.center);
        messageLabel.setCenterVertically(true);
        messageLabel.setContent(engine.languageManager.getLang("MENU_INVITE_FRIENDS"));

        invite = new Button(engine, 0, 0, 1, 1, false);
        invite.setTexture(engine.game.assetProvider.buttonShaded);
        invite.setColor(Color.valueOf("3b5998"));
        invite.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        invite.setIcon(engine.game.assetProvider.friends);
        invite.setIconShrinker(0.2f);
        invite.setWobbleReact(true);
        invite.setTextAlignment(Align.center);
        invite.setLabel(engine.languageManager.getLang("MENU_INVITE"));
        invite.setSound(engine.game.assetProvider.buttonSound);

        dismiss = new Button(engine, 0, 0, 1, 1, false);
        dismiss.setTexture(engine.game.assetProvider.buttonShaded);
        dismiss.setColor(new Color(0.4f, 0.4f, 0.4f, 1));
        dismiss.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        dismiss.setWobbleReact(true);
        dismiss.setTextAlignment(Align.center);
        dismiss.setLabel(engine.languageManager.getLang("POPUP_DISMISS"));
        dismiss.setSound(engine.game.assetProvider.buttonSound);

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
            currentBounds.set(engine.width * 0.25f, engine.height * 0.25f, engine.width * 0.5f, engine.height * 0.5f);
        } else {
            currentBounds.set(engine.width * 0.07f, engine.height * 0.32f, engine.width * 0.86f, engine.height * 0.36f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        messageLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.45f);
        messageLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.42f);
        float bh = engine.mindim * 0.1f;
        dismiss.set(currentBounds.x + currentBounds.width * 0.07f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.4f, bh, false);
        invite.set(currentBounds.x + currentBounds.width * 0.53f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.4f, bh, false);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        messageLabel.render(batch, delta, alpha);
        for (Button b : new Button[] { invite, dismiss }) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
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
        if (close.checkInputWide() || dismiss.checkInput()) {
            close();
        } else if (invite.checkInput()) {
            close();
            engine.game.goToFacebookInviteFriends();
        }
    }
}

package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup for an avatar tapped in the room (engine.state.focusUser): the username and actions on the
 * user: view profile, add or remove friend, send a message, report/block and gift VIP. For one's own
 * avatar only the profile is offered.
 */
public class AvatarPopupFragment extends PopupFragmentBase {

    Button close;
    Button profile;
    Button friend;
    Button message;
    Button report;
    Button gift;
    Label usernameLabel;

    List<Button> actions;
    UserCG user;

    public AvatarPopupFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        usernameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        usernameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        usernameLabel.setColor(Color.WHITE);
        usernameLabel.setSingleLine(true);
        usernameLabel.setAlign(Align.center);
        usernameLabel.setCenterVertically(true);
        usernameLabel.setContent(" ");

        profile = makeButton(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"), engine.game.assetProvider.mysteryAvatar);
        friend = makeButton(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"), engine.game.assetProvider.addFriend);
        message = makeButton(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"), engine.game.assetProvider.mailProf);
        report = makeButton(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"), engine.game.assetProvider.reportProf);
        gift = makeButton(engine.languageManager.getLang("POPUP_AVATAR_GIFT"), engine.game.assetProvider.vipCrown);
        actions = new ArrayList<Button>();

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        setShapeBackground(true);
    }

    Button makeButton(String label, TextureRegion icon) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setIcon(icon);
        b.setIconShrinker(0.15f);
        b.setColor(new Color(0.3f, 0.3f, 0.32f, 1));
        b.setColorDepressed(new Color(0.2f, 0.2f, 0.2f, 1));
        b.setWobbleReact(true);
        b.setTextAlignment(Align.left);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        user = engine.state.focusUser;
        actions.clear();
        actions.add(profile);
        boolean self = user == null || user == engine.initializer.getSelf();
        if (!self) {
            engine.netManager.getAvatarPopupInfo(user, false);
            updateFriendButton();
            actions.add(friend);
            actions.add(message);
            actions.add(report);
            actions.add(gift);
        }
        usernameLabel.setContent(user != null && user.username != null ? user.username : " ");

        float bh = engine.mindim * 0.1f;
        float height = bh * 1.15f * actions.size() + bh * 1.8f;
        float width = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        currentBounds.set(engine.width * 0.5f - width * 0.5f, engine.height * 0.5f - height * 0.5f, width, height);

        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        usernameLabel.setSize(currentBounds.width * 0.75f, bh);
        usernameLabel.setPosition(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height - bh * 1.3f);

        float y = currentBounds.y + currentBounds.height - bh * 1.6f;
        for (Button b : actions) {
            y -= bh * 1.15f;
            b.set(currentBounds.x + currentBounds.width * 0.06f, y, currentBounds.width * 0.88f, bh, false);
        }
    }

    void updateFriendButton() {
        if (user != null && user.isFriend) {
            friend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_REMOVE_FRIEND"));
            friend.setIcon(engine.game.assetProvider.removeFriend);
        } else {
            friend.setLabel(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"));
            friend.setIcon(engine.game.assetProvider.addFriend);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        usernameLabel.render(batch, delta, alpha);
        for (Button b : actions) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.85f, alpha, delta);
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
            return;
        }
        if (profile.checkInput()) {
            close();
            engine.game.openProfile();
            return;
        }
        if (user == null || !actions.contains(friend)) {
            return;
        }
        if (friend.checkInput()) {
            if (user.isFriend) {
                engine.netManager.removeFriend(user, false);
                user.setIsFriend(false);
            } else {
                engine.netManager.addFriend(user, false);
                user.setIsFriend(true);
            }
            updateFriendButton();
        } else if (message.checkInput()) {
            close();
            engine.game.onSendUserPrivateMessageClicked(user);
        } else if (report.checkInput()) {
            close();
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
        } else if (gift.checkInput()) {
            close();
            engine.game.userPickedForVipGift(user);
        }
    }
}

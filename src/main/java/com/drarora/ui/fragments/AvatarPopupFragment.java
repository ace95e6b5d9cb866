/*
 * Shows the username of the tapped avatar and a list of action rows for it. open snapshots
 * engine.state.focusUser into user and rebuilds actions. The profile row is always there. For
 * another user, friend, message, report and gift rows are added and the popup info is requested.
 * render draws only the rows in actions, and updateInput uses whether friend is in actions to tell
 * the self popup from the full one. The friend row toggles the friendship at once, without waiting
 * for the server.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

    /**
     * Rebuilt on each open; render and placeRows see only these rows.
     */
    List<Button> actions;
    /**
     * A snapshot taken at open: later changes to focusUser do not reach this popup until it opens
     * again.
     */
    UserCG user;

    public AvatarPopupFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        usernameLabel = makeLabel(engine.game.assetProvider.fontScaleLarge, " ");
        usernameLabel.setSingleLine(true);

        profile = makeRow(engine.languageManager.getLang("POPUP_AVATAR_VIEW_PROFILE"), engine.game.assetProvider.mysteryAvatar, 0.15f);
        friend = makeRow(engine.languageManager.getLang("POPUP_AVATAR_ADD_FRIEND"), engine.game.assetProvider.addFriend, 0.15f);
        message = makeRow(engine.languageManager.getLang("POPUP_AVATAR_SEND_MESSAGE"), engine.game.assetProvider.mailProf, 0.15f);
        report = makeRow(engine.languageManager.getLang("POPUP_AVATAR_REPORT_BLOCK"), engine.game.assetProvider.reportProf, 0.15f);
        gift = makeRow(engine.languageManager.getLang("POPUP_AVATAR_GIFT"), engine.game.assetProvider.vipCrown, 0.15f);
        actions = new ArrayList<Button>();

        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        user = engine.state.focusUser;
        actions.clear();
        actions.add(profile);
        // A null user, or the same object as the signed-in user (a reference comparison), counts
        // as oneself.
        boolean self = user == null || user == engine.initializer.getSelf();
        if (!self) {
            engine.netManager.getAvatarPopupInfo(user, false);
            // The friend row gets its label from the user's isFriend flag before the layout below.
            updateFriendButton();
            actions.add(friend);
            actions.add(message);
            actions.add(report);
            actions.add(gift);
        }
        usernameLabel.setContent(user != null && user.username != null ? user.username : " ");
        // Runs after actions is filled, so the layout fits the row count: one row for oneself,
        // five for another user.
        placeRows(close, usernameLabel, actions);
    }

    /**
     * Makes the row's label and icon match the current isFriend flag: remove when already a
     * friend, add otherwise.
     */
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
            drawButton(batch, b, delta, alpha, 0.85f);
        }
        close.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // While the popup is closing or closed, taps are ignored.
        if (!opening && !fullyOpen) {
            return;
        }
        if (close.checkInputWide()) {
            close();
            return;
        }
        if (profile.checkInput()) {
            // Closes before opening the profile, so the popup is gone first.
            close();
            engine.game.openProfile();
            return;
        }
        // The other rows are neither placed nor drawn in the self popup, so their input is not
        // checked there.
        if (user == null || !actions.contains(friend)) {
            return;
        }
        if (friend.checkInput()) {
            // The local flag flips right after the request, with no reply awaited, and
            // updateFriendButton relabels the row, so the next tap does the opposite.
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
            // The report screen is given a user target before it opens.
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
        } else if (gift.checkInput()) {
            close();
            engine.game.userPickedForVipGift(user);
        }
    }
}

/*
 * Runs a hand-built scrolling list of row buttons for three tabs. Each open positions the tabs,
 * search field and invite buttons inside its area, requests the user's friends from the server and
 * calls loadContents, which sizes listBounds for the focused tab and calls rebuildRows.
 * rebuildRows fills shown, contacts or facebookFriends through collectShown, grows a shared pool
 * of row buttons and relabels them; rowCount picks which of those lists the rows stand for, and
 * updateInput maps a tapped row index back into that same list. render rebuilds the rows whenever
 * sourceSize changes, so data arriving later from the server or the phone shows up without a
 * direct call.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends: tab1 lists the user's friends (filtered by the search field, followed by users a server
 * search found), tab2 the blocked users, tab3 invites friends, through Facebook (the invitable friend
 * picked in the list) or by SMS to one of the phone's contacts (inviteSubTabFacebook picks the
 * sub-tab). Tapping a user opens their profile.
 */
public class FriendsFragment extends TabbedFragmentBase {

    Button tab1;
    Button tab2;
    public Button tab3;

    /** On the invite tab: the Facebook invite is the highlighted one (else SMS). */
    public boolean inviteSubTabFacebook;

    InputField searchField;
    Button inviteFacebook;
    Button inviteSms;
    Button inviteSend;
    /** The phone's contacts, listed on the SMS sub-tab. */
    final List<PhoneContact> contacts = new ArrayList<PhoneContact>();
    /** The invitable Facebook friends, listed on the Facebook sub-tab; send invites the one picked. */
    final List<GraphUserNq> facebookFriends = new ArrayList<GraphUserNq>();
    /**
     * The picked Facebook friend: its row gets a leading "> " and send invites it. Rows compare it
     * by reference (==).
     */
    GraphUserNq invitee;

    /**
     * Server search results, kept across rebuilds until the next onSearchedUsersFound.
     */
    final List<UserCG> searched = new ArrayList<UserCG>();
    /**
     * The users behind the rows on tab1 and tab2; row i stands for shown.get(i).
     */
    final List<UserCG> shown = new ArrayList<UserCG>();
    /**
     * Pooled row buttons. The pool only grows, and only the first rowCount() are laid out, drawn
     * and polled.
     */
    final List<Button> rows = new ArrayList<Button>();
    Rectangle listBounds;
    /**
     * How far the list is dragged up, from 0 to the content's overflow; loadContents resets it to
     * 0.
     */
    float listScroll;
    float lastTouchY;
    boolean dragging;
    /**
     * sourceSize() at the last rebuild; it starts at -1 so a render before any rebuild finds a
     * mismatch.
     */
    int lastSourceSize = -1;

    public FriendsFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
        // A placeholder size until loadContents sets the real list area.
        listBounds = new Rectangle(0, 0, 1, 1);
    }

    @Override
    public void init() {
        super.init();

        tab1 = newTab(engine.languageManager.getLang("MENU_FRIENDS"));
        tab2 = newTab(engine.languageManager.getLang("MENU_BLOCKED"));
        tab3 = newTab(engine.languageManager.getLang("MENU_INVITE"));
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);

        searchField = new InputField(engine);
        searchField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        searchField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH_FOR_FRIEND"));
        searchField.setMaxChars(44);
        searchField.setNormalFontColor(new Color(0.1f, 0.1f, 0.1f, 1));
        searchField.setPlaceholderFontColor(new Color(0.1f, 0.1f, 0.1f, 0.45f));
        searchField.setBackgroundColor(new Color(0.95f, 0.95f, 0.95f, 1));

        inviteFacebook = newButton("Facebook", Color.valueOf("3b5998"));
        inviteSms = newButton(engine.languageManager.getLang("MENU_PHONE"), new Color(0.2f, 0.6f, 0.3f, 1));
        inviteSend = newButton(engine.languageManager.getLang("MENU_INVITE_FRIENDS"), Color.valueOf("3b5998"));
    }

    /**
     * Builds a togglable, underlined tab button in the same style as the feed's tab.
     */
    Button newTab(String label) {
        Button tab = new Button(engine, 0, 0, 1, 1, true);
        tab.setUnderline(engine.game.assetProvider.underline);
        tab.setUnderlineColor(underlineColor);
        tab.setColor(new Color(1, 1, 1, 1));
        tab.setWobbleReact(true);
        tab.setSound(engine.game.assetProvider.buttonSound);
        tab.setTogglable(true);
        tab.setLabel(label);
        return tab;
    }

    /**
     * A shaded action button with a centred label in the given colour; all of them share the same
     * grey pressed colour.
     */
    Button newButton(String label, Color color) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setColor(color);
        b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        b.setWobbleReact(true);
        b.setTextAlignment(Align.center);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // Landscape takes the right half of the screen at full height; portrait takes the full
        // width and the lower 60%.
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
        } else {
            currentBounds.set(0, 0, engine.width, engine.height * 0.6f);
        }
        // All three tabs share the top row, each 22% wide starting 2%, 26% and 50% across, which
        // leaves 4% gaps; close sits at the right end, centred vertically in the tab row.
        float tabY = currentBounds.y + currentBounds.height - tabHeight;
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, tabY, currentBounds.width * 0.22f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.26f, tabY, currentBounds.width * 0.22f, tabHeight, false);
        tab3.set(currentBounds.x + currentBounds.width * 0.5f, tabY, currentBounds.width * 0.22f, tabHeight, false);
        close.set(currentBounds.x + currentBounds.width - tabHeight, tabY + (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
        setInputBounds();

        float rowH = engine.mindim * 0.1f;
        // With rowH = engine.mindim * 0.1, the search field and the two sub-tab buttons share one
        // row 1.2 rowH under the tabs, and send sits 2.6 rowH under them. Search and the sub-tab
        // buttons overlap, but search is drawn only on tab1 and the sub-tab buttons only on tab3.
        searchField.set(currentBounds.x + currentBounds.width * 0.05f, tabY - rowH * 1.2f, currentBounds.width * 0.9f, rowH);
        inviteFacebook.set(currentBounds.x + currentBounds.width * 0.05f, tabY - rowH * 1.2f, currentBounds.width * 0.43f, rowH, false);
        inviteSms.set(currentBounds.x + currentBounds.width * 0.52f, tabY - rowH * 1.2f, currentBounds.width * 0.43f, rowH, false);
        inviteSend.set(currentBounds.x + currentBounds.width * 0.15f, tabY - rowH * 2.6f, currentBounds.width * 0.7f, rowH, false);

        // Only the first open forces tab1; later opens keep whatever tab was focused.
        if (firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }
        // Friends are requested on every open when getSelf() returns a user.
        if (engine.initializer.getSelf() != null) {
            engine.netManager.getFriends(engine.initializer.getSelf(), false);
        }
        loadContents();
    }

    @Override
    public void loadContents() {
        listScroll = 0;
        // Contacts are requested each time the SMS sub-tab loads; their rows appear once the
        // contact count changes sourceSize.
        if (focusTab == tab3 && !inviteSubTabFacebook) {
            engine.actionResolver.getPhoneContacts();
        }
        // On tab1 and the SMS sub-tab the list ends below the search field's row, on the Facebook
        // sub-tab below the send button; tab2 has no controls and reaches up to the tabs. Each
        // keeps a gap of engine.mindim * 0.02.
        if (focusTab == tab1 || focusTab == tab3) {
            listBounds.set(currentBounds.x, currentBounds.y, currentBounds.width,
                    (focusTab == tab3 && inviteSubTabFacebook ? inviteSend.bounds.y : searchField.getBounds().y) - currentBounds.y - engine.mindim * 0.02f);
        } else {
            listBounds.set(currentBounds.x, currentBounds.y, currentBounds.width,
                    currentBounds.height - tabHeight - engine.mindim * 0.02f);
        }
        rebuildRows();
    }

    /** Users a server search found: listed after the matching friends. */
    public void onSearchedUsersFound(List<UserCG> users) {
        searched.clear();
        // A null result clears the earlier results.
        if (users != null) {
            searched.addAll(users);
        }
        rebuildRows();
    }

    /** The users the focused tab shows now. */
    void collectShown() {
        // All three lists are cleared, so at most one of them is filled for the focused tab or
        // sub-tab.
        shown.clear();
        contacts.clear();
        facebookFriends.clear();
        if (focusTab == tab3 && !inviteSubTabFacebook) {
            contacts.addAll(engine.initializer.getPhoneContacts());
        } else if (focusTab == tab3) {
            facebookFriends.addAll(engine.initializer.facebookFriends);
        }
        UserCG self = engine.initializer.getSelf();
        // Without a self user, contacts or Facebook friends can still be listed, but tab1 and tab2
        // stay empty.
        if (self == null) {
            return;
        }
        if (focusTab == tab1) {
            // Trimmed, lowercased substring match on usernames: filter "an" keeps "Dan" and
            // "ANNA". An empty filter lists every non-null friend; friends with no username show
            // only then.
            String filter = searchField.getContent().trim().toLowerCase();
            if (self.friends != null) {
                for (UserCG u : self.friends) {
                    if (u != null && (filter.length() == 0 || (u.username != null && u.username.toLowerCase().contains(filter)))) {
                        shown.add(u);
                    }
                }
            }
            // Search results follow the friends, skipping any already shown (List.contains, so by
            // equals) and the user themself (by reference).
            for (UserCG u : searched) {
                if (u != null && !shown.contains(u) && u != self) {
                    shown.add(u);
                }
            }
        } else if (focusTab == tab2 && self.blocked != null) {
            shown.addAll(self.blocked);
        }
    }

    void rebuildRows() {
        // The count is taken just before collecting, so render compares against the data this
        // rebuild used.
        lastSourceSize = sourceSize();
        collectShown();
        // Grows the pool to at least rowCount() buttons; spare ones from a longer earlier list are
        // kept but unused.
        while (rows.size() < rowCount()) {
            Button row = new Button(engine, 0, 0, 1, 1, false);
            row.setTexture(engine.game.assetProvider.buttonShaded);
            row.setIcon(engine.game.assetProvider.mysteryAvatar);
            row.setIconShrinker(0.12f);
            row.setColor(new Color(0.25f, 0.25f, 0.27f, 1));
            row.setColorDepressed(new Color(0.15f, 0.15f, 0.15f, 1));
            row.setTextAlignment(Align.left);
            row.setSound(engine.game.assetProvider.buttonSound);
            rows.add(row);
        }
        // At most one of these three loops has entries, since collectShown fills only one list.
        for (int i = 0; i < shown.size(); i++) {
            UserCG u = shown.get(i);
            rows.get(i).setLabel(u.username != null ? u.username : "?");
        }
        for (int i = 0; i < contacts.size(); i++) {
            rows.get(i).setLabel(contacts.get(i).name + "  " + contacts.get(i).phoneNumber);
        }
        for (int i = 0; i < facebookFriends.size(); i++) {
            rows.get(i).setLabel((facebookFriends.get(i) == invitee ? "> " : "") + facebookFriends.get(i).name);
        }
        layoutRows();
    }

    void layoutRows() {
        float rowH = engine.mindim * 0.1f;
        // Rows hang down from the list's top edge, shifted up by listScroll, in steps of rowH *
        // 1.1. Example: top 600 and rowH 72 put row 0 at y 520.8 and row 1 at 441.6.
        float top = listBounds.y + listBounds.height + listScroll;
        for (int i = 0; i < rowCount(); i++) {
            rows.get(i).set(listBounds.x + listBounds.width * 0.04f, top - rowH * 1.1f * (i + 1), listBounds.width * 0.92f, rowH, false);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        // Nothing is rebuilt or drawn while the fragment is fully transparent.
        if (alpha <= 0) {
            return;
        }
        // A rebuild relabels the rows and re-lays them out but keeps listScroll.
        if (sourceSize() != lastSourceSize) {
            rebuildRows();
        }
        batch.begin();
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        for (Button b : tabs) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        }
        if (focusTab == tab1) {
            searchField.render(batch, engine.game.assetProvider.fontInput, delta, alpha, false);
        }
        if (focusTab == tab3) {
            // The active sub-tab button is drawn at full alpha and the other at 60%; nothing else
            // marks which sub-tab is chosen.
            inviteFacebook.renderWithAlpha(batch, delta, inviteSubTabFacebook ? alpha : alpha * 0.6f);
            inviteFacebook.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
            inviteSms.renderWithAlpha(batch, delta, inviteSubTabFacebook ? alpha * 0.6f : alpha);
            inviteSms.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
            if (inviteSubTabFacebook) {
                inviteSend.renderWithAlpha(batch, delta, alpha);
                inviteSend.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
            }
        }
        for (int i = 0; i < rowCount(); i++) {
            Button row = rows.get(i);
            // Only rows lying fully inside the list area are drawn, so a row that is partly
            // scrolled out disappears rather than being clipped.
            if (row.bounds.y + row.bounds.height <= listBounds.y + listBounds.height && row.bounds.y >= listBounds.y) {
                row.renderWithAlpha(batch, delta, alpha);
                row.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.85f, alpha, delta);
            }
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /** Friends, blocked and searched users and phone contacts counted together: a change means the lists changed. */
    int sourceSize() {
        UserCG self = engine.initializer.getSelf();
        // The counts get different weights so a change in any one of them shows: 2 searched, 3
        // contacts, 5 friends and 1 blocked give 3,000,000 + 5,000 + 1 + 2 = 3,005,003.
        int n = searched.size() + engine.initializer.getPhoneContacts().size() * 1000000;
        if (self != null) {
            n += (self.friends != null ? self.friends.size() : 0) * 1000 + (self.blocked != null ? self.blocked.size() : 0);
        }
        return n;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        // A tab tap switches tab and ends this frame's input handling, so the same touch can't
        // also hit a row or the close button.
        for (Button b : tabs) {
            if (b.checkInput()) {
                scheduleTabChange(b);
                return;
            }
        }
        if (close.checkInputWide()) {
            close();
            return;
        }
        // When searchField.updateInput returns true, the rows are rebuilt with the current filter.
        if (focusTab == tab1 && searchField.updateInput(delta, false)) {
            rebuildRows();
        }
        // Enter asks the server for users by name; they come back through onSearchedUsersFound.
        if (focusTab == tab1 && searchField.wasSubmitFired() && searchField.getContent().trim().length() > 0) {
            engine.netManager.searchUsers(searchField.getContent().trim());
        }
        if (focusTab == tab3) {
            // Switching sub-tab goes through loadContents, which resizes the list area, resets the
            // scroll and, for SMS, requests contacts again.
            if (inviteFacebook.checkInput()) {
                inviteSubTabFacebook = true;
                loadContents();
            } else if (inviteSms.checkInput()) {
                inviteSubTabFacebook = false;
                loadContents();
            } else if (inviteSubTabFacebook && inviteSend.checkInput() && invitee != null) {
                engine.userPrefs.setHasInvited();
                engine.actionResolver.doInviteFriend(invitee.facebookId);
            }
        }
        // Scrolling is handled before the row checks, so a drag that moves the list sets dragging
        // and cancels row presses in the same frame.
        updateListScroll();
        for (int i = 0; i < rowCount(); i++) {
            Button row = rows.get(i);
            // Rows are ignored while dragging and when their bottom lies below the list. Index i
            // belongs to the list rowCount() used, so the branches follow the same order: Facebook
            // sub-tab, SMS sub-tab, then shown.
            if (!dragging && row.bounds.y >= listBounds.y && row.checkInput()) {
                if (focusTab == tab3 && inviteSubTabFacebook) {
                    // Picking a friend only marks it; rebuildRows moves the marker to the new row.
                    invitee = facebookFriends.get(i);
                    rebuildRows();
                    return;
                }
                if (focusTab == tab3) {
                    // The SMS invite goes to the contact's number.
                    engine.actionResolver.sendSms(contacts.get(i).phoneNumber);
                    return;
                }
                // Rows on tab1 and tab2 make that user the focus user, then open the profile.
                engine.state.setFocusUser(shown.get(i));
                engine.game.openProfile();
                return;
            }
        }
    }

    /**
     * On tab3 the sub-tab's list, else shown; this must agree with collectShown and with the row
     * handling in updateInput.
     */
    int rowCount() {
        return focusTab == tab3 ? (inviteSubTabFacebook ? facebookFriends.size() : contacts.size()) : shown.size();
    }

    /** A vertical drag in the list scrolls it, within its content. */
    void updateListScroll() {
        // libGDX reports touch y from the top edge, so it is flipped into the bottom-origin
        // coordinates the bounds use: height 1000 and getY 200 give y = 800.
        float y = engine.height - Gdx.input.getY();
        // A new touch only records its start; nothing scrolls in the frame the finger lands.
        if (Gdx.input.justTouched()) {
            lastTouchY = y;
            dragging = false;
        } else if (Gdx.input.isTouched() && listBounds.contains(Gdx.input.getX(), y)) {
            float dy = y - lastTouchY;
            // A move under 1% of engine.mindim counts as a tap (7.2 units at mindim 720); once
            // past it, every further move scrolls.
            if (Math.abs(dy) > engine.mindim * 0.01f || dragging) {
                dragging = true;
                float rowH = engine.mindim * 0.1f * 1.1f;
                // Scroll is clamped between 0 and the content's overflow over the list: 20 rows at
                // mindim 720 take 20 × 79.2 = 1584, so a 600-high list scrolls at most 984, and a
                // list that fits cannot scroll.
                float max = Math.max(0, rowCount() * rowH - listBounds.height);
                listScroll = Math.max(0, Math.min(max, listScroll + dy));
                // lastTouchY moves only when the list scrolls, so small moves add up until they
                // pass the threshold.
                lastTouchY = y;
                layoutRows();
                // Presses on all rows are cancelled, so lifting the finger after a drag doesn't
                // trigger a row.
                for (Button row : rows) {
                    row.cancelInput();
                }
            }
        } else if (!Gdx.input.isTouched()) {
            // dragging ends only when the finger lifts; a touch that leaves the list keeps its
            // state.
            dragging = false;
        }
    }
}

/*
 * Shows a two-tab screen of room groups: the first tab lists all rooms below a search field, and
 * the second lists up to 50 of the user's favorites. open lays out the tabs, close button, search
 * field and scrollers, then calls loadContents, which fills the table that belongs to the focused
 * scroller. The all-rooms batch is requested from the wall manager once, and again only after the
 * fragment is reopened or closed or the search text is cleared. Results arrive later through
 * onNewRoomGroups and onNewSearchedRoomGroups. Each frame, render fades the tabs and runs the
 * debounced search, and the scroller callbacks draw the field, spinner and table.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.List;

public class RoomListTilesFragment extends TabbedFragmentBase implements ScrollerListener {

    Rectangle animateCardBounds;
    Rectangle animateCardTargetBounds;

    InputField inputUsernameField;
    Sprite searchSpinner;

    /**
     * Set while the first all-rooms request is waiting for its reply; either room-group callback
     * clears it.
     */
    boolean initialWallTilesGetPending;
    /**
     * Once true, loadContents reuses the cards already in the all-rooms table instead of fetching
     * again; open, close and clearing the search reset it.
     */
    boolean firstWallGetOccurred;

    Pane emptyWallPane;
    CardTable allRoomsTable;
    CardTable favRoomsTable;

    Scroller scroller1;
    Scroller scroller2;

    public Button tab1;
    public Button tab2;
    List<Button> tabBackStack;

    /**
     * tabAlpha follows the focused table's scrolling-menu alpha, and lastTabAlpha keeps the
     * previous frame's value so render can tell whether it is falling.
     */
    float tabAlpha;
    float lastTabAlpha;

    /**
     * Horizontal span worked out in open: 70% of the width starting 13% in when in landscape, the
     * full width otherwise.
     */
    float threadWidth;
    float threadX;

    /**
     * lastSearchedString is the text last handled by the search timer, whether or not a request
     * was sent; lastFrameSearchString is the field content seen on the previous frame.
     */
    String lastSearchedString;
    String lastFrameSearchString;

    float searchScrollAlphaFactor;

    /**
     * searchT counts seconds since the last edit or timer firing; a request may go out each time
     * it reaches searchTMax.
     */
    float searchT;
    float searchTMax;
    float searchAnimAlpha;
    boolean searchInProgress;
    boolean searchAnimStable;


    public RoomListTilesFragment(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        // Marks the fragment as part of the main fragment stack.
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        tabTime = 0.3F;

        searchT = 0;
        searchTMax = 1F;
        lastSearchedString = "";
        lastFrameSearchString = "";

        animateCardBounds = new Rectangle(0, 0, 1, 1);
        animateCardTargetBounds = new Rectangle(0, 0, 1, 1);

        tabBackStack = new ArrayList<Button>();

        searchSpinner = new Sprite(engine.game.assetProvider.minus);
        searchSpinner.setSize(engine.mindim * 0.03f, engine.mindim * 0.0095f);
        searchSpinner.setOriginCenter();

        scroller1 = new Scroller(engine);
        scroller2 = new Scroller(engine);

        scroller1.setRenderListener(this);
        scroller2.setRenderListener(this);

        allRoomsTable = new CardTable(engine);
        favRoomsTable = new CardTable(engine);

        allRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        allRoomsTable.disableAutoHeightFit(true);

        favRoomsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.ROOMS);
        favRoomsTable.disableAutoHeightFit(true);
        favRoomsTable.setIsUserFavedRoomList(true);

        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputUsernameField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_SEARCH"));
        // Search input is capped at 44 characters.
        inputUsernameField.setMaxChars(44);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setIcon(engine.game.assetProvider.onlineUsers);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(engine.specializer.getSpecializedColor(0));
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.left);
        tab1.setTogglable(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_ROOMS_ALL"));
        tab1.setFontColor(Color.BLACK);
        tab1.setIconShrinker(0.15f);

        tab2 = new Button(engine, 0, 0, 1, 1, true);
        tab2.setIcon(engine.game.assetProvider.happyFace);
        tab2.setUnderline(engine.game.assetProvider.underline);
        tab2.setUnderlineColor(engine.specializer.getSpecializedColor(0));
        tab2.setColor(new Color(1, 1, 1, 1));
        tab2.setWobbleReact(true);
        tab2.setIconShrinker(0.14f);
        tab2.setSound(engine.game.assetProvider.buttonSound);
        tab2.setTextAlignment(Align.left);
        tab2.setTogglable(true);
        tab2.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"));
        tab2.setFontColor(Color.BLACK);

        tabs.add(tab1);
        tabs.add(tab2);

        scrollers.add(scroller1);
        scrollers.add(scroller2);

        emptyWallPane = new Pane(engine);

        navColor = new Color(Color.valueOf("ccd0d1"));

        closeVisible = true;

        // Makes the all-rooms tab the first one focused.
        scheduleTabChange(tab1);
    }

    @Override
    protected void onFullyClosed() {
        // Puts focus back on the first tab and scroller and forgets the previous ones, so the next
        // open starts on the all-rooms list.
        setFocusTab(tab1);
        setFocusScroller(scroller1);
        lastScroller = null;
        lastTab = null;
        super.onFullyClosed();
    }

    public void onRoomLiked(RoomGroupCG roomGroup) {
        // Only the all-rooms table refreshes its like buttons here.
        allRoomsTable.checkLikedButtons();
    }

    @Override
    public synchronized void open(boolean refresh) {
        // Proceeds when the fragment is neither opening nor fully open, or when a refresh is
        // forced; a repeated open call during opening is ignored.
        if (!opening && !fullyOpen || refresh) {
            super.open(refresh);
        } else  {
            return;
        }

        SmartLog.log("RoomListFrag still opening ");

        // Both flags are reset so the all-rooms tab fetches a fresh first batch.
        firstWallGetOccurred = false;
        initialWallTilesGetPending = false;

        scheduleTabChange(tab1);

        firstOpen = false;

        float newMindim =  engine.mindim * 0.078f;

        if (engine.landscape) {
            currentBounds.set(
                    engine.width * 0.0f, engine.height * 0.0f,
                    engine.width * 1.0f, engine.height * 1.0f
            );
            threadWidth = currentBounds.width * 0.7f;
            threadX = currentBounds.x + currentBounds.width * 0.13f;
            // The close button sits at the right edge, one tabHeight in, and is centred vertically
            // in the tab strip. With tabHeight 65 and closeHeight 45.5 it starts 9.75 below the
            // strip's top.
            close.set(currentBounds.x + currentBounds.width * 1 - tabHeight, currentBounds.y + currentBounds.height * 1 - closeHeight - (tabHeight - closeHeight) * .5f, closeHeight, closeHeight, true);

        } else {
            currentBounds.set(
                    engine.width * 0.0f, engine.height * 0.0f,
                    engine.width * 1.0f, engine.height * 1.0f
            );
            threadWidth = currentBounds.width;
            threadX = currentBounds.x;
            close.set(currentBounds.x + currentBounds.width * 1.0f - tabHeight, currentBounds.y + currentBounds.height * 1 - closeHeight - (tabHeight - closeHeight) * .5f, closeHeight, closeHeight, true);
        }

        // Both tabs share the top strip: the first spans 7% to 33% of the width, the second 42% to
        // 76%.
        tab1.set(currentBounds.x + currentBounds.width * 0.07f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.26f, tabHeight, false);
        tab2.set(currentBounds.x + currentBounds.width * 0.42f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * 0.34f, tabHeight, false);

        tab1.textLabel = null;
        tab2.textLabel = null;

        searchScrollAlphaFactor = 1f;

        // The field is 1.2 tabHeights tall and starts 3.2 tabHeights below the top, so its top
        // edge lies two tabHeights down, under the tab strip.
        inputUsernameField.set(currentBounds.x + currentBounds.width * 0.10f, currentBounds.y + currentBounds.height * 1 - tabHeight * 3.2f, currentBounds.width * 0.80f, tabHeight * 1.2f);
        inputUsernameField.setTopPadding(tabHeight * 0.3f);
        inputUsernameField.setFontScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
        searchInProgress = false;

        // Reopening always starts with an empty query and no pending search.
        inputUsernameField.setContent("");
        lastSearchedString = "";
        lastFrameSearchString = "";

        tabBackStack.clear();
        // The back stack restarts with the currently focused tab as its only entry.
        tabBackStack.add(focusTab);

        for (Scroller scroller : scrollers) {
            // Every scroller fills the fragment except the one-tabHeight tab strip at the top.
            scroller.init(currentBounds.x, currentBounds.y,
                    currentBounds.width, currentBounds.height *
                            1 - tabHeight);
        }

        allRoomsTable.clear();
        allRoomsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 1);
        allRoomsTable.clear();

        loadContents();

        scroller.updateUi();
    }

    public synchronized void onNewRoomGroups(List<RoomGroupCG> roomGroups, boolean finalResults) {
        SmartLog.log("RoomListTilesFragment onNewRoomGroups size: " + roomGroups.size());
        SmartLog.log("RoomListTilesFragment onNewRoomGroups maxReached: " + finalResults);

        // Unlike the search reply, this adds to the table without clearing it first, so later
        // batches extend the list.
        initialWallTilesGetPending = false;

        if (scroller == scroller1 || scroller == scroller2) {
            allRoomsTable.onNewRoomGroups(roomGroups, finalResults);
            allRoomsTable.keepUpdatingUI();
            allRoomsTable.checkScrollCallbacks();
        }
    }

    public synchronized void onNewSearchedRoomGroups(List<RoomGroupCG> roomGroups, boolean finalResults) {
        SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups size: " + roomGroups.size());
        SmartLog.log("RoomListTilesFragment onNewSearchedRoomGroups maxReached: " + finalResults);

        // A search reply replaces the whole list and stops the spinner; as with onNewRoomGroups,
        // it fills the all-rooms table while either room tab is focused.
        searchInProgress = false;
        initialWallTilesGetPending = false;
        allRoomsTable.clear();

        if (scroller == scroller1 || scroller == scroller2) {
            allRoomsTable.onNewRoomGroups(roomGroups, finalResults);
            allRoomsTable.keepUpdatingUI();
            allRoomsTable.checkScrollCallbacks();
        }
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void onTabOpened() {
        // Keeps the table of the tab just opened updating its UI.
        if (focusTab == tab1) {
            allRoomsTable.keepUpdatingUI();
        }
        if (focusTab == tab2) {
            favRoomsTable.keepUpdatingUI();
        }
        // A tab enters the back stack only once, in the order it was first opened.
        if(!tabBackStack.contains(focusTab)) {
            tabBackStack.add(focusTab);
        }
        super.onTabOpened();
    }

    @Override
    public synchronized void loadContents() {
        SmartLog.log("RoomListTilesFragment loadContents()");

        if (scroller == scroller1) {

            engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_ALL"));

            scroller.clear();
            // The all-rooms area leaves three tabHeights at the top for the tab strip and the
            // search field.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 3);

            scroller.initBlankPane(emptyWallPane,"", null);
            scroller.addPane(emptyWallPane);

            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

            float yPos = engine.mindim * 0.30f;

            allRoomsTable.onFocused();
            // The first visit asks the wall manager to load the initial room groups into the
            // table. Later visits only reopen the existing cards, so switching tabs does not
            // refetch.
            if (!firstWallGetOccurred) {
                allRoomsTable.clear();
                allRoomsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 3);
                initialWallTilesGetPending = true;
                engine.wallManager.loadInitialRoomGroups(allRoomsTable);
            } else {
                allRoomsTable.openCards();
                SmartLog.log("RoomListTilesFragment loadContents() SKIPPING CARD GET, FIRST GET OCCURRED");
            }

            firstWallGetOccurred = true;

            allRoomsTable.keepUpdatingUI();
        }

        if (scroller == scroller2) {

            engine.alertManager.alert(engine.languageManager.getLang("ALERT_ROOM_LIST_VIEWING_FAVORITES"));

            scroller.clear();
            // The favorites area leaves four tabHeights at the top, and its table is inset by 1%
            // of mindim and raised by one tabHeight.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight * 4);

            scroller.initBlankPane(emptyWallPane,"", null);
            scroller.addPane(emptyWallPane);

            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * 0.0f);

            float yPos = engine.mindim * 0.30f;

            favRoomsTable.clear();
            favRoomsTable.open(currentBounds.x + engine.mindim * 0.01f, currentBounds.y + tabHeight, currentBounds.width * 0.98f, currentBounds.height * 1 - tabHeight * 4);

            firstWallGetOccurred = true;

            // show at most the first 50 favorites
            int limit = 50;
            if (engine.initializer.getSelf().favorites.size() < limit) {
                limit = engine.initializer.getSelf().favorites.size();
            }

            // The sublist is a view over the user's own favorites, so the order ids below are set
            // on those same objects: 0 for the first shown favorite, 1 for the next, and so on.
            List<RoomGroupCG> shownFavorites = engine.initializer.getSelf().favorites.subList(0, limit);

            int i = 0;
            for (RoomGroupCG groupCg : shownFavorites) {
                groupCg.setOrderId(i);
                i++;
            }

            // Passed as non-final results.
            favRoomsTable.onNewRoomGroups(shownFavorites, false);
        }

        scroller.updateUi();
    }

    @Override
    public synchronized void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1);

        lastTabAlpha = tabAlpha;
        // Defaults to fully opaque. This value stands when neither room scroller is focused.
        tabAlpha = 1;

        if (scroller == scroller1) {
            tabAlpha = allRoomsTable.getScrollingMenuAlpha();
            // A decrease is scheduled when the menu alpha is below 1 and not rising. For example,
            // 0.8 on the last frame and 0.7 now schedules one, while 0.7 then 0.8 does not.
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;

            // The search timer only runs while the all-rooms list is focused.
            updateSearchCheck(delta);
        } else if (scroller == scroller2) {
            tabAlpha = favRoomsTable.getScrollingMenuAlpha();
            if (lastTabAlpha >= tabAlpha && tabAlpha < 1) {
                engine.scheduleScrollerAlphaDecrease();
            }
            navColor.a = tabAlpha;
        } else {
            navColor.a = 1;
        }

        int i = 0;
        for (Button tab : tabs) {
            // Tabs fade together with the focused table's menu.
            tab.renderWithAlpha(batch, delta, tabAlpha);
            tab.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, tabAlpha, delta);
            i++;
        }

        // divider line to the left of the second tab
        float lineWidth = engine.mindim * 0.003f;
        float height = tabHeight - engine.mindim * 0.02f;
        float y = tab2.drawBounds.y + engine.mindim * 0.01f;

        batch.setColor(0.6f, 0.6f, 0.6f, tabAlpha);
        batch.draw(engine.game.assetProvider.pane, tab2.drawBounds.x - lineWidth, y, lineWidth, height);

        batch.end();
    }

    @Override
    public synchronized void updateInput(float delta) {
        super.updateInput(delta);

        boolean inputHere = true;

        if (scroller == scroller1) {
            // While the table's menu is less than half visible, taps on the tabs are ignored.
            if (allRoomsTable.getScrollingMenuAlpha() < 0.5f) {
                inputHere = false;
            }

            // The search field takes input only when it is nearly fully visible.
            if (inputUsernameField.getRenderAlpha() > 0.9f) {
                if (inputUsernameField.updateInput(delta, false)) {
                }
            }
        } else if (scroller == scroller2) {
            if (favRoomsTable.getScrollingMenuAlpha() < 0.5f) {
                inputHere = false;
            }
        }

        // The close button is checked whether or not the tabs accept input.
        if (close.checkInputWide()) {
            close();
        }

        if (inputHere) {
            int i = 0;
            for (Button tab : tabs) {
                if (tab.checkInput()) {
                    scheduleTabChange(tab);
                }
                i++;
            }
        }

        if (scroller == scroller1) {
            allRoomsTable.updateInput(delta);
        }

        if (scroller == scroller2) {
            favRoomsTable.updateInput(delta);
        }

        // Both scrollers have scrolling switched off every frame before the focused one gets its
        // input.
        scroller1.setScrollable(false);
        scroller2.setScrollable(false);

        scroller.updateInput(delta);
    }

    @Override
    public void close() {
        super.close();
        // Forces a fresh first fetch the next time the all-rooms tab loads.
        firstWallGetOccurred = false;
    }

    @Override
    public void setRequestFinished() {
        super.setRequestFinished();
        // Each finished request reloads the focused tab's contents.
        loadContents();
    }

    @Override
    public void sizeTabs() {
        // Tab height is 6.5% of the smaller screen side, and the close button is 70% of that. A
        // mindim of 1000 gives 65 and 45.5.
        tabHeight = engine.mindim * 0.065f;
        closeHeight = tabHeight * 0.7f;
    }

    @Override
    public synchronized void onScrollerPreRenderCall(Scroller s, SpriteBatch batch, float delta, float smoothVel, float offset) {}

    @Override
    public synchronized void onScrollerRenderCall(Scroller s, SpriteBatch batch, float delta, float smoothVel, float offset) {
        if (s == scroller1) {
            // fade the search field out once the table has been scrolled
            if (allRoomsTable.hasTableBeenScrolled()) {
                // The factor moves at 3 per second and is clamped to 0..1, so a full fade in or
                // out takes about a third of a second.
                searchScrollAlphaFactor -= delta * 3;
                if (searchScrollAlphaFactor < 0) {
                    searchScrollAlphaFactor = 0;
                }
            } else {
                searchScrollAlphaFactor += delta * 3;
                if (searchScrollAlphaFactor > 1) {
                    searchScrollAlphaFactor = 1;
                }
            }
            // The field's alpha is the product of the table's menu alpha, the scroller offset and
            // the scroll fade factor.
            inputUsernameField.render(batch, engine.game.assetProvider.fontMain, delta, allRoomsTable.getScrollingMenuAlpha() * offset * searchScrollAlphaFactor, false);

            // The spinner sits just right of the search field, 0.02 of mindim away, and 30% up
            // from its bottom.
            searchSpinner.setPosition(
                    inputUsernameField.getBounds().x + inputUsernameField.getBounds().width + engine.mindim * 0.02f,
                    inputUsernameField.getBounds().y + inputUsernameField.getBounds().getHeight() * 0.3f
            );

            if (searchInProgress) {
                // Turns 170 degrees per second, clockwise, while a search is pending.
                searchSpinner.rotate(-170f * delta);
            }

            if (searchInProgress) {
                searchSpinner.draw(batch);
            }

            // The table is drawn after the field and spinner, inside the same scroller pass.
            allRoomsTable.render(batch, delta, smoothVel, offset);
        }

        if (s == scroller2) {
            favRoomsTable.render(batch, delta, smoothVel, offset);
        }
    }

    @Override
    public synchronized void onScrollerUpdateInput(Scroller s, float delta) {

    }

    private void updateSearchCheck(float delta) {

        // searchAnimStable is true only if the alpha had already reached 1 before this frame. The
        // alpha climbs 5.5 per second, so from 0 it reaches 1 in about 0.18 seconds.
        searchAnimStable = false;

        if (searchAnimAlpha == 1f) {
            searchAnimStable = true;
        }

        searchAnimAlpha += delta * 5.5f;
        if (searchAnimAlpha > 1) {
            searchAnimAlpha = 1;
        }

        if (searchAnimStable) {


        } else {

        }

        searchT += delta;

        // send a search request once per interval when the text changed; the interval grows up to 4 seconds
        if (searchT >= searchTMax) {
            // Subtracting the interval instead of zeroing keeps any leftover time for the next
            // interval.
            searchT -= searchTMax;
            if (!inputUsernameField.getContent().equals(lastSearchedString)) {
                // Queries need at least four characters. Shorter text is recorded as handled
                // without a request, so "abc" waits silently and "abcd" is sent.
                if (inputUsernameField.getContent().length() > 3) {
                    engine.netManager.searchRooms(inputUsernameField.getContent());
                    lastSearchedString = inputUsernameField.getContent();
                    searchInProgress = true;
                    // Each request lengthens the wait by 0.4 seconds from the starting 1 second,
                    // so after eight requests it stays at 4.
                    searchTMax += 0.4f;
                    if (searchTMax > 4) {
                        searchTMax = 4;
                    }
                } else {
                    lastSearchedString = inputUsernameField.getContent();
                    searchInProgress = false;
                }

            }
        }


        // Any edit since the last frame restarts the timer, so a request goes out only after the
        // text has stayed unchanged for a full interval. The spinner shows during that wait too,
        // unless the text is back to the one last searched.
        if (!lastFrameSearchString.equals(inputUsernameField.getContent())) {
            searchInProgress = !inputUsernameField.getContent().equals(lastSearchedString);
            searchT = 0;
        }

        // Clearing text that was there on the last frame restores the unfiltered list and stops
        // the spinner and timer.
        if (lastFrameSearchString.length() > 0 && inputUsernameField.getContent().length() == 0) {

            revertFromSearchToNormalDisplay();

            searchInProgress = false;
            searchT = 0;
        }

        // Recorded last, so the edit check above compares against the previous frame's text.
        lastFrameSearchString = inputUsernameField.getContent();
    }

    private void revertFromSearchToNormalDisplay() {
        // Resetting the flags makes loadContents request the initial room groups again rather than
        // reuse the search results.
        firstWallGetOccurred = false;
        initialWallTilesGetPending = false;
        loadContents();
    }

}

/*
 * Shows a user's profile as a tabbed panel with a profile tab and a tab listing the threads that
 * user created. Each tab button is paired with a scroller in the inherited tabs and scrollers
 * lists. loadContents rebuilds whichever scroller is current, either fetching profile info over
 * the network or asking the wall manager for the first page of threads. Thread results come back
 * through onUserCreatedWallThreadsReceived into a card table, which the threads scroller draws
 * through its render-listener callback. Panel size depends on orientation and on an expanded
 * setting kept in user preferences, which the expand button toggles in portrait.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.slides.SlideProfile;

import java.util.List;

public class ProfileFragment extends TabbedFragmentBase implements ScrollerListener {

    Button tab1;
    Button tabTiles;

    /**
     * Set when the initial thread request goes out, and cleared when results arrive or when the
     * panel opens without animation.
     */
    boolean initialWallTilesGetPending;
    /**
     * Tracks whether the threads tab has loaded since the panel last opened; open clears it, so
     * the first visit after each open reloads the table from scratch.
     */
    boolean firstWallGetOccurred;

    Scroller scroller1;
    Scroller scrollerTiles;
    Pane profilePane;
    Pane paneTiles;
    Pane aboutPane;
    CardTable createdTilesTable;

    /**
     * The user whose profile is shown; onAvatarUpdated and onProfileTermsAgreed compare it by
     * identity.
     */
    UserCG profileFocusUser;

    public ProfileFragment(EngineController engine, EngineController.FragmentStateType id) {
        super(engine, id);
        isInMainStack = true;

        setExpandable(true);

        // Restores the expanded state saved in preferences, so the panel reopens at the size last
        // chosen.
        setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
    }

    @Override
    public void init() {
        super.init();

        scroller1 = new Scroller(engine);
        scrollerTiles = new Scroller(engine);

        // The threads scroller calls back onScrollerRenderCall, which is where the card table is
        // drawn.
        scrollerTiles.setRenderListener(this);
        createdTilesTable = new CardTable(engine);
        createdTilesTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
        createdTilesTable.disableAutoHeightFit(true);
        createdTilesTable.setIsUserTileCreatedList(true);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1,1,1,1.00f));
        tab1.setWobbleReact(true);
        tab1.setLabel(engine.languageManager.getLang("PROFILE_TAB"));
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);

        tabTiles = new Button(engine, 0, 0, 1, 1, true);
        tabTiles.setUnderline(engine.game.assetProvider.underline);
        tabTiles.setUnderlineColor(underlineColor);
        tabTiles.setColor(new Color(1,1,1,1.00f));
        tabTiles.setWobbleReact(true);
        tabTiles.setLabel(engine.languageManager.getLang("GENERAL_THREADS"));
        tabTiles.setSound(engine.game.assetProvider.buttonSound);
        tabTiles.setTogglable(true);

        // Tabs and scrollers are added in the same order, tab1 with scroller1 first and then
        // tabTiles with scrollerTiles.
        tabs.add(tab1);
        tabs.add(tabTiles);

        scrollers.add(scroller1);
        scrollers.add(scrollerTiles);

        profilePane = new Pane(engine);
        aboutPane= new Pane(engine);
        paneTiles = new Pane(engine);

        updateExpandGraphic();
    }

    @Override
    public void updateOpen(float delta) {
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta) {
        super.updateClose(delta);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // firstOpen is cleared here, so this early tab change runs only on the first open; the tab
        // change after loadContents runs on every open.
        if(firstOpen) {
            scheduleTabChange(tab1);
            firstOpen = false;
        }

        firstWallGetOccurred = false;
        if(!animate) {
            initialWallTilesGetPending = false;
        }

        // Landscape always uses the right half of the screen; in portrait, the expanded panel
        // fills the screen and the collapsed one takes the bottom half. On a 1080x1920 portrait
        // screen, the collapsed bounds are 0, 0, 1080, 960.
        if (isCurrentlyExpanded()) {
            if (engine.landscape) {
                currentBounds.set(engine.width*0.50f, engine.height*0, engine.width*0.50f, engine.height*1);
            } else {
                currentBounds.set(engine.width*0, engine.height*0, engine.width*1, engine.height*1);
            }
        } else {
            if (engine.landscape) {
                currentBounds.set(engine.width * 0.50f, engine.height * 0, engine.width * 0.50f, engine.height * 1);
            } else {
                currentBounds.set(engine.width * 0, engine.height * 0, engine.width * 1, engine.height * 0.50f);
            }
        }

        if (engine.landscape) {


            // Close sits at the top-right corner, centered vertically in the tab strip, and expand
            // sits to its left; both orientations use the same placement.
            close.set(currentBounds.x + currentBounds.width * 1.00f - tabHeight, currentBounds.y + currentBounds.height * 1.00f - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
            expand.set(currentBounds.x + currentBounds.width * 1.00f - tabHeight * 2.3f, currentBounds.y + currentBounds.height * 1.00f - tabHeight * 0.95f, tabHeight * 0.9f, tabHeight * 0.9f, true);

        } else {
            close.set(currentBounds.x + currentBounds.width*1.00f - tabHeight, currentBounds.y + currentBounds.height*1.00f - closeHeight - (tabHeight - closeHeight)*0.5f, closeHeight, closeHeight, true );
            expand.set(currentBounds.x + currentBounds.width*1.00f - tabHeight*2.3f, currentBounds.y + currentBounds.height*1.00f - tabHeight *0.95f, tabHeight*0.9f, tabHeight*0.9f,true );
        }

        tab1.set(currentBounds.x + currentBounds.width*0.02f, currentBounds.y + currentBounds.height*1.00f - tabHeight, currentBounds.width*0.20f, tabHeight, false);
        tabTiles.set(currentBounds.x + currentBounds.width*0.28f, currentBounds.y + currentBounds.height*1.00f - tabHeight, currentBounds.width*0.20f, tabHeight, false);

        close.setWobbleReact(true);

        for (Scroller scroller : scrollers) {
                // Every scroller fills the panel below the tab strip, which is tabHeight tall.
                scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);
        }


        loadContents();

        scheduleTabChange(tab1);

        // scroller is the inherited current scroller, and it is refreshed after the contents are
        // loaded.
        scroller.updateUi();

    }

    public void onAvatarUpdated(UserCG user) {
        // Identity check: only an update for the user object currently shown triggers a reload.
        if(user == profileFocusUser) {
            profileFocusUser = user;
            loadContents();
        }
    }


    @Override
    public void loadContents() {

        // The focus user is read again on every load, so a change in engine state shows up on the
        // next reload.
        profileFocusUser = engine.state.focusUser;

        if(scroller == scroller1) {

            // Requests fresh profile info, then rebuilds the profile pane from the current user
            // object.
            engine.netManager.getProfileInfo(profileFocusUser, false);

            scroller1.clear();

            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight);

            scroller1.initProfilePane(profilePane, profileFocusUser);
            scroller1.addPane(profilePane);

            profilePane.setBackgroundVisibility(false);
            profilePane.setPaddingYTop(engine.mindim * 0.0f);

        }
        else if(scroller == scrollerTiles) {
            scroller.clear();
            // The threads scroller uses the whole screen height, and the pane's top padding of 1.1
            // tab heights keeps the first cards clear of the tab strip.
            scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, engine.height);
            scroller.initBlankPane(paneTiles, "",null);
            scroller.addPane(paneTiles);

            paneTiles.setBackgroundVisibility(false);
            paneTiles.setPaddingYTop(engine.mindim * 0.0f + tabHeight*1.10f);

            createdTilesTable.onFocused();
            // On the first visit since opening, the table is cleared, reopened and given a request
            // for the first page; later visits only reopen the existing cards.
            if (!firstWallGetOccurred) {
                createdTilesTable.clear();
                createdTilesTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1f - tabHeight * 1f);
                initialWallTilesGetPending = true;
                engine.wallManager.loadInitialRoomGroups(createdTilesTable);
            } else {

                createdTilesTable.openCards();
            }

            firstWallGetOccurred = true;

            createdTilesTable.checkScrollCallbacks();
        }



        // These limits apply to whichever scroller is current, after either branch.
        scroller.setMaxScrollPortrait(2.05f);
        scroller.setMaxScrollLandscape(0.995f);
    }

    @Override
    protected void onFullyClosed(){
        // Resets focus to the profile tab and clears the remembered tab and scroller before the
        // base class finishes closing, so the next open starts from the profile tab.
        setFocusTab(tab1);
        setFocusScroller(scroller1);

        lastScroller = null;
        lastTab = null;

        super.onFullyClosed();
    }

    /**
     * Synchronized on this, as onScrollerRenderCall is, so new threads cannot be added to the
     * table while the scroller callback is drawing it.
     */
    public synchronized void onUserCreatedWallThreadsReceived(List<WallThread> threads, boolean reachedEnd) {

        SmartLog.log("profileFragment onNewWallThreads");
        // Marks the initial request as answered; reachedEnd is passed to the table unchanged.
        initialWallTilesGetPending = false;



        for (WallThread thread : threads) {
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived name: " + thread.getName());
            SmartLog.log("profileFragment onUserCreatedWallThreadsReceived img?: " + thread.getThreadFeatureImage());
        }
        createdTilesTable.onNewWallThreads(threads, reachedEnd);
        createdTilesTable.keepUpdatingUI();
        if (engine.wallManager.getThreadIndex() > 0) {
        }

        if(threads.size() < engine.netManager.getWallPageSize()) {
        }

    }



    @Override
    public void close() {
        super.close();
    }



    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta){

        // The scissor stencil flag is on only while the threads tab is current, and it is set
        // before the base render runs.
        if(scroller == scrollerTiles) {
            setScissorStencil(true);
        }
        else {
            setScissorStencil(false);
        }

        super.render(batch,delta);

        if (fullyOpen) {
            // The panel reports that it uses the stage area only while it is fully open.
            engine.fragmentManager.setUsesStageArea(true);
        }

        batch.begin();


        engine.game.assetProvider.fontMain.setColor(1,1,1,1);
        // Tabs are drawn after the base render, so they appear on top of the scroller content.
        for (Button tab : tabs) {
            tab.render(batch, delta);
            tab.renderText(batch, engine.game.assetProvider.fontMain, 0.55f,engine.game.assetProvider.fontScaleMedium * 0.8f);
        }

        batch.end();
    }

    @Override
    public void onTabOpened() {

        // Keeps the table updating when the threads tab gains focus, before the base handling
        // runs.
        if(focusTab == tabTiles) {
            createdTilesTable.keepUpdatingUI();
        }

        super.onTabOpened();
    }

    @Override
    public synchronized void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float offX, float offY, float delta) {

        if(scroller == scrollerTiles) {
            createdTilesTable.render(batch, offX,offY,delta);
        }
    }

    @Override
    public void onScrollerUpdateInput(Scroller scroller, float delta) {

    }

    @Override
    public void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float offX, float offY, float delta) {

    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean unhandled = true;

        // Every tab is checked; a press schedules the change and skips the close, expand and
        // scroll handling below for this frame.
        for (Button tab : tabs) {
            if (tab.checkInput()) {
                scheduleTabChange(tab);
                unhandled = false;
            }
        }

        if (unhandled && close.checkInputWide()) {
            close();
            unhandled = false;
        }

        if (unhandled) {

            // Expand is handled only in portrait, the only orientation where collapsed and
            // expanded bounds differ; it flips the saved setting, applies it and reopens with
            // animation to redo the layout.
            if(!engine.landscape && expand.checkInput()) {

                engine.userPrefs.toggleSetting(PrefType.PROFILE_FRAG_EXPANDED);
                setCurrentlyExpanded(engine.userPrefs.getTogglableSetting(PrefType.PROFILE_FRAG_EXPANDED));
                updateExpandGraphic();
                this.open(true);

            } else {

                // Otherwise input goes to the current scroller, and on the threads tab also to the
                // card table.
                scroller1.setScrollable(true);

                scroller.updateInput(delta);


                if(scroller == scrollerTiles) {
                    createdTilesTable.updateInput(delta);
                }

            }
        }

    }

    @Override
    public void setRequestFinished() {
        super.setRequestFinished();
        // Rebuilds the current tab once the base class marks the request finished.
        loadContents();
    }

    public void onProfileTermsAgreed() {

        // Acts only when the shown user is the same object that getSelf returns.
        if (profileFocusUser == engine.initializer.getSelf()) {
            try {
                // Expects the profile slide to be the first slide of the first pane in the current
                // scroller; an empty list or another slide type throws, and the exception is
                // logged rather than rethrown.
                Pane firstPane = scroller.getPanes().get(0);
                SlideProfile slideProfile = (SlideProfile)firstPane.getSlides().get(0);
                slideProfile.onTermsAgreed();
            } catch (Exception e) {
                SmartLog.logError("prof error",e);
            }
        }
    }

    public void reloadAvatar() {

        // Uses the same lookup as onProfileTermsAgreed but with no user check; after reloading,
        // the self user's avatar is pointed at the slide's avatar image.
        try {
            Pane firstPane = scroller.getPanes().get(0);
            SlideProfile slideProfile = (SlideProfile)firstPane.getSlides().get(0);
            slideProfile.reloadSimpleAvatar();

            engine.initializer.getSelf().avatar.getAvatarImage().setSimpleListeningAvatar(slideProfile.getAvatarImage());

        } catch (Exception e) {
            SmartLog.logError("prof error",e);
        }
    }
}

/*
 * Shows a single tab over one scroller that holds one pane of feed slides. open sizes the area
 * below the header and, on an animated open, resets the flags and slide list and asks
 * engine.netManager for the feed; loadContents then rebuilds the scroller and pane from the stored
 * slides. onNewFeedSlide adds each slide to slides and, once the pane exists, straight to the
 * pane, so slides arriving after a rebuild still appear. Every access to slides goes through
 * synchronized (slides).
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed on the feed screen, under the room header: one scrolling list of feed slides
 * (new tiles, posts, responses, likes, friendships) as the server delivers them (onNewFeedSlide).
 * A fresh open asks the server for the feed; feedGotten turns true once it answered, noTiles
 * when that answer was empty; until then a loading line shows.
 */
public class FeedFragment extends TabbedFragmentBase {

    /**
     * While false, render shows the loading line; an animated open resets it.
     */
    public boolean feedGotten;
    /**
     * Reset on an animated open and cleared again by each incoming slide.
     */
    public boolean noTiles;

    Button tab1;
    Scroller scroller1;
    Pane pane1;

    /** Slides received since the fragment opened, oldest first. */
    public final List<SlideBase> slides = new ArrayList<SlideBase>();

    public FeedFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();
        // The feed turns off the base's close control.
        closeVisible = false;

        scroller1 = new Scroller(engine);
        pane1 = new Pane(engine);

        tab1 = new Button(engine, 0, 0, 1, 1, true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(underlineColor);
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTogglable(true);
        tab1.setLabel(engine.languageManager.getLang("MENU_TOP_FEED"));

        tabs.add(tab1);
        scrollers.add(scroller1);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        // Twice engine.mindim * 0.078: with mindim 720 about 112 units are left to the header at
        // the top, and the fragment fills the rest of the screen.
        float headerHeight = engine.mindim * 0.078f * 2;
        currentBounds.set(0, 0, engine.width, engine.height - headerHeight);
        // The tab sits at the top-left of the area, 2% in, 30% of the width wide and one tabHeight
        // tall.
        tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height - tabHeight,
                currentBounds.width * 0.3f, tabHeight, false);
        setInputBounds();

        // Only an animated open is fresh; a non-animated open keeps the slides and flags, fetches
        // nothing and just rebuilds the view.
        if (animate) {
            // a fresh open waits for a fresh feed
            feedGotten = false;
            noTiles = false;
            synchronized (slides) {
                slides.clear();
            }
            engine.netManager.getFeed();
        }
        scheduleTabChange(tab1);
        loadContents();
    }

    @Override
    public void loadContents() {
        // Guard for calls made before init has created scroller1.
        if (scroller1 == null) {
            return;
        }
        scroller1.clear();
        // The scroller covers the area under the tab, hence the height minus tabHeight.
        scroller1.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
        // A blank, untitled pane becomes the only pane and is refilled from slides in arrival
        // order.
        scroller1.initBlankPane(pane1, "", null);
        scroller1.addPane(pane1);
        pane1.setBackgroundVisibility(false);
        synchronized (slides) {
            for (SlideBase s : slides) {
                pane1.addSlide(s);
            }
        }
        scroller1.updateUi();
    }

    /** A feed slide from the server: appended to the list. */
    public void onNewFeedSlide(SlideBase slide) {
        // A null slide is dropped without touching the list or the flags.
        if (slide == null) {
            return;
        }
        SmartLog.log("FeedFragment onNewFeedSlide");
        synchronized (slides) {
            slides.add(slide);
        }
        noTiles = false;
        // Before init pane1 is null; the slide is still kept in slides and appears when
        // loadContents runs. Otherwise it goes into the live pane and the scroller schedules a UI
        // update.
        if (pane1 != null) {
            pane1.addSlide(slide);
            scroller1.scheduleUiUpdate();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if (fullyOpen) {
            engine.fragmentManager.setUsesStageArea(true);
        }
        batch.begin();
        tab1.renderWithAlpha(batch, delta, alpha);
        tab1.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
        String status = null;
        if (!feedGotten) {
            status = engine.languageManager.getLang("GENERAL_LOADING");
        }
        // When status is null nothing extra is drawn; otherwise the text is centred across the
        // area at 60% of its height, at 70% of the fragment alpha.
        if (status != null) {
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 0.7f * alpha);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
            engine.game.assetProvider.fontMain.draw(batch, status, currentBounds.x, currentBounds.y + currentBounds.height * 0.6f,
                    currentBounds.width, Align.center, true);
            // fontMain is shared through the asset provider, so its colour goes back to white
            // after the faded text.
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        }
        // The batch tint is reset before end so later drawing starts untinted.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Input goes to the base's scroller field, not to scroller1, and is skipped when that
        // field is null.
        if (scroller != null) {
            scroller.updateInput(delta);
        }
    }
}

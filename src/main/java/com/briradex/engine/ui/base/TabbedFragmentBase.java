package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with a row of tabs along its top edge, each paired with the scroller at the same
 * index in scrollers. scheduleTabChange focuses a tab and its scroller at once; on the next frame
 * the new scroller's contents are loaded (loadContents) and onTabOpened() runs, and the scroller
 * fades and slides in over tabTime. Also holds the close button, and an expand button for
 * fragments that can grow to full screen (setExpandable).
 */
public class TabbedFragmentBase extends FragmentBase {

    public List<Button> tabs;
    public List<Scroller> scrollers;

    /** The focused scroller (paired with focusTab). */
    public Scroller scroller;
    public Button focusTab;
    public Scroller lastScroller;
    public Button lastTab;

    public Button close;
    public Button expand;

    public float tabHeight;
    public float closeHeight;
    /** Seconds the tab switch animation takes. */
    public float tabTime;
    float tabAge;
    boolean tabChangePending;

    public Color underlineColor;
    /** Colour of the tab strip; its alpha fades the strip. */
    public Color navColor;
    public Color backgroundColor;
    public boolean closeVisible;

    boolean expandable;
    boolean currentlyExpanded;

    public TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        tabs = new ArrayList<Button>();
        scrollers = new ArrayList<Scroller>();
        tabTime = 0.25f;
        tabAge = 0;
        underlineColor = new Color(Color.valueOf("09f1cd"));
        navColor = new Color(0.2f, 0.2f, 0.2f, 1);
        backgroundColor = new Color(0.1f, 0.1f, 0.1f, 1);
        closeVisible = true;
    }

    @Override
    public void init() {
        super.init();
        // init() may run again, so the old tabs, scrollers and focus are dropped. Subclasses add
        // fresh ones after super.init().
        tabs.clear();
        scrollers.clear();
        scroller = null;
        focusTab = null;
        lastScroller = null;
        lastTab = null;

        sizeTabs();

        // The 1x1 bounds are a placeholder until the fragment lays the button out.
        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setWord("Close");
        close.setColor(new Color(0.3f, 0.3f, 0.3f, 1));
        close.setColorDepressed(new Color(0.15f, 0.15f, 0.15f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        expand = new Button(engine, 0, 0, 1, 1, true);
        expand.setTexture(engine.game.assetProvider.slideArrowDown);
        expand.setWord("Resize");
        expand.setColor(new Color(0.3f, 0.3f, 0.3f, 1));
        expand.setColorDepressed(new Color(0.15f, 0.15f, 0.15f, 1));
        expand.setWobbleReact(true);
        expand.setSound(engine.game.assetProvider.buttonSound);
    }

    /** Sizes the tab strip and the close button from the screen. */
    public void sizeTabs() {
        // With mindim 1080 the tab strip is 97.2 high and the close button 58.3.
        tabHeight = engine.mindim * 0.09f;
        closeHeight = tabHeight * 0.6f;
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // Sizes follow the current mindim each time the fragment opens.
        sizeTabs();
        // With no focus yet, the first tab and scroller are used. Empty lists leave both null.
        if (scroller == null && scrollers.size() > 0) {
            scroller = scrollers.get(0);
        }
        if (focusTab == null && tabs.size() > 0) {
            focusTab = tabs.get(0);
        }
        updateTabToggles();
    }

    /**
     * Focuses the given tab and its scroller. Its contents are loaded on the next frame, then
     * onTabOpened() runs. Choosing the tab already focused does nothing.
     */
    public void scheduleTabChange(Button tab) {
        if (tab == null) {
            return;
        }
        // The scroller check lets a focused tab with no scroller still schedule a change.
        if (tab == focusTab && scroller != null) {
            updateTabToggles();
            return;
        }
        // The previous tab is kept so render can pick the side the new scroller slides in from.
        lastTab = focusTab;
        lastScroller = scroller;
        setFocusTab(tab);
        int index = tabs.indexOf(tab);
        // A tab with no scroller at its index keeps the current scroller focused.
        if (index >= 0 && index < scrollers.size()) {
            setFocusScroller(scrollers.get(index));
        }
        // Restarts the fade. Loading waits for render, so several changes in one frame load only
        // once.
        tabAge = 0;
        tabChangePending = true;
    }

    public void setFocusTab(Button tab) {
        focusTab = tab;
        updateTabToggles();
    }

    public void setFocusScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    public Scroller getScroller() {
        return scroller;
    }

    private void updateTabToggles() {
        for (Button b : tabs) {
            b.setToggled(b == focusTab);
        }
    }

    /** Runs after a tab change has loaded the new tab's contents. */
    public void onTabOpened() {
        if (scroller != null) {
            scroller.updateUi();
        }
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setCurrentlyExpanded(boolean currentlyExpanded) {
        this.currentlyExpanded = currentlyExpanded;
    }

    public boolean isCurrentlyExpanded() {
        return currentlyExpanded;
    }

    /** The expand arrow points down when expanded (tap to shrink) and up otherwise. */
    public void updateExpandGraphic() {
        if (expand != null) {
            expand.setFlipY(!currentlyExpanded);
        }
    }

    @Override
    protected void onFullyClosed() {
        super.onFullyClosed();
        // A change still pending when the fragment closes is dropped, so nothing loads for a
        // closed fragment.
        tabChangePending = false;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        // The load waits until the fragment is initialized and stays pending until then.
        if (tabChangePending && initialized) {
            tabChangePending = false;
            loadContents();
            onTabOpened();
        }

        float tabAlpha = 1;
        // tabAlpha ramps from 0 to 1: with tabTime 0.25, it is 0.4 after 0.1 s. A tabTime of 0
        // shows the tab at once.
        if (tabAge < tabTime) {
            tabAge += delta;
            tabAlpha = tabTime > 0 ? Math.min(1, tabAge / tabTime) : 1;
        }

        float a = alpha;

        // panel and tab strip
        batch.begin();
        batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * a);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y + slideOffset,
                currentBounds.width, currentBounds.height);
        batch.end();

        if (scroller != null) {
            // the new tab's scroller slides in from the side it was chosen from
            float dir = 1;
            // Moving to a tab left of the previous one slides the scroller the other way.
            if (lastTab != null && focusTab != null && tabs.indexOf(lastTab) > tabs.indexOf(focusTab)) {
                dir = -1;
            }
            // up to a twentieth of the screen width
            float lag = (1 - tabAlpha) * (1 - tabAlpha) * 0.1f * dir;
            // The clip keeps the sliding scroller inside the panel.
            beginScissor(batch, currentBounds);
            scroller.render(batch, delta, lag, a * tabAlpha);
            endScissor(batch);
        }

        // The tab strip is drawn after the scroller so content scrolls under it. The shadow is a
        // 0.03-mindim band just below the strip.
        batch.begin();
        batch.setColor(0, 0, 0, 0.5f * a * navColor.a);
        batch.draw(engine.game.assetProvider.tabbedFragShadow, currentBounds.x,
                currentBounds.y + currentBounds.height - tabHeight - engine.mindim * 0.03f + slideOffset,
                currentBounds.width, engine.mindim * 0.03f);
        batch.setColor(navColor.r, navColor.g, navColor.b, navColor.a * a);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x,
                currentBounds.y + currentBounds.height - tabHeight + slideOffset, currentBounds.width, tabHeight);
        batch.setColor(1, 1, 1, 1);
        if (closeVisible && close != null) {
            close.renderWithAlpha(batch, delta, a * navColor.a);
        }
        // The expand button shows only in portrait.
        if (expandable && !engine.landscape && expand != null) {
            expand.renderWithAlpha(batch, delta, a * navColor.a);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

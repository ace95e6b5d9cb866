package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.slides.SlideProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling area (drawBounds) holding panes stacked from its top edge. A drag inside
 * it scrolls the contents, and a release keeps them moving with the drag's speed, slowing down
 * (fling). The scroll stays between the top and the end of the contents (or the cap set with
 * setMaxScrollPortrait/Landscape, in scroller heights). An optional ScrollerListener draws inside
 * the scroller's frame (see ScrollerListener).
 */
public class Scroller {

    EngineController engine;
    public Rectangle drawBounds;

    List<Pane> panes;
    ScrollerListener renderListener;

    /** How far the contents are scrolled up, in pixels (0 = top). */
    public float scrollY;
    float velocity;
    float contentHeight;
    float maxScrollPortrait;
    float maxScrollLandscape;
    boolean scrollable;
    boolean uiUpdateScheduled;

    boolean touching;
    boolean dragging;
    float touchStartY;
    float lastTouchY;
    float lastLag;
    float lastAlpha;

    public Scroller(EngineController engine) {
        this.engine = engine;
        drawBounds = new Rectangle(0, 0, 1, 1);
        panes = new ArrayList<Pane>();
        scrollable = true;
        // -1 means no cap; getMaxScroll applies a cap only when it is zero or more.
        maxScrollPortrait = -1;
        maxScrollLandscape = -1;
        lastAlpha = 1;
    }

    /** Sets the scroller's area and scrolls back to the top. */
    public void init(float x, float y, float width, float height) {
        drawBounds.set(x, y, width, height);
        scrollY = 0;
        velocity = 0;
        uiUpdateScheduled = true;
    }

    public void setRenderListener(ScrollerListener listener) {
        this.renderListener = listener;
    }

    public void clear() {
        panes.clear();
        scrollY = 0;
        velocity = 0;
        uiUpdateScheduled = true;
    }

    public void addPane(Pane pane) {
        pane.parentScroller = this;
        panes.add(pane);
        uiUpdateScheduled = true;
    }

    public List<Pane> getPanes() {
        return panes;
    }

    /** Readies an empty pane (title and icon are kept for the pane's header). */
    public void initBlankPane(Pane pane, String title, TextureRegion icon) {
        pane.init(this, title);
    }

    /** Readies a pane holding the profile slide of the given user. */
    public void initProfilePane(Pane pane, UserCG user) {
        pane.init(this, user == null ? "" : user.username);
        SlideProfile slide = new SlideProfile(engine);
        slide.init(user, drawBounds.x, drawBounds.y + drawBounds.height, drawBounds.width, pane);
        pane.addSlide(slide);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setMaxScrollPortrait(float f) {
        maxScrollPortrait = f;
    }

    public void setMaxScrollLandscape(float f) {
        maxScrollLandscape = f;
    }

    public void scheduleUiUpdate() {
        uiUpdateScheduled = true;
    }

    float getMaxScroll() {
        // Contents shorter than the scroller give 0, so they cannot scroll.
        float max = Math.max(0, contentHeight - drawBounds.height);
        float cap = engine.landscape ? maxScrollLandscape : maxScrollPortrait;
        if (cap >= 0) {
            // The cap is in scroller heights, e.g. cap 2 on a 500 px scroller allows at most 1000
            // px.
            max = Math.min(max, cap * drawBounds.height);
        }
        return max;
    }

    /** Lays the panes out for the current scroll. */
    public void updateUi() {
        // Reuses the last render's lag and alpha, so a relayout from outside keeps the current
        // sideways shift.
        layout(lastLag, lastAlpha);
    }

    void layout(float lag, float alpha) {
        uiUpdateScheduled = false;
        // Scrolling by scrollY lifts the first pane's top that far above the scroller's top edge.
        float top = drawBounds.y + drawBounds.height + scrollY;
        float total = 0;
        // lag 1 shifts the panes by half the screen width.
        float offsetX = engine.width * lag * 0.5f;
        for (Pane pane : panes) {
            float h = pane.updateUi(drawBounds.x + offsetX, top - total, drawBounds.width, alpha);
            total += h;
        }
        contentHeight = total;
    }

    public void updateInput(float delta) {
        float x = Gdx.input.getX();
        // Input y counts from the top; flipped to the drawing's bottom-up axis.
        float y = engine.height - Gdx.input.getY();

        if (Gdx.input.isTouched()) {
            if (Gdx.input.justTouched()) {
                // Only a press that starts inside the scroller can scroll it; one starting outside
                // is ignored until release.
                touching = drawBounds.contains(x, y);
                dragging = false;
                touchStartY = y;
                lastTouchY = y;
                if (touching) {
                    // A press inside stops a running fling.
                    velocity = 0;
                }
            } else if (touching && scrollable) {
                float dy = y - lastTouchY;
                // A drag starts once the finger moves 3% of the smaller screen side; from then on
                // slide input is cancelled so the press does not also act as a tap.
                if (!dragging && Math.abs(y - touchStartY) > engine.mindim * 0.03f) {
                    dragging = true;
                    for (Pane pane : panes) {
                        pane.cancelInput();
                    }
                }
                if (dragging) {
                    scrollY += dy;
                    // With a zero delta the speed is left as it was, avoiding a division by zero.
                    if (delta > 0) {
                        // smoothed drag speed, kept for the fling
                        velocity = velocity * 0.5f + (dy / delta) * 0.5f;
                    }
                    uiUpdateScheduled = true;
                }
                lastTouchY = y;
            }
        } else {
            if (touching && dragging) {
                dragging = false;
            }
            touching = false;
            if (velocity != 0 && scrollable) {
                scrollY += velocity * delta;
                // Speed loses delta times 4 of itself, e.g. 25% at delta 1/16 s, and drops to 0
                // rather than reversing on long frames.
                velocity *= Math.max(0, 1 - delta * 4f);
                // The fling stops below 5% of the smaller screen side per second.
                if (Math.abs(velocity) < engine.mindim * 0.05f) {
                    velocity = 0;
                }
                uiUpdateScheduled = true;
            }
        }

        float max = getMaxScroll();
        // Clamped after both drag and fling; reaching either end also stops the fling.
        if (scrollY < 0) {
            scrollY = 0;
            velocity = 0;
        } else if (scrollY > max) {
            scrollY = max;
            velocity = 0;
        }

        // Slides get no input while a drag is under way.
        if (!dragging) {
            for (Pane pane : panes) {
                pane.updateInput();
            }
        }

        if (renderListener != null) {
            renderListener.onScrollerUpdateInput(this, delta);
        }
    }

    /**
     * Draws the panes with the given alpha, shifted sideways by lag (a fraction of half the screen
     * width, as cards take it). Begins and ends the batch.
     */
    public void render(SpriteBatch batch, float delta, float lag, float alpha) {
        // Relayout only when scheduled or when lag or alpha changed since the last frame.
        if (uiUpdateScheduled || lag != lastLag || alpha != lastAlpha) {
            layout(lag, alpha);
        }
        lastLag = lag;
        lastAlpha = alpha;

        // The listener calls run between this begin and end, so they must not begin or end the
        // batch themselves.
        batch.begin();
        if (renderListener != null) {
            renderListener.onScrollerPreRenderCall(this, batch, delta, lag, alpha);
        }
        for (Pane pane : panes) {
            pane.render(batch, delta, alpha);
        }
        if (renderListener != null) {
            renderListener.onScrollerRenderCall(this, batch, delta, lag, alpha);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

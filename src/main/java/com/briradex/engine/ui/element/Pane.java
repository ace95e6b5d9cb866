package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of slides inside a Scroller. updateUi lays the slides out downward from a top
 * edge (after paddingYTop) and sets drawBounds to the area they take; render draws the optional
 * background and then the slides.
 */
public class Pane {

    EngineController engine;
    public Scroller parentScroller;
    public Rectangle drawBounds;
    public String title;

    List<SlideBase> slides;
    boolean backgroundVisible;
    Color backgroundColor;
    float paddingYTop;

    public Pane(EngineController engine) {
        this.engine = engine;
        drawBounds = new Rectangle(0, 0, 1, 1);
        slides = new ArrayList<SlideBase>();
        backgroundVisible = true;
        backgroundColor = new Color(0.15f, 0.15f, 0.15f, 1);
        title = "";
    }

    /** Empties the pane and attaches it to the scroller, taking the scroller's area. */
    public void init(Scroller scroller, String title) {
        this.parentScroller = scroller;
        // A null title becomes empty, so title is never null.
        this.title = title == null ? "" : title;
        slides.clear();
        // Until updateUi runs, the pane covers the whole scroller.
        drawBounds.set(scroller.drawBounds);
        paddingYTop = 0;
    }

    public void addSlide(SlideBase slide) {
        slide.setParentPane(this);
        slides.add(slide);
        if (parentScroller != null) {
            // Layout is not done here; the scroller relays out on its next render.
            parentScroller.scheduleUiUpdate();
        }
    }

    public List<SlideBase> getSlides() {
        return slides;
    }

    public void clear() {
        slides.clear();
    }

    public void setPaddingYTop(float paddingYTop) {
        this.paddingYTop = paddingYTop;
        if (parentScroller != null) {
            parentScroller.scheduleUiUpdate();
        }
    }

    public void setBackgroundVisibility(boolean visible) {
        backgroundVisible = visible;
    }

    public void setBackgroundColor(Color color) {
        // Copied, so later changes to the caller's color do not reach the pane.
        backgroundColor = new Color(color);
    }

    /**
     * Lays the slides out below top and returns the pane's height. A pane without slides keeps
     * at least its padding.
     */
    public float updateUi(float x, float top, float width, float alpha) {
        // y is each slide's top edge and moves down by that slide's height.
        float y = top - paddingYTop;
        for (SlideBase slide : slides) {
            slide.updateUi(x, y, width, alpha);
            y -= slide.getHeight();
        }
        // Height counts the padding plus slide heights, e.g. padding 20 and slides of 100 and 80
        // give 200, with drawBounds.y at top - 200.
        float height = top - y;
        drawBounds.set(x, y, width, height);
        return height;
    }

    public void updateInput() {
        for (SlideBase slide : slides) {
            slide.updateInput();
        }
    }

    public void cancelInput() {
        for (SlideBase slide : slides) {
            slide.cancelInput();
        }
    }

    /** Draws with the batch begun. */
    public void render(SpriteBatch batch, float delta, float alpha) {
        if (backgroundVisible) {
            // The pane's alpha multiplies the colour's own alpha, e.g. a 0.5 background at alpha
            // 0.5 draws at 0.25.
            batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * alpha);
            batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            batch.setColor(1, 1, 1, 1);
        }
        for (SlideBase slide : slides) {
            // slides entirely outside the scroller are skipped
            if (parentScroller != null && (slide.marginBounds.y > parentScroller.drawBounds.y + parentScroller.drawBounds.height
                    || slide.marginBounds.y + slide.marginBounds.height < parentScroller.drawBounds.y)) {
                continue;
            }
            slide.render(batch, delta);
        }
    }
}

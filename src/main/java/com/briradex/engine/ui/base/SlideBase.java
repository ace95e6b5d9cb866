package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry stacked in a Pane of a Scroller (a profile, a user row, a wall post...). The pane
 * lays it out with updateUi(originX, originY, width, alpha): originY is the slide's top edge and
 * the slide grows downward, setting marginBounds (its full area) and drawBounds (marginBounds
 * less marginX/marginY). render(batch, delta) is called with the batch begun; modAlpha is the
 * fade it should draw with.
 */
public class SlideBase {

    public EngineController engine;
    public Pane parentPane;

    public String title;

    public Rectangle drawBounds;
    public Rectangle marginBounds;
    public Rectangle fullBounds;
    public float marginX;
    public float marginY;
    public float modAlpha;

    public boolean isOpen;
    public boolean opening;
    public boolean closing;
    public float openAge;
    public float wobbleIntensity;
    public boolean depressed;

    public List<Button> buttons;

    public SlideBase(EngineController engine) {
        this.engine = engine;
        // Bounds start at 1x1, so getHeight() returns 1 until a subclass sets marginBounds.height.
        drawBounds = new Rectangle(0, 0, 1, 1);
        marginBounds = new Rectangle(0, 0, 1, 1);
        fullBounds = new Rectangle(0, 0, 1, 1);
        buttons = new ArrayList<Button>();
        modAlpha = 1;
    }

    public void setParentPane(Pane parentPane) {
        this.parentPane = parentPane;
    }

    /** Full height the slide takes in its pane. */
    public float getHeight() {
        return marginBounds.height;
    }

    /**
     * Lays the slide out below originY (its top edge). The base keeps its current height and
     * applies the margins.
     */
    public void updateUi(float originX, float originY, float width, float alpha) {
        modAlpha = alpha;
        // The current height is kept. The slide hangs below originY because y grows upward:
        // originY 500 with height 120 puts marginBounds.y at 380.
        float height = marginBounds.height;
        marginBounds.set(originX, originY - height, width, height);
        // Inset by the margin on every side: width 300 with marginX 10 gives a drawBounds 280
        // wide, starting 10 in.
        drawBounds.set(marginBounds.x + marginX, marginBounds.y + marginY, width - marginX * 2,
                height - marginY * 2);
        fullBounds.set(marginBounds);
    }

    public void open() {
        isOpen = true;
        opening = false;
        closing = false;
    }

    public void close() {
        isOpen = false;
        opening = false;
        closing = false;
    }

    /** Called when the slide as a whole was tapped. */
    public void onOpenClicked() {
    }

    /**
     * Base input: a tap that starts and ends on the slide, with no button of the slide taking it,
     * counts as opening it (onOpenClicked).
     */
    public void updateInput() {
        float x = Gdx.input.getX();
        // Touch y counts down from the top of the screen and drawing y counts up, so it is
        // flipped.
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.justTouched()) {
            // A press is only taken on the frame the touch goes down, so a finger that slides onto
            // the slide never opens it.
            depressed = drawBounds.contains(x, y);
        } else if (!Gdx.input.isTouched() && depressed) {
            // On release the press ends whether or not it lands inside; only a release inside
            // drawBounds opens the slide.
            depressed = false;
            if (drawBounds.contains(x, y)) {
                onOpenClicked();
            }
        }
    }

    /** Stops a press in progress (e.g. when the pane starts scrolling). */
    public void cancelInput() {
        depressed = false;
    }

    public void render(SpriteBatch batch, float delta) {
    }
}

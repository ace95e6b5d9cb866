package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The home stage: the area (bounds, set by the home screen) where the room's avatars stand. A tap
 * on it sends the player's avatar there; touchEffect shows a ring spreading from the tapped point.
 */
public class GameStage {

    EngineController engine;
    Rectangle bounds;
    List<TouchRing> rings;

    /** A ring that grows and fades out where the stage was tapped. */
    class TouchRing {
        float pctX, pctY, age;
    }

    static final float RING_TIME = 0.6f;

    public GameStage(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 1, 1);
        rings = new ArrayList<TouchRing>();
    }

    public void init() {
        rings.clear();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /** Side of an avatar standing on the stage. */
    public float getAvSize() {
        // 22% of the stage's shorter side, e.g. a 1000x600 stage gives avatars 132 px.
        return Math.min(bounds.width, bounds.height) * 0.22f;
    }

    /** Starts a ring at the tapped stage point (fractions of the stage). */
    public void touchEffect(float pctX, float pctY) {
        TouchRing ring = new TouchRing();
        ring.pctX = pctX;
        ring.pctY = pctY;
        rings.add(ring);
    }

    /** Advances and draws the stage effects (batch begun). */
    public void renderEffects(SpriteBatch batch, float delta) {
        Iterator<TouchRing> it = rings.iterator();
        while (it.hasNext()) {
            TouchRing ring = it.next();
            ring.age += delta;
            // A ring lives RING_TIME (0.6 s); removal goes through the iterator so the list can
            // shrink mid-loop.
            if (ring.age >= RING_TIME) {
                it.remove();
                continue;
            }
            float t = ring.age / RING_TIME;
            // Width grows from 0.3 to 1.2 avatar sizes, e.g. 0.75 at t = 0.5.
            float size = getAvSize() * (0.3f + t * 0.9f);
            float x = bounds.x + bounds.width * ring.pctX;
            float y = bounds.y + bounds.height * ring.pctY;
            // Alpha falls from 0.8 to 0 over the ring's life.
            batch.setColor(1, 1, 1, (1 - t) * 0.8f);
            // Drawn half as tall as wide and centred on the tapped point, a flat ellipse on the
            // floor.
            batch.draw(engine.game.assetProvider.ring, x - size * 0.5f, y - size * 0.25f, size, size * 0.5f);
        }
        // Resets the tint so later draws are not faded.
        batch.setColor(1, 1, 1, 1);
    }
}

package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

/**
 * A user's avatar: the user's AvatarImage (the mystery avatar until one is set), its place on the
 * home stage in stage fractions (0..1 across and up) walking toward a target, and tap detection
 * on where it was last drawn.
 */
public class Avatar {

    EngineController engine;
    public UserCG user;
    AvatarImage avatarImage;

    /** Where the avatar was last drawn. */
    public Rectangle bounds;
    /** Position on the stage, as fractions of its width and height. */
    public float pctX, pctY;
    public float targetPctX, targetPctY;
    boolean placed;
    /** Stage fractions walked per second. */
    public float speed;

    boolean touchDownInside;
    /**
     * Starting at -2 makes the first check count as a gap, so no press carries over.
     */
    long lastCheckFrame = -2;
    boolean drawnRecently;

    public Avatar(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 0, 0);
        speed = 0.6f;
    }

    public void init(UserCG user) {
        this.user = user;
        // A new user makes the next moveTo jump straight to its point.
        placed = false;
    }

    public void setImage(AvatarImage image) {
        this.avatarImage = image;
    }

    public AvatarImage getAvatarImage() {
        return avatarImage;
    }

    /** Puts the avatar at a stage position at once. */
    public void setStagePosition(float pctX, float pctY) {
        this.pctX = pctX;
        this.pctY = pctY;
        targetPctX = pctX;
        targetPctY = pctY;
        placed = true;
    }

    /** Makes the avatar walk to a stage position (the first one places it). */
    public void moveTo(float pctX, float pctY) {
        if (!placed) {
            // The first target places the avatar at once, so it does not walk in from (0, 0).
            setStagePosition(pctX, pctY);
            return;
        }
        targetPctX = pctX;
        targetPctY = pctY;
    }

    public boolean isPlaced() {
        return placed;
    }

    /** Walks toward the target. */
    public void update(float delta) {
        float dx = targetPctX - pctX;
        float dy = targetPctY - pctY;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float step = speed * delta;
        // Snapping when the step would reach the target stops overshoot. dist 0 skips the divide.
        // At speed 0.6 and 60 fps a step is 0.01.
        if (dist <= step || dist == 0) {
            pctX = targetPctX;
            pctY = targetPctY;
        } else {
            pctX += dx / dist * step;
            pctY += dy / dist * step;
        }
    }

    /** Draws the avatar on the home stage at its position, its feet at the point. */
    public void renderOnStage(SpriteBatch batch, float delta, boolean isSelf) {
        update(delta);
        float size = engine.game.getDefaultAvatarWidth();
        float x = engine.game.getXStageTransformed(pctX);
        float y = engine.game.getYStageTransformed(pctY);
        // Centred across x and standing on y.
        bounds.set(x - size * 0.5f, y, size, size);
        drawnRecently = true;
        if (avatarImage != null && user != null) {
            avatarImage.renderOnRoomStage(batch, delta, bounds, isSelf, user, engine);
        } else {
            batch.draw(engine.game.assetProvider.mysteryAvatar, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /** Draws the avatar as a square of the given size, lower-left corner at (x, y). */
    public void render(SpriteBatch batch, float delta, float x, float y, float size) {
        bounds.set(x, y, size, size);
        drawnRecently = true;
        if (avatarImage != null) {
            avatarImage.render(batch, delta, bounds, false);
        } else {
            batch.draw(engine.game.assetProvider.mysteryAvatar, x, y, size, size);
        }
    }

    /** As render, with the VIP aura when the user has one. */
    public void renderWithAura(SpriteBatch batch, float delta, float x, float y, float size) {
        bounds.set(x, y, size, size);
        drawnRecently = true;
        if (avatarImage != null && user != null) {
            avatarImage.renderWithAura(batch, delta, bounds, user, engine);
        } else {
            batch.draw(engine.game.assetProvider.mysteryAvatar, x, y, size, size);
        }
    }

    /** True once per tap (down and up) on where the avatar was last drawn. */
    public boolean checkInput() {
        // Returns false until the avatar has been drawn with some width.
        if (!drawnRecently || bounds.width <= 0) {
            return false;
        }
        long frame = Gdx.graphics.getFrameId();
        // A gap of more than one frame since the last check drops the press, so a touch that began
        // while the avatar was not checked is never a tap.
        if (frame > lastCheckFrame + 1) {
            touchDownInside = false;
        }
        lastCheckFrame = frame;
        float x = Gdx.input.getX();
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.isTouched()) {
            // Only the frame the touch goes down decides whether the press started inside.
            if (Gdx.input.justTouched()) {
                touchDownInside = bounds.contains(x, y);
            }
            return false;
        }
        // A tap needs the touch both to start and to end inside bounds.
        if (touchDownInside) {
            touchDownInside = false;
            return bounds.contains(x, y);
        }
        return false;
    }
}

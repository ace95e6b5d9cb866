package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.Button;

/**
 * Base of every fragment: a panel drawn over the current screen inside currentBounds. The
 * fragment manager calls init() once (open() does it when needed), then open(animate), and every
 * frame updateInput(delta) and render(batch, delta). open and close fade the fragment in and out
 * over openTime (alpha 0..1, with a small vertical slide); once a close has finished,
 * onFullyClosed() runs and the fragment counts as closed (isClosed()).
 */
public class FragmentBase {

    public EngineController engine;
    public EngineController.FragmentStateType fragmentStateType;

    /** Set by init(); onUserResetsLang re-inits only initialized fragments. */
    public boolean initialized;
    /** True while the open animation runs. */
    public boolean opening;
    /** True once the open animation has finished, until close(). */
    public boolean fullyOpen;
    /** True while the close animation runs. */
    public boolean closing;
    /** True until the first open has been laid out; subclasses clear it. */
    public boolean firstOpen;
    /** Fragments of the main stack cover the screen and are counted by FragmentManager.isMainStackOpen. */
    public boolean isInMainStack;

    /** Where the fragment is laid out; subclasses set it in open(). */
    public Rectangle currentBounds;
    /** Area whose taps belong to this fragment (setInputBounds copies currentBounds). */
    public Rectangle inputBounds;

    /** Open/close progress, 0 closed .. 1 open. */
    public float alpha;
    public float openAge;
    public float openTime;
    /** Vertical offset of the open/close slide, in pixels. */
    public float slideOffset;
    /** When set, render() clips drawing to currentBounds (glScissor) while the subclass draws its content. */
    protected boolean scissorStencil;

    boolean animateOpen;

    public FragmentBase(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        this.engine = engine;
        this.fragmentStateType = fragmentStateType;
        currentBounds = new Rectangle(0, 0, 1, 1);
        inputBounds = new Rectangle(0, 0, 0, 0);
        // Open and close each last 0.22 s; alpha moves by delta / 0.22 per frame.
        openTime = 0.22f;
        firstOpen = true;
    }

    public Rectangle getCurrentBounds() {
        return currentBounds;
    }

    /** Builds the fragment's elements; may run again on a language change. */
    public void init() {
        initialized = true;
    }

    /** Called before the fragment is shown or its screen opens. */
    public void preload() {
    }

    /** Reloads what the fragment shows. */
    public void loadContents() {
    }

    /**
     * Starts showing the fragment. With animate the fragment fades and slides in over openTime,
     * otherwise it is open at once. Subclasses lay out currentBounds after calling this.
     */
    public void open(boolean animate) {
        if (!initialized) {
            init();
        }
        SmartLog.log("Fragment open: " + fragmentStateType + " animate: " + animate);
        animateOpen = animate;
        closing = false;
        // Animate only when not already fully open; reopening an open fragment just snaps alpha to
        // 1.
        if (animate && !fullyOpen) {
            opening = true;
            fullyOpen = false;
            // reopening halfway through a close continues from the current alpha
            openAge = alpha * openTime;
        } else {
            opening = false;
            fullyOpen = true;
            openAge = openTime;
            // Without animation the fragment is fully open at once, even halfway through a close.
            alpha = 1;
        }
        updateSlide();
    }

    /** Starts the close animation; onFullyClosed runs when it ends. */
    public void close() {
        // A closing or closed fragment ignores close(), so onFullyClosed runs once per close.
        if (!opening && !fullyOpen) {
            return;
        }
        SmartLog.log("Fragment close: " + fragmentStateType);
        opening = false;
        fullyOpen = false;
        closing = true;
        // Starts from the current alpha, so closing mid-open fades out from there; e.g. alpha 0.5
        // with openTime 0.22 gives openAge 0.11.
        openAge = alpha * openTime;
    }

    /** Closes at once, without animation. */
    public void closeInstant() {
        // Does nothing on a closed fragment, so onFullyClosed is not run twice.
        if (opening || fullyOpen || closing) {
            opening = false;
            fullyOpen = false;
            closing = true;
            // openAge 0 and delta 0 make updateClose finish at once and call onFullyClosed.
            openAge = 0;
            updateClose(0);
        }
    }

    /** Advances the open animation. */
    public void updateOpen(float delta) {
        openAge += delta;
        if (openAge >= openTime) {
            openAge = openTime;
            opening = false;
            fullyOpen = true;
        }
        // An openTime of 0 or less counts as fully open (alpha 1) instead of dividing by zero.
        alpha = openTime > 0 ? openAge / openTime : 1;
        updateSlide();
    }

    /** Advances the close animation and ends it with onFullyClosed(). */
    public void updateClose(float delta) {
        openAge -= delta;
        if (openAge <= 0) {
            openAge = 0;
            alpha = 0;
            closing = false;
            updateSlide();
            // State is set to closed before onFullyClosed, so overrides see isClosed() as true.
            onFullyClosed();
            return;
        }
        alpha = openTime > 0 ? openAge / openTime : 0;
        updateSlide();
    }

    private void updateSlide() {
        // eases in: the fragment starts 4% of mindim lower and settles at its place
        float inv = 1 - alpha;
        // e.g. mindim 1000: alpha 0 gives -40 px, alpha 0.5 gives -10 px, alpha 1 gives 0.
        slideOffset = -engine.mindim * 0.04f * inv * inv;
    }

    /** Runs once when a close animation has finished. */
    protected void onFullyClosed() {
        SmartLog.log("Fragment fully closed: " + fragmentStateType);
    }

    /** True while the fragment is visible (opening, open or closing). */
    public boolean isOpen() {
        return opening || fullyOpen || closing;
    }

    /** True when the fragment is neither shown nor animating. */
    public boolean isClosed() {
        return !opening && !fullyOpen && !closing;
    }

    /** Back key: closes the fragment. Returns true when the press was used. */
    public boolean onBackPressed() {
        close();
        return true;
    }

    /** Called when a request the fragment waited on has finished. */
    public void setRequestFinished() {
    }

    /** Input bounds follow currentBounds. */
    public void setInputBounds() {
        inputBounds.set(currentBounds);
    }

    /** True when the screen point (y up) falls within this fragment's input area. */
    public boolean containsInput(float x, float y) {
        // An inputBounds of zero width or height falls back to currentBounds.
        Rectangle r = inputBounds.width > 0 && inputBounds.height > 0 ? inputBounds : currentBounds;
        return r.contains(x, y);
    }

    public void setScissorStencil(boolean scissorStencil) {
        this.scissorStencil = scissorStencil;
    }

    /**
     * Base input: a touch inside the fragment binds the input to the fragments for this frame,
     * so the screen behind does not react to it.
     */
    public void updateInput(float delta) {
        // Closing fragments no longer claim touches.
        if (!opening && !fullyOpen) {
            return;
        }
        if (Gdx.input.isTouched() || Gdx.input.justTouched()) {
            float x = Gdx.input.getX();
            // libGDX reports y downward from the top; flip it to y up like the bounds.
            float y = engine.height - Gdx.input.getY();
            if (containsInput(x, y)) {
                engine.inputBound = true;
            }
        }
    }

    /**
     * Advances the open/close animation. Called outside batch.begin()/end(); subclasses draw
     * their content after it.
     */
    public void render(SpriteBatch batch, float delta) {
        if (opening) {
            updateOpen(delta);
        } else if (closing) {
            updateClose(delta);
        }
    }

    /** Turns on GL scissor clipping to the given rectangle when scissorStencil is set. */
    protected void beginScissor(SpriteBatch batch, Rectangle r) {
        if (scissorStencil) {
            // Flush first so sprites batched earlier are not clipped by the new scissor.
            batch.flush();
            Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST);
            // glScissor takes whole pixels; width and height round up so the edge is not cut.
            Gdx.gl.glScissor((int) r.x, (int) r.y, (int) Math.ceil(r.width), (int) Math.ceil(r.height));
        }
    }

    protected void endScissor(SpriteBatch batch) {
        if (scissorStencil) {
            // Flush so the clipped sprites are drawn before clipping is turned off.
            batch.flush();
            Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_SCISSOR_TEST);
        }
    }

    public void dispose() {
    }

    /** The x button of a popup or panel. */
    protected Button makeClose() {
        Button b = new Button(engine, 0, 0, 1, 1, true);
        b.setTexture(engine.game.assetProvider.xmark);
        b.setWord("Close");
        b.setColor(new Color(1, 1, 1, 1));
        b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        b.setWobbleReact(true);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }
}

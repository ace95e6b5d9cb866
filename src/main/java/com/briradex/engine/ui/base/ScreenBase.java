package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;

/**
 * Base of a full screen (a "group": login, home, wall, feed...). The state manager shows one
 * screen at a time: preload() and open() when it becomes current, preclose() and close() when it
 * leaves, and every frame updateInput(delta) and render(batch, delta). init() builds the screen's
 * elements and may run again after a language change.
 */
public class ScreenBase {

    public EngineController engine;
    public boolean initialized;
    /** True between open() and close(), as the state manager keeps it. */
    public boolean isOpen;

    public ScreenBase(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Overrides should call super.init() so initialized is set; a later re-init leaves it true.
     */
    public void init() {
        initialized = true;
    }

    /** Runs before the screen is shown. */
    public void preload() {
    }

    /** Lays the screen out; also called again on resize. */
    public void open() {
        // Overrides should call super.open() so isOpen is set.
        isOpen = true;
    }

    /** Runs before the screen is left. */
    public void preclose() {
    }

    /**
     * Overrides should call super.close() so isOpen is cleared.
     */
    public void close() {
        isOpen = false;
    }

    public void updateInput(float delta) {
    }

    /** Draws the screen for a frame of delta seconds; called outside batch.begin()/end(). */
    public void render(SpriteBatch batch, float delta) {
    }

    public void dispose() {
    }
}

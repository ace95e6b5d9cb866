package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Receives a Scroller's frame: onScrollerPreRenderCall before its panes are drawn,
 * onScrollerRenderCall after them (both with the batch begun), and onScrollerUpdateInput after
 * the scroller handled its input. The floats are the frame delta, the scroller's sideways lag (a
 * fraction of half the screen width, as CardTable.render takes it) and the alpha it draws with.
 */
public interface ScrollerListener {

    void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float lag, float alpha);

    void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float lag, float alpha);

    /**
     * Called after the scroll has been clamped, so scroller.scrollY is already within range.
     */
    void onScrollerUpdateInput(Scroller scroller, float delta);
}

package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * An animation that draws an emoji in place of its plain image: render gets the emoji's place in
 * the text (emojiRegion), its sprite, a size factor and the alpha, each frame.
 */
public interface EmojiAnimListener {

    /**
     * Called each frame; dt is the frame time, so an animation can advance its own clock from it.
     */
    void render(SpriteBatch batch, float dt, float size, float alpha, Rectangle emojiRegion, Sprite emoji,
            EngineController game);
}

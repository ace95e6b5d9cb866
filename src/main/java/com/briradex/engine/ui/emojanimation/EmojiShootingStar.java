/*
 * Animates an emoji orbiting an ellipse inside its region, a star sprite trailing just behind it,
 * and a short-lived spark that shrinks as it drifts away. Each render call advances the shared
 * phase rotationAge. Positions come from cos/sin of that phase with the vertical half squashed,
 * and sizes grow as a point moves lower. initSpark also reads rotationAge, so every respawned
 * spark starts on the same ellipse, behind the emoji.
 */
package com.briradex.engine.ui.emojanimation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.EmojiAnimListener;

public class EmojiShootingStar implements EmojiAnimListener {
    Sprite starSprite;
    Sprite twinkleSprite;
    float maxAge;
    float rotationAge;
    float rotation;
    float emojiX, emojiY, emojiSize;
    float starX, starY, starSize;
    float sparkX;
    float sparkY;
    float sparkVecX;
    float sparkVecY;
    float sparkAge;
    float sizeAlpha;
    EngineController engine;

    public EmojiShootingStar(EmojiPainter.Emoji emoji, EngineController game){

        // create the sprites
        starSprite = new Sprite(game.game.assetProvider.emoji2b50);
        twinkleSprite = new Sprite(game.game.assetProvider.emoji2b50);
        twinkleSprite.setColor(Color.WHITE);
        this.engine = game;


        initSpark();
    }

    public void initSpark(){
        sparkAge = 0f;
        // Random direction in [0, 6.28) radians, and the horizontal drift speed (0.25) is slightly
        // above the vertical (0.2).
        float angle = engine.generator.nextFloat() * 6.28f;
        sparkVecX = (float)Math.cos(angle) * 0.25f;
        sparkVecY = (float)Math.sin(angle) * 0.2f;
        // Spark lifetime ranges from 0.1 to 0.5, in the same units as dt.
        maxAge = 0.1f + (engine.generator.nextFloat() * 0.4f);
        // The spark starts 1.74 radians behind the emoji; from the constructor rotationAge is
        // still 0, so the first spark sits at cos(-1.74).
        sparkX = (float)Math.cos(rotationAge - 1.74f);
        sparkY = (float)Math.sin(rotationAge - 1.74f) * 0.5f;

    }

    @Override
    public void render(SpriteBatch batch, float dt, float size, float alpha, Rectangle emojiRegion, Sprite emoji, EngineController game) {

        try {
            // At 2.5 per unit of dt, one full orbit of 6.28 radians takes about 2.5 units.
            rotationAge += 2.5f * dt;
            emojiX = (float) Math.cos(rotationAge);
            emojiY = (float) Math.sin(rotationAge) * 0.5f;

            // The star trails the emoji by 0.24 radians on the same ellipse.
            starX = (float) Math.cos(rotationAge - 0.24f);
            starY = (float) Math.sin(rotationAge - 0.24f) * 0.5f;


            // render the emoji
            batch.setColor(1f, 1f, 1f, alpha);
            // Lower emojiY gives a larger size, so the sprite grows toward the bottom of the ellipse;
            // e.g. width 100, size 1, emojiY -0.5 gives 40 + 16.5 = 56.5.
            emojiSize = (emojiRegion.width * size * 0.4f) - (emojiRegion.width * emojiY * 0.33f);
            starSize = (emojiRegion.width * size * 0.4f) - (emojiRegion.width * starY * 0.33f);

            // The emoji is drawn at 30% of its height in width.
            emoji.setSize(emojiSize * 0.3f, emojiSize);
            emoji.setCenter((emojiRegion.x + emojiRegion.width * 0.2f) + (emojiRegion.width * emojiX * 0.35f), (emojiRegion.y + emojiRegion.height * 0.2f) + (emojiRegion.height * emojiY * 0.5f));
            emoji.setRotation(rotationAge * 40f);

            // draw the star emoji image
            starSprite.setSize(starSize, starSize);
            starSprite.setPosition((emojiRegion.x + emojiRegion.width * 0.2f) + (emojiRegion.width * starX * 0.35f), (emojiRegion.y + emojiRegion.height * 0.2f) + (emojiRegion.height * starY * 0.5f));

            emoji.draw(batch, alpha * size);
            starSprite.draw(batch, alpha * size);


            // update the twinkly bits
            sparkAge += dt;
            // Respawning before computing sizeAlpha keeps sparkAge no greater than maxAge, so
            // sizeAlpha stays between 0 and 1.
            if(sparkAge > maxAge){
                initSpark();
            }
            // Falls linearly over the spark's life; e.g. maxAge 0.4 and sparkAge 0.1 give 0.75 of
            // full size.
            sizeAlpha = (maxAge - sparkAge) / maxAge;
            batch.setColor(1f, 1f, 1f, alpha);
            twinkleSprite.setSize(emojiRegion.width * size * 0.25f * sizeAlpha, emojiRegion.height * size * 0.25f * sizeAlpha);
            // The spark start is placed on the ellipse as the star is, then drifts from there.
            twinkleSprite.setPosition((emojiRegion.x + emojiRegion.width * 0.2f) + (emojiRegion.width * sparkX * 0.35f) + (sparkVecX * emojiRegion.width * sparkAge),
                    (emojiRegion.y + emojiRegion.height * 0.2f) + (emojiRegion.height * sparkY * 0.5f) + (sparkVecY * emojiRegion.width * sparkAge));

            // rotate adds to the current angle, so the spin keeps accumulating across frames at
            // 660 degrees per unit of dt.
            twinkleSprite.rotate(dt * 660);
            twinkleSprite.draw(batch, alpha * size);

        }
        catch(Exception e){
            // A failure skips the rest of this frame's drawing and is logged instead of being
            // thrown to the caller.
            SmartLog.logError("EmojiShootingStar", e);
        }
    }

}

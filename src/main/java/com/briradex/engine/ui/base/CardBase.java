/*
 * An animated card shown inside a card table. `init` builds sprites and the "more" button.
 * `setSize` sets target dimensions, and `activate` resets the card and starts the opening
 * animation. Each frame `updateUIChange` advances at most one animation, only while the card is
 * near the table's visible area; the order is opening, leaving, expanding, contracting, then
 * flipping. It then rebuilds `bounds` from the animated size, the horizontal lag shift and a
 * vertical slide, and applies a decaying wobble rotation. Every running animation calls
 * `table.keepUpdatingUI` so frames keep coming. The render methods draw the card and text, and
 * `updateInput` turns a "more" press into a flip.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class CardBase {
    public EngineController engine;
    public CardTable table;
    protected boolean opening;
    protected boolean isOpen;
    public boolean flipping;
    public boolean flippedToBack;
    protected boolean isExpanded;
    protected boolean expanding;
    protected boolean contracting;
    public float width;
    protected float height;
    public float targetHeight;
    public float targetWidth;
    protected float expandTargetHeight;
    /**
     * Open progress from 0 to 1, used both for scale and for the vertical slide-in offset.
     */
    protected float openAlpha;
    public float widthAlpha;
    protected float openTime;
    /**
     * Random delay from 0 to 0.12 s before growth starts, so cards opened together do not move in
     * lockstep.
     */
    protected float openWaitTime;
    protected float openAge;
    protected float openWaitAge;
    protected float rot;
    /**
     * Random phase from 0 to about 2π, so the wobbles of different cards are not in sync.
     */
    protected float wobblePhase;
    protected float rotAge;
    protected float expandAge;
    protected float expandAlpha;
    protected float imageAlpha;
    protected float flipAge;
    /**
     * Raw flip progress, from 0 to just over 1. `flipAlphaPeaking` turns it into a triangle that
     * rises to 1 at the midpoint and falls back.
     */
    public float flipAlpha;
    protected float flipAlphaPeaking;
    protected float flipAlphaIntermediate;
    protected int orderId;
    public Vector2 center;
    public Sprite topSprite;
    public Sprite topSpriteImage;
    public Sprite bottomSprite;
    public Rectangle bounds;
    public Rectangle expandBounds;
    public boolean active;
    public boolean imageAssignedToSprite;
    public boolean hasImage = false;
    public boolean imageLoadError;
    public Label titleLabel;
    /**
     * Base tint copied in `activate`. Later changes to the caller's Color do not affect the card.
     */
    public Color color; //used in the sprites
    /**
     * Cached result of the last `isInTableBounds(true)` call, which `isInTableBounds(false)` and
     * the render and input paths reuse.
     */
    public boolean inTableBounds;
    public Button more;
    float settingFontSize;
    public boolean titleLabelSet;
    float leaveAge;
    float leaveAlpha;
    boolean leaving;
    boolean screenWasTouched;
    Vector2 lastTouch;
    boolean touchInBounds;
    float depressedAge;
    boolean depressed;
    public float flipLabelAlpha;
    float touchedAge;
    /**
     * Same RGB as `color` with alpha forced to 1. It tints the plain card shown under an image
     * that is still fading in.
     */
    protected Color tweenColor;

    public CardBase(EngineController engine, CardTable table) {
        this.engine = engine;
        this.table = table;
        center = new Vector2(0, 0);
        lastTouch = new Vector2(-1, -1);
        color = new Color();
        tweenColor = new Color();
        // The label's size is set later in `activate` from `targetHeight`, so `setSize` must come
        // first.
        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        titleLabel.setCenterVertically(true);
    }

    public void setCenter(float x, float y) {
        center.set(x, y);
    }

    public void setCenterY(float y) {
        center.y = y;
    }

    /**
     * Must run before `activate` or `deActivate`, since both touch the sprites it creates.
     */
    public void init() {
        active = false;
        bottomSprite = new Sprite(engine.game.assetProvider.cardBottom);
        topSprite = new Sprite(engine.game.assetProvider.cardTop);
        topSpriteImage = new Sprite(engine.game.assetProvider.cardTop);
        bounds = new Rectangle(0, 0, 1, 1);
        expandBounds = new Rectangle(0, 0, 1, 1);
        openTime = 0.27f;
        rot = 0;
        openWaitTime = engine.generator.nextFloat() * 0.12f;
        wobblePhase = engine.generator.nextFloat() * 6.28f;
        more = new Button(engine, 0, 0, 1, 1, true);
        more.setColor(Color.WHITE);
        more.setIcon(engine.game.assetProvider.moreDots);
        more.setWord(engine.languageManager.getLang("GENERAL_MORE"));
        more.setFontColor(Color.DARK_GRAY);
        more.setWobbleReact(true);
        more.setSound(engine.game.assetProvider.buttonSound);
        more.setExtraIconSpacer(engine.mindim * 0.018f);
        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
        hasImage = false;
        imageAssignedToSprite = false;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int id) {
        orderId = id;
    }

    public void activate(int id, Color color) {
        // Clears every animation flag and restores the plain card region, so a reused card starts
        // clean.
        deActivate();
        setOrderId(id);
        active = true;
        this.color.set(color);
        topSprite.setColor(color);
        tweenColor.set(color.r, color.g, color.b, 1f);
        leaveAge = 0;
        leaving = false;
        leaveAlpha = 0;
        hasImage = false;
        imageAssignedToSprite = false;
        rotAge = 0;
        imageAlpha = 0;
        titleLabelSet = false;
        checkImageAssigned();
        // The title takes a quarter of the card height.
        titleLabel.setSizeForceResize(targetWidth, targetHeight * 0.25f);
        open();
    }

    protected void checkImageAssigned() {
    }

    /**
     * Raises image alpha at 2 per second, so a full fade takes 0.5 s; with delta 0.1, alpha grows
     * by 0.2 per frame. Until the image is attached to its sprite, the card stays tinted with its
     * base color.
     */
    private void fadeInImage(float delta) {
        if (!hasImage) {
            return;
        }
        if (!imageAssignedToSprite) {
            topSprite.setColor(color);
            return;
        }
        if (imageAlpha > 1f) {
            imageAlpha = 1f;
        } else {
            imageAlpha += 2f * delta;
            if (imageAlpha > 1f) {
                imageAlpha = 1f;
            }
            topSpriteImage.setColor(1f, 1f, 1f, imageAlpha);
        }
    }

    public void open() {
        opening = true;
        openAge = 0;
        openWaitAge = 0;
        rot = 0;
        rotAge = 0;
        isOpen = false;
        table.keepUpdatingUI();
    }

    public void expand() {
        expandAge = 0;
        expanding = true;
        contracting = false;
        isExpanded = false;
        expandAlpha = 0;
    }

    public void contract() {
        expandAge = 0;
        expanding = false;
        contracting = true;
        isExpanded = false;
        expandAlpha = 1f;
    }

    public void flip() {
        flipAge = 0;
        flipping = true;
        flipAlpha = 0;
        flipAlphaPeaking = 0;
        table.keepUpdatingUI();
    }

    /**
     * Checks only the vertical axis. With `false` it returns the cached value. The visible band
     * extends 1.2 card heights above the table; below, it extends 2 card heights in landscape and
     * 1.2 in portrait, so cards start animating just before they scroll into view.
     */
    public boolean isInTableBounds(boolean checkTableBounds) {
        if(checkTableBounds) {
            if (engine.landscape) {
                if (((center.y + targetHeight * 0.5f) > ((table.bounds.y - table.cardHeight * 2f)))
                        && ((((center.y - targetHeight * 0.5f) < (table.bounds.y + table.bounds.height) + (table.cardHeight * 1.2f)))))
                    inTableBounds = true;
                else
                    inTableBounds = false;
            } else {
                if (((center.y + targetHeight * 0.5f) > ((table.bounds.y - table.cardHeight * 1.2f)))
                        && ((((center.y - targetHeight * 0.5f) < (table.bounds.y + table.bounds.height) + (table.cardHeight * 1.2f)))))
                    inTableBounds = true;
                else
                    inTableBounds = false;
            }
        }

        return inTableBounds;
    }

    /**
     * The `leaveAlpha` parameter is the table-wide exit progress and shadows the card's own field,
     * which the body reads through `this.leaveAlpha`. Wobble time only advances while the card is
     * in the band.
     */
    public void updateUIChange(float delta, float overallLagAmount, float leaveAlpha) {
        if(!active) {
            return;
        }
        //move the bounds to the right or left dependin' on lag
        //first check for general visibility of the table area
        if(isInTableBounds(true)) {
            if (opening) {
                updateOpen(delta);
            } else if(leaving) {
                updateLeave(delta);
            } else if (expanding) {
                updateExpand(delta);
            } else if (contracting) {
                updateContract(delta);
            } else if (flipping) {
                updateFlip(delta);
            }

            //rot stuff
            rotAge += delta;
        }

        // Horizontal lag shift: with a screen width of 1000 and lag 0.2, the card moves 100 px.
        float newLeftX = engine.width * overallLagAmount * 0.5f;
        float newUpY = 0;

        if(leaveAlpha != 0) {
            updateSlideZoom(leaveAlpha);
        }

        if(leaving) {
            // Shrinks the card as its own leave progress rises. This overrides the growing size
            // that `updateLeave` sets.
            updateSlideZoom(1f - this.leaveAlpha);
            newUpY = (this.leaveAlpha) * engine.width * 0.35f * table.pageDirection;

        } else if(opening) {
            updateSlideZoom(openAlpha);
            // At open start, the card sits 0.35 screen widths against `pageDirection` and slides
            // back to 0 as `openAlpha` reaches 1.
            newUpY = (1 - openAlpha) * engine.width * -0.35f * table.pageDirection;

        } else if(flipping) {
            // The card is narrowest at the flip midpoint, where the side swaps, and tilts up to
            // -13 degrees.
            width = targetWidth * (1f - flipAlphaPeaking);
            rot = -13 * flipAlphaPeaking;
        }
        widthAlpha = width / targetWidth;
        bounds.set(newLeftX + (center.x - width * 0.5f), newUpY + (center.y - height * 0.5f), width, height);
        // The wobble amplitude falls linearly from about 10 degrees (0.78 × 13) to 0 over 0.78 s,
        // oscillating at 18 rad/s. After that, the rotation resets to 0 unless a flip is driving
        // it.
        float wobbleTimeLeft = 0.78f - rotAge;
        if (wobbleTimeLeft <= 0) {
            wobbleTimeLeft = 0;
        }
        if (rotAge < 0.78f) {
            rot = wobbleTimeLeft * ((((float) Math.cos((rotAge + wobblePhase) * 18f) * 13f)));
            table.keepUpdatingUI();
        } else if(!flipping) {
            rot = 0;
        }
        // Places the "more" button relative to the animated bounds, so it scales and slides with
        // the card.
        more.set(bounds.x + bounds.width * 0.82f, bounds.y + bounds.height * 0.03f, bounds.width * .19f, bounds.height * 0.23f, false);

        expandBounds.x = bounds.x;
        updateExtraButtons(delta);
        bottomSprite.setRotation(rot);
        topSprite.setRotation(rot);
        if(hasImage){
            topSpriteImage.setRotation(rot);
        }

    }


    public void renderButtons(SpriteBatch g, float delta, float posX, float alpha) {
        // Skips cards squeezed below 20% width mid-flip. On the back side, it also switches the
        // main font to near-black.
        if(!active || !inTableBounds || widthAlpha <= 0.2f) return;
        if(!flippedToBack) {
            g.setColor(1f, 1f, 1f, alpha);
        } else {
            g.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1f);
        }
    }

    public void renderText(SpriteBatch g, float delta, float posX, float alpha) {
        if(!active || !inTableBounds || widthAlpha <= 0.2f) return;
        if(!flippedToBack) {
            // The label fades 2.6 times faster than the width shrinks: widthAlpha 0.8 gives 1 -
            // 0.2 × 2.6 = 0.48, and it reaches 0 at about 0.615 width.
            if(widthAlpha < 1f) {
                flipLabelAlpha = widthAlpha * alpha;
                flipAlphaIntermediate = 1f - flipLabelAlpha;
                flipAlphaIntermediate *= 2.6f;
                flipLabelAlpha = 1f - flipAlphaIntermediate;
                if(flipLabelAlpha < 0) {
                    flipLabelAlpha = 0;
                }
            } else {
                flipLabelAlpha = 1f * alpha;
            }
            titleLabel.render(g, delta, flipLabelAlpha);
        }
    }

    public void render(SpriteBatch g, float delta, float posX, float alpha) {
        if(!active || !inTableBounds) return;
        if (!flippedToBack) {
            checkImageAssigned();
        }
        fadeInImage(delta);
        g.setColor(1f, 1f, 1f, 1f);
        if(!hasImage || flippedToBack) {
            topSprite.draw(g);
        } else {
            if(!imageAssignedToSprite) {
                topSprite.setColor(color);
                topSprite.draw(g);
            } else {
                // While the image fades in, or when it has no texture or failed to load, the plain
                // card is drawn underneath it in the opaque tween color.
                if(imageAlpha < 1f || topSpriteImage.getTexture() == null || imageLoadError) {
                    topSprite.setColor(tweenColor.r, tweenColor.g, tweenColor.b, 1f);
                    topSprite.draw(g);
                }
                topSpriteImage.draw(g);
            }
        }


    }

    private void updateSlideZoom(float leaveAlpha) {
        width = targetWidth * leaveAlpha;
        height = targetHeight * leaveAlpha;
    }

    private void updateOpen(float delta) {
        openWaitAge += delta;
        // Growth starts only after the random wait, and the clamp makes the final `openAlpha`
        // exactly 1.
        if (openWaitAge > openWaitTime) {
            openAge += delta;
        }
        if (openAge > openTime) {
            opening = false;
            isOpen = true;
            openAge = openTime;
        }
        openAlpha = openAge / openTime;
        width = openAlpha * targetWidth;
        height = openAlpha * targetHeight;

        table.keepUpdatingUI();
    }

    protected void updateFlip(float delta) {
        flipAge += delta;
        float oldFlipAlpha = flipAlpha;
        // A flip lasts about 0.29 s, since 1 / 3.5 ≈ 0.29. The side toggles once, on the frame
        // that crosses 0.5.
        flipAlpha = flipAge * 3.5f;
        if(oldFlipAlpha < 0.5f && flipAlpha >= 0.5f) {
            flippedToBack = !flippedToBack;
            if(flippedToBack) {
                topSprite.setRegion(engine.game.assetProvider.cardTop);
            }
        }
        flipAlphaPeaking = flipAlpha * 2f;
        if(flipAlphaPeaking > 1f) {
            // Past the midpoint, the triangle falls: flipAlpha 0.75 gives 1.5, which is then
            // replaced by 1 - 0.25 × 2 = 0.5.
            flipAlphaPeaking = 1f - (flipAlpha - 0.5f) * 2f;
        }
        if(flipAlpha > 1f) {
            flipping = false;
            flipAlpha = 0;
            flipAlphaPeaking = 0;
            flipAge = 0;
            if(flippedToBack) {
                more.setWobbleReact(true);
            } else {
                more.setWobbleReact(true);
            }
        }

        if(flippedToBack) {
            updateExtraButtons(delta);
        }

        table.keepUpdatingUI();
    }

    protected void updateExpand(float delta) {
        expandAge += delta;
        // The bounce is positive until the age reaches 1/1.9 ≈ 0.53 s. Until then, the cosine term
        // overshoots around the target with a shrinking swing. Once the bounce turns negative, the
        // area snaps to its final height.
        float bounce = (float) Math.log(expandAge * 1.9f) * -0.17f;
        // The expand area hangs below the card, with a full height of 25% of `targetHeight` (set
        // in `setSize`).
        expandBounds.y = (bounds.y - (expandTargetHeight) + (((float) Math.cos(expandAge * 15f)) * expandTargetHeight * bounce));
        expandBounds.height = bounds.y - expandBounds.y;
        expandBounds.width = bounds.width;
        expandBounds.x = bounds.x;
        expandAlpha = expandBounds.height / expandTargetHeight;
        if (expandAlpha > 1f) {
            expandAlpha = 1f;
        }
        if (bounce < 0) {
            expandBounds.y = bounds.y - (expandTargetHeight);
            expandBounds.height = bounds.y - expandBounds.y;
            expanding = false;
            expandAlpha = 1f;
            isExpanded = true;
        }
        table.keepUpdatingUI();
    }

    protected void updateExtraButtons(float delta) {

    }

    protected void updateContract(float delta) {
        expandAge += delta;
        // Raises the bottom edge by twice the card height per second. The area is zeroed and
        // snapped to the card once its height goes negative.
        expandBounds.y += bounds.height * delta * 2f;
        expandBounds.height = bounds.y - expandBounds.y;
        expandAlpha = expandBounds.height / expandTargetHeight;
        if (expandBounds.height < 0) {
            expanding = false;
            contracting = false;
            expandBounds.height = 0;
            expandBounds.y = bounds.y;
            isExpanded = false;
            expandAge = 0;
            expandAlpha = 0;
        }
        table.keepUpdatingUI();
        updateExtraButtons(delta);
    }

    protected void updateLeave(float delta) {
        leaveAge += delta;
        // The exit lasts about 0.33 s; past 1, the card deactivates itself.
        leaveAlpha = leaveAge * 3f;
        width = leaveAlpha * targetWidth;
        height = leaveAlpha * targetHeight;

        table.keepUpdatingUI();
        if(leaveAlpha > 1f) {
            deActivate();
        }
    }

    public void updateInput(float delta) {
        if(!active) {
            return;
        }
        if(!inTableBounds) {
            return;
        }
        if(flippedToBack) {
            // Either side of the card routes a "more" press to `morePressed`.
            if(more.checkInput()) {
                morePressed();
            } else if(more.depressed){
            }
        } else {
            if (more.checkInput()) {
                morePressed();
            } else if(more.depressed) {
            }
        }
    }

    protected void morePressed() {
        if(!flipping) {
            flip();
        }
        table.keepUpdatingUI();
    }

    public boolean isActive() {
        return active;
    }

    public void deActivate() {
        // Set to 1 so a card that is no longer leaving reads as fully gone.
        leaveAlpha = 1f;
        leaving = false;
        leaveAge = 0;
        opening = false;
        isOpen = false;
        openAge = 0;
        openWaitAge = 0;
        openAlpha = 0;
        flipping = false;
        flipAlpha = 0;
        flipAlphaPeaking = 0;
        flipAge = 0;
        flippedToBack = false;
        active = false;
        hasImage = false;
        imageAssignedToSprite = false;
        // The sprite region is restored only once the initial assets are loaded, because it needs
        // the card texture.
        if(engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            topSprite.setRegion(engine.game.assetProvider.cardTop);
        }
    }

    public void setSize(float targetWidth, float targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // The expand area is always a quarter of the target height.
        expandTargetHeight = this.targetHeight * 0.25f;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Arms a press when the touch starts inside `bounds`. It returns true once, on release, if the
     * last dragged position was still inside. The y value is flipped because input is top-down and
     * bounds are bottom-up. On success the touch is moved to -99, so a repeat check finds nothing
     * inside.
     */
    public boolean checkInput() {
        touchInBounds = false;
        if (Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            screenWasTouched = true;
        } else if (Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
            if (bounds.contains(lastTouch.x, lastTouch.y)) {
                touchInBounds = true;
            } else {
                touchInBounds = false;
            }
            depressedAge += Gdx.graphics.getDeltaTime();
        } else if(screenWasTouched){
            if(depressed) {
                if(bounds.contains(lastTouch.x, lastTouch.y)) {
                    depressed = true;
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    touchedAge = 0;
                    return true;
                }
            }
            depressed = false;
            depressedAge = 0;
            screenWasTouched = false;
        }
        return false;
    }

    public void leave() {
        leaveAge = 0;
        leaving = true;
        leaveAlpha = 0;
        table.keepUpdatingUI();
    }

    /**
     * Clears the press state of both the card and its button, so the following release does not
     * register as a tap.
     */
    public void cancelDepressedInput() {
        depressed = false;
        more.depressed = false;
    }
}

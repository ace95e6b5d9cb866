package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;

import java.util.ArrayList;
import java.util.List;

public class Label {

    EngineController engine;

    private BitmapFont font;

    //basic text rendering
    String content, contentToRender; //all content (may or may not flow over the set bounds)
    GlyphLayout renderGlyphs; //whats actually drawn during render

    //fonts at different scale sizes abnd window sizes have different heights. We need to know this in order to
    //center the contents correctly
    float translateX, translateY; //we should know where the item has been translated to
    float renderWidth, renderHeight; //calculated on a set size rescale

    //boundaries
    Rectangle bounds, paddedBounds; //rendering target boundaries

    //scaling
    boolean rescaleScheduled;
    float fontScale, maxFontScale, minFontScale; //last successful scale

    boolean centerVertically; //if true, renders follow height
    boolean singleLine; //if true, renders will try and fix to width. otherwise, they just grow to fit
    boolean setsOwnHeight; //if we grow to fit, also tells us to resize bounds according to any scaling.
    //note: currently on content set, does not unscale itself to fit original bound. maybe fixvthis

    //other rendering
    Color color, backgroundColor;
    float bgRingAge; //for rings

    //alignment
    int align; //the libgdx alignment

    //padding
    float topPadding, bottomPadding, sidePadding;

    //fading shit
    float contentSetAlphaFadein; //for when a new tiem set

    //emoticon rendering
    boolean showEmoticons;
    List<EmojiPainter.EmojiDraw> emojiDrawList;

    /**
     * Create a label to be rendered, using the given font. max font scale is the maximum scale of the font if resizing is necessary
     *
     * @param font
     */
    public Label(EngineController engine, BitmapFont font, float maxFontScale) {
        this.engine = engine;
        singleLine = true;
        setColor(Color.WHITE);
        this.font = font;
        content = "";
        contentToRender = "";
        renderGlyphs = new GlyphLayout();
        bounds = new Rectangle(0, 0, 1, 1);
        paddedBounds = new Rectangle(0, 0, 1, 1);
        align = Align.top | Align.left; //default align
        // Paddings are fractions of engine.mindim, so they scale with the screen.
        topPadding = engine.mindim * 0.01f;
        sidePadding = engine.mindim * 0.01f;
        bottomPadding = engine.mindim * 0.005f;
        contentSetAlphaFadein = 0;
        emojiDrawList = new ArrayList<>();
        setShowEmoticons(true);
        // Replaces the white set above with fully transparent white. This color is passed into
        // every layout, and render overwrites each run's alpha anyway.
        setColor(new Color(1,1,1,0));
        setMaxFontScale(maxFontScale);
        reset();
    }

    /**
     * Clears the label
     */
    public void reset() {
        content = "";
        contentToRender = "";
        // The next rescale starts again from the largest scale, and drops the old layout.
        fontScale = maxFontScale;
        rescaleScheduled = true;
        if (emojiDrawList != null)
            emojiDrawList.clear();
    }

    /**
     * Sets the size of the label's bounding area. Labels will be scaled inside this area
     *
     * @param width
     * @param height
     */
    public void setSize(float width, float height) {
        // Unchanged sizes do nothing and keep any layout already made. Use setSizeForceResize to
        // rescale anyway.
        if (bounds.width == width && bounds.height == height)
            return;
        bounds.width = width;
        bounds.height = height;
        paddedBounds.width = width - (sidePadding * 2);
        paddedBounds.height = height - (topPadding) - bottomPadding;
        rescaleScheduled = true;
    }

    /**
     * We still sometimes want to change size, even if the bounds are the same...
     * @param width
     * @param height
     */
    public void setSizeForceResize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
        paddedBounds.width = width - (sidePadding * 2);
        paddedBounds.height = height - (topPadding) - bottomPadding;
        rescaleScheduled = true;
    }

    /**
     * Sets the position of the label
     *
     * @param x
     * @param y
     */
    public void setPosition(float x, float y) {
        // The change in position is worked out before bounds move, so the existing emoji draws are
        // shifted by the same amount as the label and need no rescale.
        translateX = x - bounds.x;
        translateY = y - bounds.y;
        bounds.x = x;
        bounds.y = y;
        paddedBounds.x = sidePadding + x;
        paddedBounds.y = bottomPadding + y;
        // Uses the renderHeight from the last rescale. If the size changed and the rescale has not
        // run yet, this offset is stale until render runs it.
        if (centerVertically) {
            float yCenterOffset = ((bounds.height - topPadding - bottomPadding) - renderHeight) * 0.5f;
            paddedBounds.y = yCenterOffset + (bounds.y + bottomPadding);
        }
        for (EmojiPainter.EmojiDraw emojiDraw : emojiDrawList) {
            emojiDraw.translate(translateX, translateY);
        }
    }


    public void setCenterVertically(boolean centerVertically) {
        this.centerVertically = centerVertically;
    }

    /**
     * Sets the current string content of the label and preps it for rendering. Will not render outside of
     * preset bounds.
     *
     * @param content
     */
    public synchronized void setContent(String content) {
        // When the content is the same, a rescale that setSize or a setter had scheduled stays
        // scheduled.
        // Vertically centred labels always rescale on setContent, even when the text is unchanged,
        // so the centring offset is worked out again.
        if (!this.content.equals(content) || centerVertically) {
            rescaleScheduled = true;
            if (emojiDrawList != null)
                emojiDrawList.clear();
        }
        this.content = content;
        this.contentToRender = content;
        contentSetAlphaFadein = 0; //make the alpha zero again
    }

    /**
     * A variant on setcontent, but resizes the label's bounds to match. Useful for free growith labels
     * @param content
     * @param width
     */
    public synchronized void setContent(String content, float width) {
        // Emojis are always cleared here and the rescale runs right away, so callers can read the
        // new height as soon as this returns.
        if (emojiDrawList != null)
            emojiDrawList.clear();
        rescaleScheduled = true;
        // Stays true from here on: setContent(String) never clears it, so the label keeps growing
        // to fit from now on.
        setsOwnHeight = true;
        this.content = content;
        this.contentToRender = content;
        this.bounds.width = width;
        this.paddedBounds.width = width - (sidePadding * 2);
        paddedBounds.x = bounds.x + sidePadding;
        paddedBounds.y = bounds.y + bottomPadding;
        contentSetAlphaFadein = 0; //make the alpha zero again
        rescaleFont();
    }

    private synchronized void rescaleFont() {
        if (contentToRender.length() < 1) {
            renderGlyphs.reset(); // no text: the old layout is not drawn
            return;
        }
        rescaleScheduled = false;
        // A new layout on every rescale, so render never draws runs left over from the previous
        // text.
        renderGlyphs = new GlyphLayout();
        fontScale = maxFontScale;
        // The font's data is shared, so its scale is set here before each layout. render sets it
        // again before drawing.
        font.getData().setScale(fontScale);
        renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);
        float yDiff = renderGlyphs.height - paddedBounds.height;
        // Single-line mode fits by width: the layout wraps at paddedBounds.width, so more than one
        // run means the text did not fit on one line. Each pass shrinks the scale by 10%, e.g. 1.0
        // -> 0.9 -> 0.81.
        if (singleLine) {
            boolean needToScale = (renderGlyphs.runs.size > 1);
            int sanity = 0;
            while (needToScale) {
                fontScale *= 0.9f;
                //if we hit lower bound
                boolean emergencyCut = false;
                // Once the scale would drop below minFontScale it is pinned there and the text
                // loses its last 3 characters on each further pass. Strings of 4 characters or
                // fewer are never cut.
                if (fontScale < minFontScale) {
                    fontScale = minFontScale;
                    emergencyCut = true;
                }
                if (emergencyCut && contentToRender.length() > 4) //cut that bitch off
                    contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);
                needToScale = renderGlyphs.runs.size > 1; //yucky necessary bitmapfont hack
                sanity++;
                // Caps the loop at 51 passes, so text that still wraps at minimum scale, even
                // after cutting, ends the loop and is drawn wrapped.
                if (sanity > 50) //sanity check
                    needToScale = false;
            }
        } else { //vertical scalars only
            // Multi-line mode fits by height instead. When setsOwnHeight is true the loop never
            // runs and the text keeps maxFontScale, because the bounds grow to the text instead.
            boolean needToScale = yDiff > 0;
            int sanity = 0;
            while (needToScale && !setsOwnHeight) {
                fontScale *= 0.9f;
                //if we hit lower bound
                boolean emergencyCut = false;
                if (fontScale < minFontScale) {
                    fontScale = minFontScale;
                    emergencyCut = true;
                }
                if (emergencyCut && contentToRender.length() > 4) //cut that bitch off
                    contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                font.getData().setScale(fontScale);
                renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true);
                needToScale = renderGlyphs.height - paddedBounds.height > 0;
                sanity++;
                if (sanity > 50) //sanity check
                    needToScale = false;
            }
        }
        renderWidth = renderGlyphs.width;
        renderHeight = renderGlyphs.height;
        // Bounds grow to the measured text height plus the padding; paddedBounds, as in setSize,
        // is the bounds minus the padding.
        if (setsOwnHeight) {
            bounds.height = renderHeight + (topPadding) + bottomPadding;
            paddedBounds.height = renderHeight;
        }

        // Centres the text block in the padded area. For example, bounds height 100, paddings 10
        // and 5, and text height 40 give an offset of (85 - 40) / 2 = 22.5 above bounds.y + 5.
        // paddedBounds.height is set to the text height because render draws from its top edge.
        if (centerVertically) {
            float yCenterOffset = ((bounds.height - topPadding - bottomPadding) - renderHeight) * 0.5f;
            paddedBounds.y = yCenterOffset + (bounds.y + bottomPadding);
            paddedBounds.height = renderHeight;
        }
        // Emoji positions are found against the full content, not contentToRender, so they are
        // looked up even when the drawn text was cut. The list is cleared beforehand only by reset
        // and the setContent methods.
        engine.emojiPainter.findEmojis(renderGlyphs, paddedBounds, font, content, emojiDrawList, false, align == Align.center, align == Align.right);
    }

    /**
     * Returns the rendered label width
     */
    public float getRenderWidth() {
        return renderWidth;
    }

    /**
     * Returns a string of all rendered glyphs
     *
     * @return
     */
    public String getGlyphs() {
        // Returns the glyphs of every run joined together. If anything fails, the error is logged
        // and what was built so far is returned.
        String toReturn = "";
        try {
            for (GlyphLayout.GlyphRun gr : renderGlyphs.runs) {
                toReturn += gr.glyphs.toString();
            }
        } catch (Exception e) {
            SmartLog.logError(e);
        }
        return toReturn;
    }

    public synchronized void render(SpriteBatch batch, float delta, float alpha) {
        if (rescaleScheduled) {
            rescaleFont();
        }
        // Fades new content in over about 1/3.6 ≈ 0.28 s, then holds at 1. The result is
        // multiplied by the caller's alpha.
        contentSetAlphaFadein += delta * 3.6f;
        if (contentSetAlphaFadein > 1)
            contentSetAlphaFadein = 1;
        font.getData().setScale(fontScale);
        for (GlyphLayout.GlyphRun run : renderGlyphs.runs) {
            // Alpha is written straight into each run's color, so the fade and the caller's alpha
            // take effect without a new layout.
            run.color.a = contentSetAlphaFadein * alpha;
        }
        // BitmapFont draws from the top of the text, so y is the top edge of the padded area.
        font.draw(batch, renderGlyphs, paddedBounds.x, paddedBounds.y + paddedBounds.height);
        if (showEmoticons) {
            for (EmojiPainter.EmojiDraw emojiDraw : emojiDrawList) {
                try {
                    emojiDraw.render(batch, delta, contentSetAlphaFadein * alpha);
                } catch (Exception e) {
                    SmartLog.log("label error 14123");
                }
            }
        }
    }

    public void renderBg(SpriteBatch batch, float delta, float alpha) {
        //render bg
        if (backgroundColor != null)
            batch.setColor(backgroundColor);
        else
            batch.setColor(0, 0, 0, 0.5f * alpha);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgYella(SpriteBatch batch) {
        //render bg
        batch.setColor(0, 0, 0, 0.5f);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgRing(SpriteBatch batch, float delta, Color bgRingColor, float alpha) {
        //render bg
        batch.setColor(bgRingColor.r, bgRingColor.g, bgRingColor.b, 0.5f + 0.5f * alpha);
        // The ring is a square the width of the label, centred vertically on the bounds.
        batch.draw(engine.game.assetProvider.ring, bounds.x, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f, bounds.width, bounds.width);

        bgRingAge += delta; //add to run age
        // cos and sin give two pulses a quarter period apart. Their size scales with the label
        // width, up to 3.5% and 2.2%.
        float scaleMod = (float) Math.cos(bgRingAge * 1.3f) * 0.035f * bounds.width;
        batch.setColor(bgRingColor.r * 0.4f, bgRingColor.g * 0.4f, bgRingColor.b * 0.4f, 0.5f * alpha + 0.4f);
        batch.draw(engine.game.assetProvider.ring, bounds.x - scaleMod, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - scaleMod, bounds.width + scaleMod * 2, bounds.width + scaleMod);

        float scaleMod2 = (float) Math.sin(bgRingAge * 1.3f) * 0.022f * bounds.width;
        batch.setColor(bgRingColor.r, bgRingColor.g, bgRingColor.b, 0.2f + 0.5f * alpha);
        batch.draw(engine.game.assetProvider.ring, bounds.x - scaleMod2, bounds.y + bounds.height * 0.5f - bounds.width * 0.5f - scaleMod2 * 0.5f, bounds.width + scaleMod2 * 2, bounds.width + scaleMod2 * 2);
    }


    public boolean isShowEmoticons() {
        return showEmoticons;
    }

    public void setShowEmoticons(boolean showEmoticons) {
        this.showEmoticons = showEmoticons;
    }

    /**
     * The bounds only take effect on the next rescale, which runs at the next render.
     */
    public void setMinFontScale(float minFontScale) {
        this.minFontScale = minFontScale;
        rescaleScheduled = true;
    }

    public void setMaxFontScale(float maxFontScale) {
        this.maxFontScale = maxFontScale;
        rescaleScheduled = true;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public float getHeight() {
        return bounds.height;
    }

    public float getWidth() {
        return bounds.width;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public void setSidePadding(float sidePadding) {
        this.sidePadding = sidePadding;
        paddedBounds.width = bounds.width - (sidePadding * 2);
        paddedBounds.x = bounds.x + sidePadding;
        rescaleScheduled = true;
    }

    public float getRenderHeight() {
        return renderHeight;
    }

    public float getTopPadding() {
        return topPadding;
    }

    /**
     * Unlike setSidePadding, this does not schedule a rescale. The new value is used on the next
     * size or position change.
     */
    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public float getPaddedHeight() {
        return paddedBounds.height;
    }

    public float getSidePadding() {
        return sidePadding;
    }

    public String getContent() {
        return content;
    }
}

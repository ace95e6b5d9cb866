package com.briradex.engine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.EmojiAnimListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws emoji over text: the font has no emoji glyphs, so findEmojis looks for emoji characters
 * in a laid-out text and, for each one the atlas has an image of (region "emoji" + its code point
 * in lower-case hex, e.g. "emoji2b50"), adds an EmojiDraw placed where the character sits in the
 * text. Labels keep the draws and render them after their text.
 */
public class EmojiPainter {

    EngineController engine;
    /** Looked-up emoji by code point; a null value marks a code point the atlas lacks. */
    Map<Integer, Emoji> emojis;
    GlyphLayout scratch;

    public EmojiPainter(EngineController engine) {
        this.engine = engine;
        emojis = new HashMap<Integer, Emoji>();
        scratch = new GlyphLayout();
    }

    /** One emoji image: its code point and atlas region. */
    public class Emoji {
        public int codePoint;
        public String hex;
        public TextureRegion region;

        public Emoji(int codePoint, TextureRegion region) {
            this.codePoint = codePoint;
            // Lower-case hex with no leading zeros, e.g. 0x2B50 gives "2b50".
            this.hex = Integer.toHexString(codePoint);
            this.region = region;
        }
    }

    /** An emoji placed in a text: where it is drawn, and an optional animation drawing it. */
    public class EmojiDraw {
        public Emoji emoji;
        public Rectangle region;
        public Sprite sprite;
        public EmojiAnimListener anim;

        public EmojiDraw(Emoji emoji, float x, float y, float size) {
            this.emoji = emoji;
            region = new Rectangle(x, y, size, size);
            sprite = new Sprite(emoji.region);
        }

        /** Moves the draw with its text. */
        public void translate(float dx, float dy) {
            region.x += dx;
            region.y += dy;
        }

        public void render(SpriteBatch batch, float delta, float alpha) {
            if (anim != null) {
                anim.render(batch, delta, 1f, alpha, region, sprite, engine);
                return;
            }
            sprite.setBounds(region.x, region.y, region.width, region.height);
            sprite.draw(batch, alpha);
        }
    }

    /** True for code points in the usual emoji blocks. */
    public static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2190 && cp <= 0x21FF) || (cp >= 0x2300 && cp <= 0x23FF) || cp == 0x00A9 || cp == 0x00AE;
    }

    /** The emoji for the code point, or null when the atlas has no image of it. */
    public Emoji getEmoji(int cp) {
        // Uses containsKey, not get, so a cached null counts as a known miss.
        if (emojis.containsKey(cp)) {
            return emojis.get(cp);
        }
        Emoji emoji = null;
        try {
            // With no atlas yet, the code point is still cached as missing and not looked up
            // again.
            if (engine.game != null && engine.game.assetProvider != null && engine.game.assetProvider.atlas != null) {
                TextureRegion region = engine.game.assetProvider.atlas.findRegion("emoji" + Integer.toHexString(cp));
                if (region != null) {
                    emoji = new Emoji(cp, region);
                }
            }
        } catch (Exception e) {
            SmartLog.logError("EmojiPainter lookup", e);
        }
        // Misses are cached as null too, so the atlas is searched once per code point; a failed
        // lookup is cached as missing.
        emojis.put(cp, emoji);
        return emoji;
    }

    /**
     * Adds to draws one EmojiDraw per emoji of content that has an image, placed where it falls
     * in glyphs (content laid out with font at its current scale, drawn from the top of bounds).
     * A character's place is found by laying out the text before it: the end of that text's last
     * line, shifted like the full line for centred or right-aligned text.
     */
    public void findEmojis(GlyphLayout glyphs, Rectangle bounds, BitmapFont font, String content,
            List<EmojiDraw> draws, boolean animated, boolean alignCenter, boolean alignRight) {
        if (content == null || content.length() == 0 || glyphs == null) {
            return;
        }
        // Emoji are square at 95% of the line height; e.g. a 40 px line gives 38 px.
        float size = font.getLineHeight() * 0.95f;
        float top = bounds.y + bounds.height;
        // Wrap the prefix layout only if the full text wrapped: more than one run, or taller than
        // 1.5 lines.
        boolean wrap = glyphs.runs.size > 1 || glyphs.height > font.getLineHeight() * 1.5f;
        int i = 0;
        while (i < content.length()) {
            // Steps by code point, so a surrogate pair (2 chars) is handled as one emoji.
            int cp = content.codePointAt(i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                Emoji emoji = getEmoji(cp);
                if (emoji != null) {
                    // Lays out the text before the emoji left-aligned; its last run ends where the
                    // emoji begins.
                    scratch.setText(font, content.substring(0, i), font.getColor(), bounds.width, Align.left, wrap);
                    float lineX = 0;
                    float lineY = 0;
                    // An emoji at the very start has an empty prefix and sits at x 0 on the first
                    // line.
                    if (scratch.runs.size > 0) {
                        GlyphLayout.GlyphRun last = scratch.runs.peek();
                        lineX = last.x + last.width;
                        lineY = last.y;
                    }
                    float lineStart = 0;
                    if (alignCenter || alignRight) {
                        // where the full layout starts this line
                        for (int r = 0; r < glyphs.runs.size; r++) {
                            GlyphLayout.GlyphRun run = glyphs.runs.get(r);
                            // Runs within 1 px of the same y count as one line.
                            if (Math.abs(run.y - lineY) < 1f) {
                                lineStart = run.x;
                                break;
                            }
                        }
                    }
                    float x = bounds.x + lineStart + lineX;
                    float y = top + lineY - font.getLineHeight() + (font.getLineHeight() - size) * 0.5f;
                    EmojiDraw draw = new EmojiDraw(emoji, x, y, size);
                    draws.add(draw);
                }
            }
            i += len;
        }
    }
}

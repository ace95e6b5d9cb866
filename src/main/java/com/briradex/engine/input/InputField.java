package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * A text field drawn by the engine and fed by the platform keyboard through engine.inputManager:
 * a tap on it gives it the keyboard focus (giveFocus), after which the text the platform reports
 * becomes its content (cut to maxChars), pasted text is appended when takesPaste, and enter fires
 * the submit: wasSubmitFired() turns true once and the registered InputCallback is told.
 */
public class InputField {

    EngineController engine;

    Rectangle bounds;
    float baseHeight;
    float expandMaxHeight;
    boolean expandable;

    String content;
    String placeholderContent;
    int maxChars;
    boolean password;

    TextureRegion backgroundTextureRegion;
    Color backgroundColor;
    boolean useShapeBackground;
    Color normalFontColor;
    Color placeholderFontColor;
    float fontScale;
    float topPadding;

    boolean hasMenu;
    boolean takesEmojis;
    boolean takesPaste;

    InputCallback callback;
    boolean submitFired;
    boolean touchDownInside;
    float cursorAge;
    float renderAlpha;
    GlyphLayout layout;

    public InputField(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0, 0, 1, 1);
        content = "";
        placeholderContent = "";
        maxChars = 200;
        backgroundColor = new Color(1, 1, 1, 1);
        normalFontColor = new Color(0, 0, 0, 1);
        placeholderFontColor = new Color(0.4f, 0.4f, 0.4f, 1);
        // until setFontScale, the field uses the current medium font scale
        fontScale = -1;
        layout = new GlyphLayout();
    }

    // ---------------------------------------------------------------- layout

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        // The height passed here is the smallest an expandable field ever gets.
        baseHeight = height;
    }

    public void setY(float y) {
        bounds.y = y;
    }

    public float getY() {
        return bounds.y;
    }

    public float getHeight() {
        return bounds.height;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    /** The field grows with its text, downward from its top edge, up to maxHeight. */
    public void setExpandable(float maxHeight) {
        expandable = true;
        expandMaxHeight = maxHeight;
    }

    // ---------------------------------------------------------------- look

    public void setBackgroundTextureRegion(TextureRegion region) {
        backgroundTextureRegion = region;
    }

    public void setBackgroundColor(Color color) {
        // Stored as a copy, so later changes to the caller's Color do not reach the field.
        backgroundColor = new Color(color);
    }

    public void setUseShapeBackground(boolean useShapeBackground) {
        this.useShapeBackground = useShapeBackground;
    }

    public void setNormalFontColor(Color color) {
        normalFontColor = new Color(color);
    }

    public void setPlaceholderFontColor(Color color) {
        placeholderFontColor = new Color(color);
    }

    public void setPlaceholderContent(String placeholderContent) {
        this.placeholderContent = placeholderContent == null ? "" : placeholderContent;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public void setTakesEmojis(boolean takesEmojis) {
        this.takesEmojis = takesEmojis;
    }

    public void setTakesPaste(boolean takesPaste) {
        this.takesPaste = takesPaste;
    }

    public float getRenderAlpha() {
        return renderAlpha;
    }

    // ---------------------------------------------------------------- content

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    public String getContent() {
        return content;
    }

    /** Sets the text; a focused field also updates the platform field. */
    public void setContent(String content) {
        // The text is cut before it is sent to the platform, so both sides hold the same text.
        this.content = cut(content == null ? "" : content);
        if (isHasFocus()) {
            engine.inputManager.setPlatformText(this.content, maxChars);
        }
    }

    String cut(String s) {
        // A maxChars of 0 or less means no limit. With 3, "abcdef" becomes "abc".
        if (maxChars > 0 && s.length() > maxChars) {
            return s.substring(0, maxChars);
        }
        return s;
    }

    public void registerCallback(InputCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- focus

    public boolean isHasFocus() {
        // Without an inputManager the field is never focused.
        return engine.inputManager != null && engine.inputManager.hasFocus(this);
    }

    /** Takes the keyboard: the platform field gets this field's text and the keyboard opens. */
    public void giveFocus() {
        cursorAge = 0;
        // Passes the password flag as the last updateInput set it.
        engine.inputManager.setFocusField(this, content, maxChars, password);
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    /** Gives the keyboard up; with submit the submit fires as if enter was pressed. */
    public void removeFocus(boolean submit) {
        // Focus is dropped before the submit, so the callback sees the field unfocused.
        engine.inputManager.clearFocusField(this);
        if (submit) {
            onEnterPressed();
        }
    }

    /** True once after a submit (enter, or removeFocus(true)). */
    public boolean wasSubmitFired() {
        // Reading clears the flag, so each submit is reported to only one caller.
        boolean fired = submitFired;
        submitFired = false;
        return fired;
    }

    // ---------------------------------------------------------------- keyboard bridge

    /** The platform field's text changed. */
    public void onPlatformTextChanged(String text) {
        content = cut(text == null ? "" : text);
    }

    /** Enter / done on the keyboard. */
    public void onEnterPressed() {
        SmartLog.log("InputField submit");
        submitFired = true;
        if (callback != null) {
            callback.onSubmit();
        }
    }

    /** Text from the clipboard, appended when the field takes pastes. */
    public void onPaste(String pasted) {
        if (takesPaste && pasted != null) {
            // Goes through setContent, so the joined text is cut and sent to a focused platform
            // field.
            setContent(content + pasted);
        }
    }

    // ---------------------------------------------------------------- frame

    /**
     * A tap on the field gives it the focus (password input when asked); while focused, what the
     * keyboard reported is taken in. Returns true when the content changed this frame.
     */
    public boolean updateInput(float delta, boolean password) {
        this.password = password;
        boolean changed = false;

        float x = Gdx.input.getX();
        // Touch y counts from the top and bounds y from the bottom. With a height of 800, a touch
        // at 100 becomes 700.
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.justTouched()) {
            // A tap counts only when both the press and the release fall inside the field;
            // releasing outside cancels it.
            touchDownInside = bounds.contains(x, y);
        } else if (!Gdx.input.isTouched() && touchDownInside) {
            touchDownInside = false;
            // A tap on a field that already has focus does nothing.
            if (bounds.contains(x, y) && !isHasFocus()) {
                giveFocus();
            }
        }

        if (isHasFocus()) {
            InputManager im = engine.inputManager;
            // Each change, paste and enter is handed over only once, and only while this field has
            // focus.
            if (im.consumeTextChanged()) {
                String before = content;
                onPlatformTextChanged(im.getPlatformText());
                changed = !before.equals(content);
            }
            String pasted = im.consumePastedText();
            if (pasted != null) {
                String before = content;
                onPaste(pasted);
                changed = changed || !before.equals(content);
            }
            if (im.consumeEnterPressed()) {
                // Enter submits even when the text did not change.
                onEnterPressed();
            }
        }
        return changed;
    }

    public void render(SpriteBatch batch, BitmapFont font, float delta) {
        render(batch, font, delta, 1, false);
    }

    /** Draws the field (batch begun); password shows dots instead of the text. */
    public void render(SpriteBatch batch, BitmapFont font, float delta, float alpha, boolean password) {
        renderAlpha = alpha;
        cursorAge += delta;
        boolean focused = isHasFocus();

        String shown = content;
        if (password) {
            StringBuilder sb = new StringBuilder();
            // One '*' for each character, so the masked text has the real text's length.
            for (int i = 0; i < content.length(); i++) {
                sb.append('*');
            }
            shown = sb.toString();
        }
        // A focused empty field shows no placeholder, only the cursor.
        boolean placeholder = shown.length() == 0 && !focused;
        if (placeholder) {
            shown = placeholderContent;
        }

        // The padding is 1.5% of the smaller screen side, for example 10.8 when that side is 720.
        float pad = engine.mindim * 0.015f;
        float textWidth = Math.max(1, bounds.width - pad * 2);
        font.getData().setScale(fontScale > 0 ? fontScale : engine.game.assetProvider.fontScaleMedium);
        // Wraps when the field can grow or is taller than about two lines.
        boolean wrap = expandable || baseHeight > font.getLineHeight() * 2.2f;
        // Empty text is measured as " ", so the layout still has one line of height for the
        // expansion below.
        layout.setText(font, shown.length() == 0 ? " " : shown, Color.WHITE, textWidth, Align.left, wrap);

        if (expandable) {
            // grows downward, keeping its top edge
            float top = bounds.y + bounds.height;
            // Example: base 60, max 200, and text 150 plus 20 padding give 170. If the max is
            // below the base, the base wins.
            float h = Math.max(baseHeight, Math.min(expandMaxHeight, layout.height + pad * 2 + topPadding));
            bounds.height = h;
            // Moving y down by the growth keeps the top edge in place.
            bounds.y = top - h;
        }

        // background
        if (useShapeBackground) {
            // the shape helper pauses the batch around the shape
            engine.shapeHelper.drawRoundedRect(batch, backgroundColor.r, backgroundColor.g, backgroundColor.b,
                    backgroundColor.a, bounds.x, bounds.y, bounds.width, bounds.height,
                    engine.mindim * 0.015f, alpha);
        } else {
            TextureRegion bg = backgroundTextureRegion != null ? backgroundTextureRegion : engine.game.assetProvider.pane;
            if (bg != null) {
                batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * alpha);
                batch.draw(bg, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
        // Reset so later draws in the batch are not tinted.
        batch.setColor(1, 1, 1, 1);

        // text, from the top (single lines centred vertically)
        Color fc = placeholder ? placeholderFontColor : normalFontColor;
        font.setColor(fc.r, fc.g, fc.b, fc.a * alpha);
        float textTop;
        if (wrap) {
            textTop = bounds.y + bounds.height - pad - topPadding;
        } else {
            // font.draw places text from its top, so the midpoint plus half the cap height centres
            // one line.
            textTop = bounds.y + bounds.height * 0.5f + font.getCapHeight() * 0.5f;
        }
        font.draw(batch, shown, bounds.x + pad, textTop, textWidth, Align.left, wrap);

        // blinking cursor after the text
        if (focused && ((int) (cursorAge * 2)) % 2 == 0) {
            layout.setText(font, shown.length() == 0 ? "" : shown, Color.WHITE, textWidth, Align.left, wrap);
            float cx = bounds.x + pad;
            float cy = textTop - font.getCapHeight();
            if (layout.runs.size > 0) {
                com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun last = layout.runs.peek();
                cx = bounds.x + pad + last.x + last.width;
                // The cursor goes to the end of the last line, which the last run's offset places.
                cy = textTop + last.y - font.getCapHeight();
            }
            font.setColor(normalFontColor.r, normalFontColor.g, normalFontColor.b, normalFontColor.a * alpha);
            batch.setColor(normalFontColor.r, normalFontColor.g, normalFontColor.b, normalFontColor.a * alpha);
            // The cursor is the pane region tinted in the font colour, 0.4% of the smaller screen
            // side wide.
            batch.draw(engine.game.assetProvider.pane, cx + engine.mindim * 0.002f, cy,
                    engine.mindim * 0.004f, font.getCapHeight() * 1.3f);
            batch.setColor(1, 1, 1, 1);
        }
    }
}

package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;

/**
 * A tappable rectangle: a texture (tinted with color, or colorDepressed while pressed), an
 * optional icon and a text label, an underline shown while toggled (tabs). checkInput() reports a
 * click: a touch that went down inside the button and was released inside it. bounds is where the
 * button is; drawBounds is where it is drawn this frame (bounds with the wobble applied).
 */
public class Button {

    EngineController engine;

    public Rectangle bounds;
    public Rectangle drawBounds;
    public Rectangle iconBounds;
    /** Pressed look; checkInput sets it while a touch is held on the button. */
    public boolean depressed;
    public String label;
    /** Label used by renderTextLabel, built on demand from label; set to null to rebuild it. */
    public Label textLabel;
    public float extraIconSpacer;

    TextureRegion texture;
    TextureRegion icon;
    TextureRegion underline;
    Sound sound;
    Color color;
    Color colorDepressed;
    Color iconColor;
    Color fontColor;
    Color underlineColor;

    /** Draw the texture inside bounds keeping its aspect ratio. */
    boolean keepAspect;
    boolean flipY;
    boolean wobbleReact;
    float wobbleReactIntensityX;
    float wobbleReactIntensityY;
    float wobbleAge;
    float wobbleTime;
    int textAlignment;
    float iconShrinker;
    boolean ignoreIconForText;
    boolean wordShown;
    boolean togglable;
    boolean toggled;
    boolean autoPlacement;
    float fontScale;
    float textIconPadding;
    float hoverAge;

    BubbleGuide.BubbleType bubbleType;
    int bubbleId;

    // touch tracking
    boolean touchDownInside;
    float downX, downY;
    /**
     * Starting at -2 makes the first check count as a gap, so no press carries over.
     */
    long lastCheckFrame = -2;
    GlyphLayout layout;
    String textLabelContent;

    public Button(EngineController engine, float x, float y, float width, float height, boolean keepAspect) {
        this.engine = engine;
        bounds = new Rectangle(x, y, width, height);
        drawBounds = new Rectangle(x, y, width, height);
        iconBounds = new Rectangle(x, y, 0, 0);
        this.keepAspect = keepAspect;
        color = new Color(1, 1, 1, 1);
        label = "";
        textAlignment = Align.center;
        iconShrinker = 0.1f;
        wobbleReactIntensityX = 0.12f;
        wobbleReactIntensityY = 0.12f;
        wobbleTime = 0.3f;
        // Starting at wobbleTime means no wobble until the first click.
        wobbleAge = wobbleTime;
        fontScale = 1f;
        layout = new GlyphLayout();
        updateDrawBounds();
    }

    // ---------------------------------------------------------------- layout

    public void set(float x, float y, float width, float height, boolean keepAspect) {
        this.keepAspect = keepAspect;
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        updateDrawBounds();
    }

    /** Moves the button, keeping its size. */
    public void set(float x, float y) {
        bounds.x = x;
        bounds.y = y;
        updateDrawBounds();
    }

    public void setBounds(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void setY(float y) {
        bounds.y = y;
        updateDrawBounds();
    }

    /** Glides the button toward (x, y), about 90% of the way in a quarter second. */
    public void setHovering(float x, float y, float delta) {
        // Clamped at 1 so a long frame snaps to the target and never overshoots. At 60 fps f is
        // 0.15, and 15 frames leave about 9% of the distance.
        float f = Math.min(1, delta * 9f);
        bounds.x += (x - bounds.x) * f;
        bounds.y += (y - bounds.y) * f;
        updateDrawBounds();
    }

    /** Places the button at (x, y) with a slow, light up-and-down bob. */
    public void setHoveringLight(float x, float y, float delta) {
        hoverAge += delta;
        bounds.x = x;
        // The bob is 4% of the height, with a period of about 2.5 s.
        bounds.y = y + (float) Math.sin(hoverAge * 2.5f) * bounds.height * 0.04f;
        updateDrawBounds();
    }

    /** Recomputes drawBounds (bounds with the current wobble) and the icon position. */
    void updateDrawBounds() {
        float sx = 0, sy = 0;
        if (wobbleAge < wobbleTime) {
            // A damped sine over one cycle. At t 0.25, w is 0.75, so with intensity 0.12 the width
            // grows 9% while the height shrinks 9%.
            float t = wobbleAge / wobbleTime;
            float w = (float) Math.sin(t * Math.PI * 2) * (1 - t);
            sx = w * wobbleReactIntensityX;
            sy = -w * wobbleReactIntensityY;
        }
        if (depressed && wobbleReact) {
            // While held, a wobbling button also shrinks 4% each way.
            sx -= 0.04f;
            sy -= 0.04f;
        }
        float dw = bounds.width * sx;
        float dh = bounds.height * sy;
        // The size change is split evenly on both sides, so the button scales about its centre.
        drawBounds.set(bounds.x - dw * 0.5f, bounds.y - dh * 0.5f, bounds.width + dw, bounds.height + dh);
        sizeIcon();
    }

    /** Places the icon: a square inside the left of the button, shrunk by iconShrinker. */
    public void sizeIcon() {
        if (icon == null) {
            iconBounds.set(drawBounds.x, drawBounds.y, 0, 0);
            return;
        }
        // With height 100 and iconShrinker 0.1, the icon is 80 high and inset 10. A region with
        // zero height is treated as square.
        float size = drawBounds.height * (1 - iconShrinker * 2);
        float ratio = icon.getRegionHeight() > 0 ? (float) icon.getRegionWidth() / icon.getRegionHeight() : 1;
        iconBounds.set(drawBounds.x + drawBounds.height * iconShrinker + extraIconSpacer,
                drawBounds.y + drawBounds.height * iconShrinker, size * ratio, size);
    }

    public Rectangle getIconBounds() {
        return iconBounds;
    }

    // ---------------------------------------------------------------- setters

    public void setTexture(TextureRegion texture) {
        this.texture = texture;
    }

    public void setIcon(TextureRegion icon) {
        this.icon = icon;
        sizeIcon();
    }

    public void setIconShrinker(float iconShrinker) {
        this.iconShrinker = iconShrinker;
        sizeIcon();
    }

    public void setIconColor(Color iconColor) {
        // Colours are copied, so later changes to the caller's Color do not reach the button.
        this.iconColor = iconColor == null ? null : new Color(iconColor);
    }

    public void setExtraIconSpacer(float extraIconSpacer) {
        this.extraIconSpacer = extraIconSpacer;
        sizeIcon();
    }

    public void setColor(Color color) {
        this.color = new Color(color);
    }

    public Color getColor() {
        return color;
    }

    public void setColorDepressed(Color colorDepressed) {
        this.colorDepressed = new Color(colorDepressed);
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = new Color(fontColor);
        if (textLabel != null) {
            textLabel.setColor(this.fontColor);
        }
    }

    public void setLabel(String label) {
        // Null becomes "", so the length checks elsewhere hold.
        this.label = label == null ? "" : label;
    }

    /** A short word render draws over the whole button, for a button that shows only a plain shape. */
    public void setWord(String word) {
        setLabel(word);
        // wordShown makes renderWithAlpha draw the label every frame across the whole button.
        ignoreIconForText = true;
        wordShown = true;
    }

    /** Sets the label and the font scale renderText draws it with (the font is always the one passed there). */
    public void setLabel(String label, BitmapFont font, float fontScale) {
        setLabel(label);
        this.fontScale = fontScale;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
        // Clearing textLabel makes renderTextLabel rebuild it with the new alignment.
        textLabel = null;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setWobbleReact(boolean wobbleReact) {
        this.wobbleReact = wobbleReact;
    }

    public void setWobbleReactIntensityX(float f) {
        wobbleReactIntensityX = f;
    }

    public void setWobbleReactIntensityY(float f) {
        wobbleReactIntensityY = f;
    }

    public void setIgnoreIconForText(boolean ignoreIconForText) {
        this.ignoreIconForText = ignoreIconForText;
    }

    public void setTogglable(boolean togglable) {
        this.togglable = togglable;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public void setUnderline(TextureRegion underline) {
        this.underline = underline;
    }

    public void setUnderlineColor(Color underlineColor) {
        this.underlineColor = underlineColor == null ? null : new Color(underlineColor);
    }

    public void setAutoPlacement(boolean autoPlacement) {
        this.autoPlacement = autoPlacement;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setTextIconPadding(float textIconPadding) {
        this.textIconPadding = textIconPadding;
    }

    public float getTextIconPadding() {
        return textIconPadding;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /** Marks this button as the target of the bubble guide's hint of the given type. */
    public void registerWithBubble(BubbleGuide.BubbleType bubbleType, int bubbleId) {
        this.bubbleType = bubbleType;
        this.bubbleId = bubbleId;
    }

    public BubbleGuide.BubbleType getBubbleType() {
        return bubbleType;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    // ---------------------------------------------------------------- input

    /** True once per click on the button (down and up inside its bounds). */
    public boolean checkInput() {
        return checkInput(bounds);
    }

    /** As checkInput, with the hit area widened to 1.6 times the button about its centre. */
    public boolean checkInputWide() {
        return checkInputWide(1.6f, 1.6f);
    }

    /** As checkInput, with the hit area scaled by the given factors about the button's centre. */
    public boolean checkInputWide(float factorX, float factorY) {
        float w = bounds.width * factorX;
        float h = bounds.height * factorY;
        // For a 100-wide button at 1.6, the hit area is 160 wide, reaching 30 past each side.
        Rectangle hit = new Rectangle(bounds.x + bounds.width * 0.5f - w * 0.5f,
                bounds.y + bounds.height * 0.5f - h * 0.5f, w, h);
        return checkInput(hit);
    }

    boolean checkInput(Rectangle hit) {
        // a press only counts when the button was checked on every frame since it went down
        long frame = Gdx.graphics.getFrameId();
        if (frame > lastCheckFrame + 1) {
            touchDownInside = false;
        }
        lastCheckFrame = frame;
        float x = Gdx.input.getX();
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.isTouched()) {
            if (Gdx.input.justTouched()) {
                // The down point is kept to measure drags against.
                touchDownInside = hit.contains(x, y);
                downX = x;
                downY = y;
            } else if (touchDownInside) {
                // a drag (e.g. a scroll) cancels the press
                float slop = engine.mindim * 0.05f;
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    touchDownInside = false;
                }
            }
            depressed = touchDownInside;
            return false;
        }
        // A release outside the hit area ends the press without a click.
        if (touchDownInside) {
            touchDownInside = false;
            depressed = false;
            if (hit.contains(x, y)) {
                onClicked();
                return true;
            }
        }
        return false;
    }

    /** Drops a press in progress without a click. */
    public void cancelInput() {
        touchDownInside = false;
        depressed = false;
    }

    void onClicked() {
        if (togglable) {
            // Toggles only on a click; setToggled sets the state directly.
            toggled = !toggled;
        }
        if (wobbleReact) {
            wobbleAge = 0;
        }
        if (sound != null) {
            engine.game.assetProvider.playSound(sound, 0.25f);
        }
    }

    // ---------------------------------------------------------------- rendering (batch begun)

    public void render(SpriteBatch batch, float delta) {
        renderWithAlpha(batch, delta, 1);
    }

    /** Draws the texture, icon and underline with the given alpha. */
    public void renderWithAlpha(SpriteBatch batch, float delta, float alpha) {
        // The wobble only advances while the button is drawn.
        if (wobbleAge < wobbleTime) {
            wobbleAge += delta;
        }
        updateDrawBounds();

        Color c = color;
        if (depressed) {
            // Without colorDepressed, the pressed tint is 60% of each channel, keeping alpha.
            c = colorDepressed != null ? colorDepressed : new Color(color.r * 0.6f, color.g * 0.6f, color.b * 0.6f, color.a);
        }
        if (texture != null) {
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            float x = drawBounds.x, y = drawBounds.y, w = drawBounds.width, h = drawBounds.height;
            // Fits the texture inside drawBounds and centres it: a square texture in 200x100 is
            // drawn 100x100, shifted 50 right.
            if (keepAspect && texture.getRegionWidth() > 0 && texture.getRegionHeight() > 0) {
                float ratio = (float) texture.getRegionWidth() / texture.getRegionHeight();
                if (w / h > ratio) {
                    float nw = h * ratio;
                    x += (w - nw) * 0.5f;
                    w = nw;
                } else {
                    float nh = w / ratio;
                    y += (h - nh) * 0.5f;
                    h = nh;
                }
            }
            if (flipY) {
                // A negative height drawn from the top edge flips the texture within the same box.
                batch.draw(texture, x, y + h, w, -h);
            } else {
                batch.draw(texture, x, y, w, h);
            }
        }
        if (icon != null) {
            // An icon on a bare button takes the button's tint; over a texture it is white.
            Color ic = iconColor != null ? iconColor : (texture == null ? c : Color.WHITE);
            batch.setColor(ic.r, ic.g, ic.b, ic.a * alpha);
            batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
        if (underline != null && toggled) {
            Color uc = underlineColor != null ? underlineColor : Color.WHITE;
            batch.setColor(uc.r, uc.g, uc.b, uc.a * alpha);
            // The underline is a strip 0.6% of mindim high along the bottom edge.
            batch.draw(underline, drawBounds.x, drawBounds.y, drawBounds.width, engine.mindim * 0.006f);
        }
        if (wordShown) {
            renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, alpha, delta);
        }
        if (bubbleType != null) {
            // The bubble hint is drawn last, over the button.
            engine.bubbleGuide.render(batch, this, alpha);
        }
        // Reset so later draws on this batch are not tinted.
        batch.setColor(1, 1, 1, 1);
    }

    /** Draws the button and its label, the text scaled to fit beside the icon. */
    public void renderAuto(SpriteBatch batch, float delta, float alpha) {
        renderWithAlpha(batch, delta, alpha);
        BitmapFont font = engine.game.assetProvider.fontMain;
        float scale = engine.game.assetProvider.fontScaleMedium * 0.9f;
        Rectangle area = textArea();
        font.getData().setScale(scale);
        layout.setText(font, label);
        // Shrinks the text to 95% of the area: 250 wide in a 200 area scales by 190/250, or 0.76.
        if (layout.width > area.width * 0.95f && layout.width > 0) {
            scale *= area.width * 0.95f / layout.width;
        }
        Color fc = fontColor != null ? fontColor : Color.WHITE;
        font.setColor(fc.r, fc.g, fc.b, fc.a * alpha);
        drawText(batch, font, label, 0.5f, scale);
    }

    /** Draws the label with the given font scale; yPct places the text's middle in the height. */
    public void renderText(SpriteBatch batch, BitmapFont font, float yPct, float fontScale) {
        drawText(batch, font, label, yPct, fontScale);
    }

    /** Draws the given text over the button at the font's current scale. */
    public void renderText(SpriteBatch batch, BitmapFont font, String text, float yPct) {
        // Uses whatever scale the shared font was last given.
        drawText(batch, font, text, yPct, font.getData().scaleX);
    }

    void drawText(SpriteBatch batch, BitmapFont font, String text, float yPct, float scale) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The scale is set on the shared font and stays for later users.
        font.getData().setScale(scale);
        if (fontColor != null) {
            font.setColor(fontColor);
        }
        Rectangle area = textArea();
        // font.draw takes the top of the text. Adding half the cap height puts the middle of
        // capitals on the yPct line.
        float y = drawBounds.y + drawBounds.height * yPct + font.getCapHeight() * 0.5f;
        font.draw(batch, text, area.x, y, area.width, textAlignment, false);
    }

    /** Area the label is laid out in: the button less the icon (unless ignoreIconForText). */
    Rectangle textArea() {
        return textArea(drawBounds);
    }

    Rectangle textArea(Rectangle b) {
        Rectangle r = new Rectangle(b);
        if (icon != null && !ignoreIconForText) {
            // iconBounds is sized from drawBounds, so its width is rescaled to b's height. This
            // lets textArea(bounds) ignore the wobble.
            float iconWidth = b.height > 0 && drawBounds.height > 0 ? iconBounds.width * b.height / drawBounds.height : 0;
            // With height 100, iconShrinker 0.1 and an 80-wide icon, the text starts 95 in: 10
            // inset, 80 icon, 5 gap.
            float left = b.x + b.height * iconShrinker + extraIconSpacer + iconWidth + textIconPadding + b.height * 0.05f;
            r.width = b.x + b.width - left;
            r.x = left;
        } else if (textIconPadding > 0) {
            r.x += textIconPadding;
            r.width -= textIconPadding;
        }
        return r;
    }

    /**
     * Draws the label through a Label that shrinks it to fit the button (single line). The label
     * follows bounds, not the wobble, so it is only laid out again when the button moves.
     */
    public void renderTextLabel(SpriteBatch batch, BitmapFont font, float maxFontScale, float alpha, float delta) {
        if (label == null || label.length() == 0) {
            return;
        }
        // Rebuilt when the label text changes or textLabel was cleared; otherwise it is only
        // repositioned.
        if (textLabel == null || !label.equals(textLabelContent)) {
            textLabel = new Label(engine, font, maxFontScale);
            textLabel.setSingleLine(true);
            textLabel.setCenterVertically(true);
            textLabel.setAlign(textAlignment);
            // The text may shrink to 40% of maxFontScale to fit.
            textLabel.setMinFontScale(maxFontScale * 0.4f);
            textLabel.setColor(fontColor != null ? fontColor : Color.WHITE);
            textLabel.setTopPadding(0);
            textLabel.setBottomPadding(0);
            Rectangle area = textArea(bounds);
            textLabel.setSize(area.width, area.height);
            textLabel.setPosition(area.x, area.y);
            textLabel.setContent(label);
            textLabelContent = label;
        } else {
            updateLabelPosition();
        }
        textLabel.render(batch, delta, alpha);
    }

    /** Moves the text label (renderTextLabel) to the button's current text area. */
    public void updateLabelPosition() {
        if (textLabel != null) {
            Rectangle area = textArea(bounds);
            if (textLabel.getWidth() != area.width || textLabel.getHeight() != area.height) {
                textLabel.setSize(area.width, area.height);
            }
            if (textLabel.getX() != area.x || textLabel.getY() != area.y) {
                textLabel.setPosition(area.x, area.y);
            }
        }
    }

    /** Pressed highlight drawn over whatever was drawn in the button's place. */
    public void renderOverlayEffects(SpriteBatch batch, float delta) {
        if (depressed) {
            batch.setColor(1, 1, 1, 0.25f);
            batch.draw(engine.game.assetProvider.circle, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            batch.setColor(1, 1, 1, 1);
        }
    }
}

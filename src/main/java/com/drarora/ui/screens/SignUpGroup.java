package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * A sign-in or sign-up screen: makes, places and draws the white labels, light input fields,
 * shaded buttons and the back (x) button these screens share.
 */
abstract class SignUpGroup extends ScreenBase {

    SignUpGroup(EngineController engine) {
        super(engine);
    }

    /** A white, horizontally centred label with the given text. */
    Label makeLabel(float fontScale, boolean singleLine, String text) {
        Label l = new Label(engine, engine.game.assetProvider.fontMain, fontScale);
        // Text may shrink down to 70% of the smallest font scale.
        l.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        l.setColor(Color.WHITE);
        l.setSingleLine(singleLine);
        l.setAlign(Align.center);
        l.setContent(text);
        return l;
    }

    /** Finishes a "... must be between" text with its limits: " 3 and 16 characters." */
    String between(int min, int max) {
        return " " + min + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " " + max + " "
                + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS");
    }

    /**
     * Text is dark on a light field, and the placeholder uses the same dark at 40% alpha. maxChars
     * caps the typed length.
     */
    InputField makeField(String placeholder, int maxChars) {
        InputField f = new InputField(engine);
        f.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
        f.setPlaceholderContent(placeholder);
        f.setMaxChars(maxChars);
        f.setNormalFontColor(new Color(0.1f, 0.1f, 0.1f, 1));
        f.setPlaceholderFontColor(new Color(0.1f, 0.1f, 0.1f, 0.4f));
        f.setBackgroundColor(new Color(0.95f, 0.95f, 0.95f, 1));
        return f;
    }

    Button makeButton(String label, Color color) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        // A null colour gives a grey button.
        b.setColor(color != null ? color : Color.GRAY);
        // Every button darkens to the same grey while pressed.
        b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        b.setWobbleReact(true);
        b.setTextAlignment(Align.center);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    /** The back (x) button; placeBack puts it in the top right corner. */
    Button makeBack() {
        Button b = new Button(engine, 0, 0, 1, 1, true);
        b.setTexture(engine.game.assetProvider.xmark);
        b.setWord("Back");
        b.setColor(new Color(1, 1, 1, 1));
        b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        b.setWobbleReact(true);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    void placeBack(Button back) {
        // The side is 7.8% of the smaller screen side, with a fifth of it left free at the top and
        // right. A 500 smaller side gives 39 with a margin of 7.8.
        float c = engine.mindim * 0.078f;
        back.set(engine.width - c * 1.2f, engine.height - c * 1.2f, c, c, true);
    }

    /** Draws a button and its caption; the batch is begun. */
    void drawButton(SpriteBatch batch, Button b, float parentAlpha) {
        b.render(batch, parentAlpha);
        // The caption is drawn in the medium font scale, on top of the button.
        b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1, parentAlpha);
    }
}

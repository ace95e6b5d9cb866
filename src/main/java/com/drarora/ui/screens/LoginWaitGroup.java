package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.drarora.GameProvider;

/**
 * Wait screen: the first screen the engine shows, while the app connects and loads. It draws the
 * background colour with the loading logo in the middle and a ring of dots turning around it; the
 * dots take the icon colours (getColor), which the game also hands out through getIconColor. The
 * same logo and dots, over a dimmed screen and with the engine's waiting message, make the waiting
 * overlay (renderWaitingOverlay) shown while input is blocked. While the connection failed or was
 * lost, the connection error shows under the logo with a button that connects again.
 */
public class LoginWaitGroup extends SignUpGroup {

    static final int ICON_DOTS = 8;

    /**
     * The screen's own reference to the engine, set in the constructor alongside the one given to
     * the base class.
     */
    EngineController engine;
    GameProvider game;

    /** Colours of the icon's parts, in order; the dots cycle through them. */
    Color[] iconColors;
    float age;

    Label error;
    Button reconnect;

    public LoginWaitGroup(EngineController engine, GameProvider game) {
        super(engine);
        this.engine = engine;
        this.game = game;
        // A single white colour until init reads the theme, so getColor works even before init.
        iconColors = new Color[] { new Color(Color.WHITE) };
    }

    @Override
    public void init() {
        super.init();
        SmartLog.log("LoginWaitGroup init()");
        // The icon takes the first four ordered theme colours (the specializer falls back to one
        // orange when no colour list was read).
        iconColors = new Color[4];
        for (int i = 0; i < iconColors.length; i++) {
            // Copies are taken, so later changes to the specializer's colours do not reach the
            // icon.
            iconColors[i] = new Color(engine.specializer.getOrderedColor(i));
        }
        // The animation restarts on each init.
        age = 0;
        error = makeLabel(engine.game.assetProvider.fontScaleMedium, false, " ");
        reconnect = makeButton(" ", Colors.get("buttonBlue"));
    }

    @Override
    public void open() {
        super.open();
        SmartLog.logMethod();
        // texts are set on each open: a language restored at the start comes after init
        error.setContent(engine.languageManager.getLang("GENERAL_CONNECTION_ERROR"));
        reconnect.setLabel(engine.languageManager.getLang("GENERAL_FORCE_RECONNECT"));
        error.setSize(engine.width * 0.8f, engine.mindim * 0.2f);
        // The error text sits over the lower part of the screen, with the reconnect button below
        // it at 6% of the height. Both are 80% wide.
        error.setPosition(engine.width * 0.1f, engine.height * 0.18f);
        reconnect.set(engine.width * 0.1f, engine.height * 0.06f, engine.width * 0.8f, engine.mindim * 0.11f, false);
    }

    boolean failed() {
        ConnectionManager.Status status = engine.connectionManager.getStatus();
        return status == ConnectionManager.Status.CONNECTION_FAILED || status == ConnectionManager.Status.CONNECTION_LOST;
    }

    @Override
    public void updateInput(float delta) {
        // Reconnect reacts only while the connection failed or was lost. It is checked even when
        // engine.inputBound is set.
        if (failed() && reconnect.checkInput()) {
            engine.connectionManager.connect();
        }
    }

    /** Colour of the icon's part at index; indices wrap around the icon's colours. */
    public Color getColor(int index) {
        if (iconColors == null || iconColors.length == 0) {
            return Color.WHITE;
        }
        // Negative indices use their absolute value. With four colours, -5 and 5 both pick 5 % 4 =
        // 1.
        if (index < 0) {
            index = -index;
        }
        return iconColors[index % iconColors.length];
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        // The time step is parentAlpha, so the ring turns more slowly while the screen fades in.
        age += parentAlpha;

        // The batch is begun and ended only if the caller has not already begun it.
        boolean began = !batch.isDrawing();
        if (began) {
            batch.begin();
        }
        // Without the asset provider or the cut background, only the icon and any error are drawn.
        if (engine.game.assetProvider != null && engine.game.assetProvider.cutBG != null) {
            engine.game.drawSpecializedBackground(batch, parentAlpha);
        }
        // The icon is 30% of the smaller side, centred on the screen.
        renderIcon(batch, engine.width * 0.5f, engine.height * 0.5f, engine.mindim * 0.3f, 1);
        if (failed()) {
            error.render(batch, parentAlpha, 1);
            drawButton(batch, reconnect, parentAlpha);
        }
        batch.setColor(1, 1, 1, 1);
        if (began) {
            batch.end();
        }
    }

    /**
     * Waiting overlay over everything: the screen is dimmed, the icon turns in the middle and the
     * engine's waiting message is written below it.
     */
    public void renderWaitingOverlay(SpriteBatch batch, float width, float height) {
        // A fixed step of about one frame at 60 per second, since no delta is passed in.
        age += 0.016f;
        boolean began = !batch.isDrawing();
        if (began) {
            batch.begin();
        }
        TextureRegion pane = engine.game.assetProvider.pane;
        if (pane != null) {
            // 60% black over the whole area dims whatever lies below.
            batch.setColor(0, 0, 0, 0.6f);
            batch.draw(pane, 0, 0, width, height);
        }
        // For example, 1000 by 600 gives an icon of 132.
        float size = Math.min(width, height) * 0.22f;
        renderIcon(batch, width * 0.5f, height * 0.5f, size, 1);

        String message = engine.getWaitingOverlayMessage();
        if (message != null && message.length() > 0 && engine.game.assetProvider.fontMain != null) {
            engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
            // The main font is shared and keeps the last scale set on it, so the scale is set here
            // every time.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
            // The message wraps, centred in the middle 80% of the width, starting 0.75 icon sizes
            // below the centre.
            engine.game.assetProvider.fontMain.draw(batch, message, width * 0.1f, height * 0.5f - size * 0.75f,
                    width * 0.8f, Align.center, true);
        }
        batch.setColor(1, 1, 1, 1);
        if (began) {
            batch.end();
        }
    }

    /** The logo (size wide) centred on cx, cy with the coloured dots turning around it. */
    void renderIcon(SpriteBatch batch, float cx, float cy, float size, float alpha) {
        TextureRegion logo = engine.game.assetProvider.loadingLogoSpecializedRegion;
        TextureRegion dot = engine.game.assetProvider.circle;
        if (logo != null) {
            batch.setColor(1, 1, 1, alpha);
            batch.draw(logo, cx - size * 0.5f, cy - size * 0.5f, size, size);
        }
        if (dot != null) {
            // The radius puts the dots outside the logo: a 100-wide logo has its edge at 50 and
            // its dots at 72.
            float radius = size * 0.72f;
            float dotSize = size * 0.1f;
            for (int i = 0; i < ICON_DOTS; i++) {
                // Eight dots sit 45 degrees apart and turn at 2.4 radians per unit of age.
                double angle = age * 2.4f + i * (Math.PI * 2 / ICON_DOTS);
                // the dots pulse one after another
                float pulse = 0.6f + 0.4f * (float) Math.abs(Math.sin(age * 3f + i * 0.5f));
                Color c = getColor(i);
                batch.setColor(c.r, c.g, c.b, alpha);
                // Each dot is 10% of the logo size, scaled by a pulse between 60% and 100%.
                float s = dotSize * pulse;
                batch.draw(dot, cx + (float) Math.cos(angle) * radius - s * 0.5f,
                        cy + (float) Math.sin(angle) * radius - s * 0.5f, s, s);
            }
        }
    }
}

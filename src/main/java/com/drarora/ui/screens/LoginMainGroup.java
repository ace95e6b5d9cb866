package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * First login screen: the logo over the registration background with "join" (new account, on to
 * the login type screen), "log in" (existing account) and Facebook sign-in. It also draws the
 * backgrounds the game hands out (specialized, textured, registration) and the small loading icon.
 */
public class LoginMainGroup extends SignUpGroup {

    Button logo;
    Button join;
    Button login;
    Button facebook;

    /**
     * Drives the loading icon's turn. It grows by parentAlpha per rendered frame and by 0.016 per
     * loading-icon draw.
     */
    float age;

    public LoginMainGroup(EngineController engine) {
        super(engine);
    }

    @Override
    public void init() {
        super.init();

        // This is a button only so the logo wobbles; its input is never checked here.
        logo = new Button(engine, 0, 0, 1, 1, true);
        logo.setTexture(engine.game.assetProvider.loadingLogoSpecializedRegion);
        logo.setColor(new Color(1, 1, 1, 1));
        logo.setWobbleReact(true);

        join = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"), Colors.get("buttonBlue"));
        login = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"), new Color(0.35f, 0.35f, 0.35f, 1));
        facebook = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"), Color.valueOf("3b5998"));

        // Laid out at once, so the buttons have sizes even before the first open.
        layout();
    }

    /** Lays the screen out; the game also calls it on every resize. */
    @Override
    public void open() {
        super.open();
        layout();
    }

    void layout() {
        // Open can run before init, for example on a resize. There is nothing to place then.
        if (logo == null) {
            return;
        }
        // The square logo is 40% of the smaller side, centred at 62% of the height. A 600 smaller
        // side gives a 240 logo.
        float wh = engine.mindim * 0.4f;
        logo.set(engine.width * 0.5f - wh * 0.5f, engine.height * 0.62f - wh * 0.5f, wh, wh, true);
        float bw = engine.landscape ? engine.width * 0.4f : engine.width * 0.7f;
        float bh = engine.mindim * 0.11f;
        float x = engine.width * 0.5f - bw * 0.5f;
        join.set(x, engine.height * 0.30f, bw, bh, false);
        // Each button sits 1.25 rows below the previous one, leaving a quarter-row gap.
        login.set(x, engine.height * 0.30f - bh * 1.25f, bw, bh, false);
        facebook.set(x, engine.height * 0.30f - bh * 2.5f, bw, bh, false);
    }

    @Override
    public void updateInput(float delta) {
        if (engine.inputBound) {
            return;
        }
        // Only one action runs per frame, in the order join, log in, Facebook.
        if (join.checkInput()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
        } else if (login.checkInput()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_EXISTING, false);
        } else if (facebook.checkInput()) {
            engine.actionResolver.signUpFacebook();
        }
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        age += parentAlpha;
        batch.begin();
        engine.game.drawRegistrationBackground(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        logo.render(batch, parentAlpha);
        for (Button b : new Button[] { join, login, facebook }) {
            drawButton(batch, b, parentAlpha);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /** The cut background tinted with the game's theme colour. Batch is begun. */
    public void drawSpecializedBackground(SpriteBatch batcher, float interpolationDangerzone) {
        // Without a theme colour yet, dark grey is used.
        Color c = engine.game.backgroundColor != null ? engine.game.backgroundColor : Color.DARK_GRAY;
        drawCutBG(batcher, c.r, c.g, c.b, 1);
    }

    /** The cut background as it is. Batch is begun. */
    public void drawTexturedBackground(SpriteBatch batcher, float interpolationDangerzone) {
        drawCutBG(batcher, 1, 1, 1, 1);
    }

    /** The cut background darkened, under the login and sign-up screens. Batch is begun. */
    public void drawRegistrationBackground(SpriteBatch batcher, float interpolationDangerzone) {
        Color c = engine.game.backgroundColor != null ? engine.game.backgroundColor : Color.DARK_GRAY;
        // The theme colour at 55%; for example, a red of 0.8 becomes 0.44.
        drawCutBG(batcher, c.r * 0.55f, c.g * 0.55f, c.b * 0.55f, 1);
    }

    void drawCutBG(SpriteBatch batcher, float r, float g, float b, float a) {
        TextureRegion bg = engine.game.assetProvider.cutBG;
        // Nothing is drawn until the cut background is loaded.
        if (bg == null) {
            return;
        }
        batcher.setColor(r, g, b, a);
        batcher.draw(bg, 0, 0, engine.width, engine.height);
        // The tint is reset so that later draws on the batch are not coloured.
        batcher.setColor(1, 1, 1, 1);
    }

    /** A small turning loading icon in the bottom-right corner, in the game's icon colours. */
    public void renderLoadingIcon(SpriteBatch batch, float width, float height) {
        TextureRegion dot = engine.game.assetProvider.circle;
        if (dot == null) {
            return;
        }
        // A fixed step of about one frame at 60 per second, since no delta is passed in.
        age += 0.016f;
        // The batch is begun and ended only if the caller has not already begun it, so this works
        // both inside and outside a begun batch.
        boolean began = !batch.isDrawing();
        if (began) {
            batch.begin();
        }
        // The icon is 5% of the smaller side, with its centre 1.5 sizes in from the right and
        // bottom edges.
        float size = Math.min(width, height) * 0.05f;
        float cx = width - size * 1.5f;
        float cy = size * 1.5f;
        for (int i = 0; i < 6; i++) {
            // Six dots sit 60 degrees apart. The minus sign turns them opposite to the wait
            // screen's ring.
            double angle = -age * 3f + i * Math.PI / 3;
            Color c = engine.game.getIconColor(i);
            batch.setColor(c.r, c.g, c.b, 1);
            float s = size * 0.3f;
            batch.draw(dot, cx + (float) Math.cos(angle) * size * 0.6f - s * 0.5f,
                    cy + (float) Math.sin(angle) * size * 0.6f - s * 0.5f, s, s);
        }
        batch.setColor(1, 1, 1, 1);
        if (began) {
            batch.end();
        }
    }
}

/*
 * Logs an existing account in with a non-empty username and password sent with the email auth
 * type, or starts Facebook sign-in; back returns to the first login screen. init builds the
 * elements and, when rebuilt while open, calls open again to lay them out in one centred column.
 * After hideFbButton the Facebook button is neither drawn nor tested for taps.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Login of an existing account: username and password, or Facebook sign-in (its button can be
 * hidden with hideFbButton, e.g. once Facebook was found unusable).
 */
public class LoginExistingGroup extends SignUpGroup {

    Label title;
    InputField usernameField;
    InputField passwordField;
    Button login;
    Button facebook;
    Button back;

    /**
     * Set by hideFbButton and never cleared in this class, so the button stays hidden for the life
     * of this object.
     */
    boolean fbButtonHidden;

    public LoginExistingGroup(EngineController engine) {
        super(engine);
    }

    @Override
    public void init() {
        super.init();

        title = makeLabel(engine.game.assetProvider.fontScaleLarge, true, engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"));

        usernameField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"), 40);
        passwordField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"), 40);

        login = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_LOGIN"), Colors.get("buttonBlue"));
        facebook = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"), Color.valueOf("3b5998"));

        back = makeBack();

        // rebuilt while showing (language change): lay the new elements out again
        if (isOpen) {
            open();
        }
    }

    @Override
    public void open() {
        super.open();
        // Same centred column as the other sign-up screens. Rows are 0.11 of the shorter side tall
        // and sit 1.2, 2.7 and 4.2 row heights below the username row at 60% of the height.
        float w = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        float x = engine.width * 0.5f - w * 0.5f;
        float h = engine.mindim * 0.11f;
        title.setSize(w, h);
        title.setPosition(x, engine.height * 0.75f);
        usernameField.set(x, engine.height * 0.6f, w, h);
        passwordField.set(x, engine.height * 0.6f - h * 1.2f, w, h);
        login.set(x, engine.height * 0.6f - h * 2.7f, w, h, false);
        facebook.set(x, engine.height * 0.6f - h * 4.2f, w, h, false);
        placeBack(back);
    }

    /** Takes the Facebook sign-in button off this screen. */
    public void hideFbButton() {
        fbButtonHidden = true;
    }

    @Override
    public void updateInput(float delta) {
        if (engine.inputBound) {
            return;
        }
        usernameField.updateInput(delta, false);
        passwordField.updateInput(delta, true);
        if (back.checkInputWide()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
        } else if (login.checkInput() || passwordField.wasSubmitFired()) {
            String username = usernameField.getContent().trim();
            // With either entry empty nothing is sent and nothing is shown.
            if (username.length() > 0 && passwordField.getContent().length() > 0) {
                // The trimmed name is stored with the game before the request, while the password
                // is sent untrimmed.
                engine.game.setPendingSignInUsernameField(username);
                engine.connectionManager.login(username, passwordField.getContent(), "email");
            }
        } else if (!fbButtonHidden && facebook.checkInput()) {
            engine.actionResolver.signUpFacebook();
        }
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        batch.begin();
        engine.game.drawRegistrationBackground(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        title.render(batch, parentAlpha, 1);
        usernameField.render(batch, engine.game.assetProvider.fontInput, parentAlpha);
        passwordField.render(batch, engine.game.assetProvider.fontInput, parentAlpha, 1, true);
        drawButton(batch, login, parentAlpha);
        if (!fbButtonHidden) {
            drawButton(batch, facebook, parentAlpha);
        }
        back.render(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

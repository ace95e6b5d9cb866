/*
 * Collects a new account's username, password, email and age and checks them locally in validate.
 * When all pass, it stores the username with the game and calls connectionManager.login with the
 * email auth type plus the email and age. The server's reply comes back through
 * emailAccountCreatedCalleback, which moves to the home screen, or through emailAccountRefused,
 * which shows the taken-name text. The hint label shows each local failure, the loading text or
 * that refusal. init builds the elements and open lays them out, so init must run first.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Email sign-up: username (taken over from the sign-up type screen), password, email and age.
 * "Next" checks them and creates the account by logging in with the email auth type; once the
 * server reports the account created (emailAccountCreatedCalleback) the home screen opens.
 */
public class AvatarBirthdayGroup extends SignUpGroup {

    /**
     * Lowest age validate accepts; an entry of 12 fails with the too-young key.
     */
    static final int MIN_AGE = 13;

    Label title;
    Label hint;
    InputField usernameField;
    InputField passwordField;
    InputField emailField;
    InputField ageField;
    Button next;
    Button back;

    public AvatarBirthdayGroup(EngineController engine) {
        super(engine);
    }

    @Override
    public void init() {
        super.init();

        title = makeLabel(engine.game.assetProvider.fontScaleLarge, true, engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));

        hint = makeLabel(engine.game.assetProvider.fontScaleSmall, false, " ");

        usernameField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"), 16);
        passwordField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_PASSWORD"), 40);
        emailField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_EMAIL"), 80);
        ageField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_AGE_MIN"), 3);

        next = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"), Colors.get("buttonBlue"));

        back = makeBack();

        // rebuilt while showing (language change): lay the new elements out again
        if (isOpen) {
            open();
        }
    }

    @Override
    public void open() {
        super.open();
        // The column is 40% of the width in landscape and 80% in portrait, centred. Rows are a
        // tenth of the shorter side tall and step down by 1.2 row heights from 72% of the height,
        // with the title one step above.
        float w = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        float x = engine.width * 0.5f - w * 0.5f;
        float h = engine.mindim * 0.1f;
        float y = engine.height * 0.72f;
        title.setSize(w, h);
        title.setPosition(x, y + h * 1.2f);
        usernameField.set(x, y, w, h);
        passwordField.set(x, y - h * 1.2f, w, h);
        emailField.set(x, y - h * 2.4f, w, h);
        ageField.set(x, y - h * 3.6f, w, h);
        hint.setSize(w, h);
        hint.setPosition(x, y - h * 4.8f);
        next.set(x, y - h * 6.2f, w, h, false);
        placeBack(back);
        // Only an empty field takes the username stored by the sign-up type screen, so text
        // already typed is kept.
        if (usernameField.getContent().length() == 0) {
            usernameField.setContent(engine.game.retrievePendingSignInUsernameField());
        }
    }

    /** The account was created: the app goes on to the home screen. */
    public void emailAccountCreatedCalleback() {
        SmartLog.logMethod();
        // Clears the loading text set when the request was sent.
        hint.setContent(" ");
        engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
    }

    /** The server refused the new account: it holds the username. */
    public void emailAccountRefused() {
        hint.setContent(engine.languageManager.getLang("SIGNUP_UN_TAKEN"));
    }

    /** The language key of what is wrong with the entries, or null when they can be sent. */
    String validate() {
        // Length is measured after trimming, so 3 to 16 characters without surrounding spaces are
        // needed.
        String un = usernameField.getContent().trim();
        if (un.length() < 3) {
            return "GENERAL_SIGNUP_UN_SHORT";
        }
        if (un.length() > 16) {
            return "GENERAL_SIGNUP_UN_LONG";
        }
        if (passwordField.getContent().length() < 4) {
            return "SIGNUP_PW_RECS";
        }
        String email = emailField.getContent().trim();
        if (email.indexOf('@') < 1 || email.lastIndexOf('.') < email.indexOf('@')) {
            return "SIGNUP_EMAIL_INVALID";
        }
        int age;
        try {
            // Empty or non-numeric text throws here and reports the age prompt key.
            age = Integer.parseInt(ageField.getContent().trim());
        } catch (NumberFormatException e) {
            return "GENERAL_SIGNUP_AGE_MIN";
        }
        if (age < MIN_AGE) {
            return "ALERT_TOO_YOUNG";
        }
        return null;
    }

    @Override
    public void updateInput(float delta) {
        if (engine.inputBound) {
            return;
        }
        usernameField.updateInput(delta, false);
        passwordField.updateInput(delta, true);
        emailField.updateInput(delta, false);
        ageField.updateInput(delta, false);
        // Back is tested first and the chain is if/else, so a frame triggers at most one action.
        if (back.checkInputWide()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_TYPE, false);
        } else if (next.checkInput()) {
            String problem = validate();
            if (problem != null) {
                // A password failure also gets the text of between(4, 40) appended; 4 is
                // validate's minimum.
                hint.setContent(engine.languageManager.getLang(problem)
                        + (problem.equals("SIGNUP_PW_RECS") ? between(4, 40) : ""));
            } else {
                hint.setContent(engine.languageManager.getLang("GENERAL_LOADING"));
                String un = usernameField.getContent().trim();
                engine.game.setPendingSignInUsernameField(un);
                // Parsing the age again cannot throw, since validate has just parsed the same
                // content; the outcome arrives later through the two callbacks.
                engine.connectionManager.login(un, passwordField.getContent(), "email", emailField.getContent().trim(),
                        Integer.parseInt(ageField.getContent().trim()));
            }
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
        emailField.render(batch, engine.game.assetProvider.fontInput, parentAlpha);
        ageField.render(batch, engine.game.assetProvider.fontInput, parentAlpha);
        hint.render(batch, parentAlpha, 1);
        drawButton(batch, next, parentAlpha);
        back.render(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

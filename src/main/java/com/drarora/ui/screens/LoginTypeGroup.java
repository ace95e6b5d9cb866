package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Sign-up type screen: the new user picks a username, then signs up through Facebook or with an
 * email account (on to the avatar and birthday screen). The server's answer on the username's
 * availability is shown under the field (setUsernameAvailability); email sign-up goes on only
 * with a name found available.
 */
public class LoginTypeGroup extends SignUpGroup {

    Label title;
    Label availability;
    InputField usernameField;
    Button facebook;
    Button email;
    Button back;

    /** The typed name once the server found it available, else null. */
    String availableUsername;

    public LoginTypeGroup(EngineController engine) {
        super(engine);
    }

    public boolean hasBeenInitialized() {
        return initialized;
    }

    @Override
    public void init() {
        super.init();

        title = makeLabel(engine.game.assetProvider.fontScaleLarge, false, engine.languageManager.getLang("GENERAL_SIGNUP_PICK_UN"));

        availability = makeLabel(engine.game.assetProvider.fontScaleSmall, false, " ");

        // The 16-character limit is the same as on the username selection screen.
        usernameField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"), 16);

        facebook = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_FACEBOOK_SIGNIN"), Color.valueOf("3b5998"));
        email = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_EMAIL"), Colors.get("buttonBlue"));

        back = makeBack();

        // rebuilt while showing (language change): lay the new elements out again
        if (isOpen) {
            open();
        }
    }

    @Override
    public void open() {
        super.open();
        float w = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        float x = engine.width * 0.5f - w * 0.5f;
        float h = engine.mindim * 0.11f;
        title.setSize(w, h * 1.5f);
        title.setPosition(x, engine.height * 0.72f);
        usernameField.set(x, engine.height * 0.58f, w, h);
        // Every open overwrites the field with the pending name, even when it already holds text.
        usernameField.setContent(engine.game.retrievePendingSignInUsernameField());
        availability.setSize(w, h * 0.8f);
        availability.setPosition(x, engine.height * 0.58f - h * 0.9f);
        facebook.set(x, engine.height * 0.34f, w, h, false);
        email.set(x, engine.height * 0.34f - h * 1.25f, w, h, false);
        placeBack(back);
    }

    /**
     * The server's answer for a username: shown under the field when it is the one typed (or when
     * forced by show).
     */
    public void setUsernameAvailability(String username, boolean available, boolean show) {
        if (availability == null) {
            return;
        }
        // Answers for any other name, such as a late answer to an earlier check, neither set nor
        // clear availableUsername.
        boolean current = username != null && username.equals(usernameField.getContent().trim());
        if (current) {
            availableUsername = available ? username : null;
        }
        // When show is set, username must not be null, because its length picks the message.
        if (show || current) {
            availability.setColor(available ? Color.GREEN : Color.RED);
            availability.setContent(engine.languageManager.getLang(available ? "GENERAL_SIGNUP_GOOD"
                    : username.length() < 3 ? "GENERAL_SIGNUP_UN_SHORT" : "GENERAL_SIGNUP_UN_TAKEN"));
        }
    }

    @Override
    public void updateInput(float delta) {
        if (engine.inputBound) {
            return;
        }
        // On a change the old answer is dropped and the trimmed name is sent to be checked again.
        if (usernameField.updateInput(delta, false)) {
            availability.setContent(" ");
            availableUsername = null;
            engine.netManager.checkUsername(usernameField.getContent().trim());
        }
        if (back.checkInputWide()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
        } else if (facebook.checkInput()) {
            // Facebook sign-up needs no confirmed name. The untrimmed text is kept.
            engine.game.setPendingSignInUsernameField(usernameField.getContent());
            engine.actionResolver.signUpFacebook();
        } else if (email.checkInput() && availableUsername != null) {
            engine.game.setPendingSignInUsernameField(usernameField.getContent());
            engine.transitionManager.transitionTo(EngineController.EngineStateType.AVATAR_BIRTHDAY, false);
        }
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        batch.begin();
        engine.game.drawRegistrationBackground(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        title.render(batch, parentAlpha, 1);
        usernameField.render(batch, engine.game.assetProvider.fontInput, parentAlpha);
        availability.render(batch, parentAlpha, 1);
        drawButton(batch, facebook, parentAlpha);
        drawButton(batch, email, parentAlpha);
        back.render(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

/*
 * Lets a signed-in user without a name pick one. Each edit of the field resets the hint and sends
 * the trimmed text to the server through checkUsername. The answer comes back through
 * setUsernameAvailability, which records availableUsername when the name is free. Next does
 * something only while such a name is recorded: it stores the name as pending and logs in with it.
 * init builds the elements, open lays them out from the screen size, and render dims Next until a
 * name is available.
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
 * Username choice for a user who signed in without one: a field and the server's availability
 * answer (setUsernameAvailability). "Next" is offered once the typed name was found available and
 * signs in with it.
 */
public class UsernameSelectionGroup extends SignUpGroup {

    Label title;
    Label availability;
    InputField usernameField;
    Button next;

    /**
     * Holds a name the server answered as available, or null. init, each edit and any unavailable
     * answer set it back to null.
     */
    String availableUsername;

    public UsernameSelectionGroup(EngineController engine) {
        super(engine);
    }

    @Override
    public void init() {
        super.init();

        title = makeLabel(engine.game.assetProvider.fontScaleLarge, false, engine.languageManager.getLang("GENERAL_SIGNUP_PICK_UN"));

        availability = makeLabel(engine.game.assetProvider.fontScaleSmall, false, engine.languageManager.getLang("SIGNUP_UN_RECS") + between(3, 16));

        usernameField = makeField(engine.languageManager.getLang("GENERAL_SIGNUP_USERNAME"), 16);

        next = makeButton(engine.languageManager.getLang("GENERAL_SIGNUP_NEXT"), Colors.get("buttonBlue"));

        availableUsername = null;

        // rebuilt while showing (language change): lay the new elements out again
        if (isOpen) {
            open();
        }
    }

    @Override
    public void open() {
        super.open();
        // The column is 40% of the width in landscape and 80% in portrait, centred. For example,
        // 1000 px wide in landscape gives w = 400 and x = 500 - 200 = 300.
        float w = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        float x = engine.width * 0.5f - w * 0.5f;
        float h = engine.mindim * 0.11f;
        title.setSize(w, h * 1.5f);
        title.setPosition(x, engine.height * 0.7f);
        usernameField.set(x, engine.height * 0.55f, w, h);
        availability.setSize(w, h);
        availability.setPosition(x, engine.height * 0.55f - h * 1.1f);
        next.set(x, engine.height * 0.3f, w, h, false);
        // Only an empty field takes the stored pending name, so text typed before a reopen stays.
        if (usernameField.getContent().length() == 0) {
            usernameField.setContent(engine.game.retrievePendingSignInUsernameField());
        }
    }

    /**
     * The server's answer for a username. Shown when it is for the name typed (or show forces it);
     * an available name can then be taken with "Next".
     */
    public void setUsernameAvailability(String username, boolean available, boolean show) {
        if (availability == null) {
            return;
        }
        // An answer is current only when it equals the trimmed field text, matching the trimmed
        // text that updateInput sends.
        boolean current = username != null && username.equals(usernameField.getContent().trim());
        if (show || current) {
            availability.setColor(available ? Color.GREEN : Color.RED);
            // For a name that is not available, the hint depends on its length. "ab" (2 chars)
            // reads as too short, and "abcd" reads as taken.
            availability.setContent(engine.languageManager.getLang(available ? "GENERAL_SIGNUP_GOOD"
                    : username.length() < 3 ? "GENERAL_SIGNUP_UN_SHORT" : "GENERAL_SIGNUP_UN_TAKEN"));
        }
        availableUsername = available ? username : null;
    }

    @Override
    public void updateInput(float delta) {
        // While the engine's inputBound is set, neither the field nor Next is polled.
        if (engine.inputBound) {
            return;
        }
        // A true result means the field reported a change, so the old answer no longer applies.
        // The hint returns to the white rules text, and the new trimmed name is checked.
        if (usernameField.updateInput(delta, false)) {
            availableUsername = null;
            availability.setColor(Color.WHITE);
            availability.setContent(engine.languageManager.getLang("SIGNUP_UN_RECS") + between(3, 16));
            engine.netManager.checkUsername(usernameField.getContent().trim());
        }
        // checkInput runs on each call before the null test, so a press with no available name
        // does nothing.
        if (next.checkInput() && availableUsername != null) {
            engine.game.setPendingSignInUsernameField(availableUsername);
            // The login uses the chosen name, an empty password and the connection's current auth
            // type. The pending field lets open refill the name later.
            engine.connectionManager.login(availableUsername, "", engine.connectionManager.getAuthType());
        }
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        // render begins and ends the batch itself, so it must be called with the batch not
        // drawing.
        batch.begin();
        engine.game.drawRegistrationBackground(batch, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        title.render(batch, parentAlpha, 1);
        usernameField.render(batch, engine.game.assetProvider.fontInput, parentAlpha);
        availability.render(batch, parentAlpha, 1);
        // Next is drawn at 40% alpha until a name is available.
        next.renderWithAlpha(batch, parentAlpha, availableUsername != null ? 1f : 0.4f);
        next.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium, 1, parentAlpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

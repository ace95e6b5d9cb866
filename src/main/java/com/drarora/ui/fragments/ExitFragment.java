/*
 * Builds a yes/no popup from the popup base's helpers: init creates the question label and both
 * buttons once, open lays them out each time the popup opens, render hands them to drawPopup, and
 * updateInput polls them only while the popup is opening or fully open.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Asks whether to leave the app: "exit" quits, "stay" (or back, or a tap outside) closes the popup.
 */
public class ExitFragment extends PopupFragmentBase {

    Button exit;
    Button stay;
    Label question;

    public ExitFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        question = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("POPUP_EXIT"));
        exit = makeButton(new Color(0.75f, 0.15f, 0.15f, 1), engine.languageManager.getLang("POPUP_EXIT_EXIT"));
        stay = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_EXIT_STAY"));

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        setBounds(0.3f, 0.3f, 0.4f, 0.4f, 0.1f, 0.36f, 0.8f, 0.28f);
        place(question, 0.05f, 0.45f, 0.9f, 0.5f);
        // Button heights are engine.mindim * 0.1 rather than a fraction of the popup, while x, y
        // and width are fractions of the popup box.
        place(exit, 0.07f, 0.1f, 0.4f, engine.mindim * 0.1f);
        place(stay, 0.53f, 0.1f, 0.4f, engine.mindim * 0.1f);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        // Null goes where the other popups pass their close button, since this one has none.
        drawPopup(batch, delta, question, null, exit, stay);
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Buttons react only while the popup is opening or fully open; a closing or closed popup
        // ignores them.
        if (!opening && !fullyOpen) {
            return;
        }
        if (exit.checkInput()) {
            // The popup closes first, then Gdx.app.exit() asks libGDX to end the application.
            close();
            Gdx.app.exit();
        } else if (stay.checkInput()) {
            close();
        }
    }
}

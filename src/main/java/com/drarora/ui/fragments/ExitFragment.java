package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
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

        question = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        question.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        question.setColor(Color.WHITE);
        question.setSingleLine(false);
        question.setAlign(Align.center);
        question.setCenterVertically(true);
        question.setContent(engine.languageManager.getLang("POPUP_EXIT"));

        exit = new Button(engine, 0, 0, 1, 1, false);
        exit.setTexture(engine.game.assetProvider.buttonShaded);
        exit.setColor(new Color(0.75f, 0.15f, 0.15f, 1));
        exit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        exit.setWobbleReact(true);
        exit.setTextAlignment(Align.center);
        exit.setLabel(engine.languageManager.getLang("POPUP_EXIT_EXIT"));
        exit.setSound(engine.game.assetProvider.buttonSound);

        stay = new Button(engine, 0, 0, 1, 1, false);
        stay.setTexture(engine.game.assetProvider.buttonShaded);
        stay.setColor(Colors.get("buttonBlue"));
        stay.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        stay.setWobbleReact(true);
        stay.setTextAlignment(Align.center);
        stay.setLabel(engine.languageManager.getLang("POPUP_EXIT_STAY"));
        stay.setSound(engine.game.assetProvider.buttonSound);

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.3f, engine.height * 0.3f, engine.width * 0.4f, engine.height * 0.4f);
        } else {
            currentBounds.set(engine.width * 0.1f, engine.height * 0.36f, engine.width * 0.8f, engine.height * 0.28f);
        }
        question.setSize(currentBounds.width * 0.9f, currentBounds.height * 0.5f);
        question.setPosition(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.45f);
        float bh = engine.mindim * 0.1f;
        exit.set(currentBounds.x + currentBounds.width * 0.07f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.4f, bh, false);
        stay.set(currentBounds.x + currentBounds.width * 0.53f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.4f, bh, false);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        question.render(batch, delta, alpha);
        for (Button b : new Button[] { exit, stay }) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        if (exit.checkInput()) {
            close();
            Gdx.app.exit();
        } else if (stay.checkInput()) {
            close();
        }
    }
}

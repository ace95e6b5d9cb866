package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Offers the language the language manager found for the device (getOverlayAlternativeLanguage):
 * "continue" switches to it and keeps the choice, "other languages" opens the full list, close keeps
 * the language as it is.
 */
public class LanguagePickerFragment extends PopupFragmentBase {

    Button close;
    Button yep;
    Button more;
    Label titleLabel;

    LanguageManager.Language offered;

    public LanguagePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setCenterVertically(true);

        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setSound(engine.game.assetProvider.buttonSound);

        more = new Button(engine, 0, 0, 1, 1, false);
        more.setTexture(engine.game.assetProvider.buttonShaded);
        more.setColor(new Color(0.4f, 0.4f, 0.4f, 1));
        more.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        more.setWobbleReact(true);
        more.setTextAlignment(Align.center);
        more.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        offered = engine.languageManager.getOverlayAlternativeLanguage();
        if (offered == null) {
            offered = engine.languageManager.getCurrentLanguage();
        }
        String name = offered != null ? offered.getSelfName() : "";
        // texts are set on each open: a language change does not rebuild this fragment
        titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_LANGUAGE"));
        more.setLabel(engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONFIG"));
        yep.setLabel(engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONTINUE") + " " + name);

        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.25f, engine.width * 0.5f, engine.height * 0.5f);
        } else {
            currentBounds.set(engine.width * 0.07f, engine.height * 0.3f, engine.width * 0.86f, engine.height * 0.38f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        titleLabel.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.3f);
        titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.6f);
        float bh = engine.mindim * 0.1f;
        yep.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.36f,
                currentBounds.width * 0.8f, bh, false);
        more.set(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.08f,
                currentBounds.width * 0.8f, bh, false);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        titleLabel.render(batch, delta, alpha);
        for (Button b : new Button[] { yep, more }) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
        }
        close.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        if (close.checkInputWide()) {
            close();
        } else if (yep.checkInput()) {
            close();
            if (offered != null) {
                if (offered != engine.languageManager.getCurrentLanguage()) {
                    engine.languageManager.onUserSetsLang(offered);
                }
                engine.languageManager.persistCurrentLang();
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));
            }
        } else if (more.checkInput()) {
            close();
            engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
        }
    }
}

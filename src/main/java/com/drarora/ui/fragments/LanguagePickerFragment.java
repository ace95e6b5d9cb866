/*
 * Offers a single language in a popup and applies it on confirmation. open chooses the offered
 * language, taking the manager's alternative or otherwise the current one, and writes its name
 * into the continue label. updateInput then acts on that same stored choice, so the language named
 * on the button is the one applied.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

    /**
     * Set on each open; it is null only when the manager gives neither an alternative nor a
     * current language, and then continue just closes the popup.
     */
    LanguageManager.Language offered;

    public LanguagePickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, null);
        yep = makeButton(Colors.get("buttonBlue"), null);
        more = makeButton(new Color(0.4f, 0.4f, 0.4f, 1), null);
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        offered = engine.languageManager.getOverlayAlternativeLanguage();
        if (offered == null) {
            offered = engine.languageManager.getCurrentLanguage();
        }
        // With no language the name is empty, so the continue label is the translated phrase
        // followed by a trailing space.
        String name = offered != null ? offered.getSelfName() : "";
        // texts are set on each open: a language change does not rebuild this fragment
        titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_LANGUAGE"));
        more.setLabel(engine.languageManager.getLang("GENERAL_MORE"));
        yep.setLabel(engine.languageManager.getLang("POPUP_PICK_LANGUAGE_CONTINUE") + " " + name);

        setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.07f, 0.3f, 0.86f, 0.38f);
        placeClose(close);
        place(titleLabel, 0.1f, 0.6f, 0.8f, 0.3f);
        place(yep, 0.1f, 0.36f, 0.8f, engine.mindim * 0.1f);
        place(more, 0.1f, 0.08f, 0.8f, engine.mindim * 0.1f);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        drawPopup(batch, delta, titleLabel, close, yep, more);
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
                // onUserSetsLang is skipped when the offered language is already active, but
                // persistCurrentLang runs either way, and the alert text is fetched after any
                // switch, so it appears in the newly chosen language.
                if (offered != engine.languageManager.getCurrentLanguage()) {
                    engine.languageManager.onUserSetsLang(offered);
                }
                engine.languageManager.persistCurrentLang();
                engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));
            }
        } else if (more.checkInput()) {
            // This popup closes before the full language list opens without animation.
            close();
            engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
        }
    }
}

/*
 * Offers one row per aura type and highlights the one the signed-in user has. A tap sends that
 * type to the server and closes the popup. A row's index in options is its aura type, and
 * markCurrent depends on this: it compares each index with self.getAuraType(). init builds the
 * rows. open places them and marks the current one, and updateInput turns a tap into the server
 * call.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP aura type choice: one button per aura the avatars can draw (none and types 1 to 4), the
 * current one marked; a tap gives the signed-in user that aura.
 */
public class AuraSelectorFragment extends PopupFragmentBase {

    /**
     * Must equal the length of the icons array in init; a larger value would index past it.
     */
    static final int AURA_TYPES = 5;

    Button close;
    Label titleLabel;
    final List<Button> options = new ArrayList<Button>();

    public AuraSelectorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        titleLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, null);
        titleLabel.setCenterVertically(false);
        titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_AURA_TYPE"));

        TextureRegion[] icons = new TextureRegion[] { engine.game.assetProvider.minus, engine.game.assetProvider.circle,
                engine.game.assetProvider.ring, engine.game.assetProvider.glitter, engine.game.assetProvider.ray };
        // Cleared so that running init again does not add a second set of rows.
        options.clear();
        for (int i = 0; i < AURA_TYPES; i++) {
            // Row 0 reads "-" (no aura); the others read the language text plus the index, e.g. "…
            // 3" for type 3.
            options.add(makeRow(i == 0 ? "-" : engine.languageManager.getLang("MENU_VIP_AURA_TYPE") + " " + i, icons[i], 0.2f));
        }
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        placeRows(close, titleLabel, options);
        markCurrent();
    }

    void markCurrent() {
        UserCG self = engine.initializer.getSelf();
        // With no signed-in user, type 0 ("-") is marked; a type outside 0..4 leaves no row
        // highlighted.
        int current = self != null ? self.getAuraType() : 0;
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setColor(i == current ? new Color(0.1f, 0.45f, 0.75f, 1) : new Color(0.3f, 0.3f, 0.32f, 1));
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        titleLabel.render(batch, delta, alpha);
        for (Button b : options) {
            drawButton(batch, b, delta, alpha, 0.85f);
        }
        close.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // While the popup is closing or closed, taps are ignored.
        if (!opening && !fullyOpen) {
            return;
        }
        if (close.checkInputWide()) {
            close();
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            // Only the first tapped row counts, because of the return below.
            if (options.get(i).checkInput()) {
                UserCG self = engine.initializer.getSelf();
                if (self != null) {
                    // Skipped when nobody is signed in, but the popup still closes.
                    engine.netManager.setAuraType(i);
                }
                // The highlight reads the user's stored aura type, so it moves only once that
                // value has changed.
                markCurrent();
                close();
                return;
            }
        }
    }
}

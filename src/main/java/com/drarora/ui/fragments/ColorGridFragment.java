package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * A title over a grid of colour swatches for one target, with close; a tap on a swatch applies its
 * colour to the signed-in user for that target and closes. The subclass makes and places the swatches.
 */
abstract class ColorGridFragment extends PopupFragmentBase {

    Button close;
    Label titleLabel;
    final List<Button> swatches = new ArrayList<Button>();

    String title;
    AssetProviderBase.ColorTarget target;

    ColorGridFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /** The caption and the target the chosen colour goes to; set before opening. */
    public void setTarget(String title, AssetProviderBase.ColorTarget target) {
        this.title = title;
        this.target = target;
    }

    /** How many swatches show, and the colour of the i-th. */
    abstract int count();

    abstract Color colorAt(int i);

    @Override
    public void init() {
        super.init();
        titleLabel = makeLabel(engine.game.assetProvider.fontScaleMedium, null);
        titleLabel.setCenterVertically(false);
        // A space stands in until open sets the title. open falls back to a space when setTarget
        // gave no title.
        titleLabel.setContent(" ");
        close = makeClose();
        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        titleLabel.setContent(title != null ? title : " ");
    }

    /** Places close and the title in currentBounds. */
    void placeTitle() {
        placeClose(close);
        place(titleLabel, 0.1f, 0.82f, 0.75f, 0.14f);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        titleLabel.render(batch, delta, alpha);
        // Only count() swatches are drawn and tested, since a subclass can hold more swatches than
        // colours.
        for (int i = 0; i < count(); i++) {
            swatches.get(i).renderWithAlpha(batch, delta, alpha);
        }
        close.renderWithAlpha(batch, delta, alpha);
        // Resets the batch tint so the next user of the batch starts untinted.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Taps count only while the popup opens or is fully open.
        if (!opening && !fullyOpen) {
            return;
        }
        // Close is tested before the swatches, and each hit returns, so one tap does at most one
        // thing.
        if (close.checkInputWide()) {
            close();
            return;
        }
        for (int i = 0; i < count(); i++) {
            if (swatches.get(i).checkInput()) {
                // With no target set, applyColor does nothing, but the popup still closes.
                ColorSelectorFragment.applyColor(engine, target, colorAt(i));
                close();
                return;
            }
        }
    }
}

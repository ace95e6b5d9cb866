package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Free VIP colour choice: a grid of hues (columns) by lightness (rows) for one target; a tap
 * applies the colour to the signed-in user for that target (as ColorSelectorFragment does).
 */
public class ColorPickerFragment extends PopupFragmentBase {

    static final int HUES = 8;
    static final int SHADES = 5;

    Button close;
    Label titleLabel;
    final List<Button> swatches = new ArrayList<Button>();

    String title;
    AssetProviderBase.ColorTarget target;

    public ColorPickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    /** The caption and the target the chosen colour goes to; set before opening. */
    public void setTarget(String title, AssetProviderBase.ColorTarget target) {
        this.title = title;
        this.target = target;
    }

    @Override
    public void init() {
        super.init();

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setContent(" ");

        swatches.clear();
        for (int shade = 0; shade < SHADES; shade++) {
            for (int hue = 0; hue < HUES; hue++) {
                Color c = new Color();
                // top row light, bottom row dark; the last column is grey
                float value = 1f - shade * 0.18f;
                float saturation = hue == HUES - 1 ? 0 : 0.35f + shade * 0.13f;
                c.fromHsv(hue * 360f / (HUES - 1), saturation, value);
                c.a = 1;
                Button b = new Button(engine, 0, 0, 1, 1, false);
                b.setTexture(engine.game.assetProvider.pane);
                b.setColor(c);
                b.setColorDepressed(new Color(c.r * 0.6f, c.g * 0.6f, c.b * 0.6f, 1));
                b.setSound(engine.game.assetProvider.buttonSound);
                swatches.add(b);
            }
        }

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
        titleLabel.setContent(title != null ? title : " ");
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.5f, engine.height * 0.76f);
        } else {
            currentBounds.set(engine.width * 0.06f, engine.height * 0.25f, engine.width * 0.88f, engine.height * 0.5f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        titleLabel.setSize(currentBounds.width * 0.75f, currentBounds.height * 0.14f);
        titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.82f);

        float gridW = currentBounds.width * 0.9f;
        float gridH = currentBounds.height * 0.72f;
        float cw = gridW / HUES;
        float ch = gridH / SHADES;
        float top = currentBounds.y + currentBounds.height * 0.78f;
        for (int i = 0; i < swatches.size(); i++) {
            int hue = i % HUES;
            int shade = i / HUES;
            swatches.get(i).set(currentBounds.x + currentBounds.width * 0.05f + cw * hue + cw * 0.05f,
                    top - ch * (shade + 1) + ch * 0.05f, cw * 0.9f, ch * 0.9f, false);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        titleLabel.render(batch, delta, alpha);
        for (Button b : swatches) {
            b.renderWithAlpha(batch, delta, alpha);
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
            return;
        }
        for (Button b : swatches) {
            if (b.checkInput()) {
                ColorSelectorFragment.applyColor(engine, target, b.getColor());
                close();
                return;
            }
        }
    }
}

/*
 * Builds a fixed grid of 40 colour buttons, 8 hues across by 5 shades down, in init. Each button
 * keeps its own colour, so count and colorAt read the swatches directly. Swatch i sits in column i
 * % HUES and row i / HUES, and both init and open depend on that row-major order. open sets the
 * popup bounds, places the title and lays the grid out below it. ColorGridFragment handles the
 * taps.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * Free VIP colour choice: a grid of hues (columns) by lightness (rows) for one target; a tap
 * applies the colour to the signed-in user for that target (as ColorSelectorFragment does).
 */
public class ColorPickerFragment extends ColorGridFragment {

    static final int HUES = 8;
    static final int SHADES = 5;

    public ColorPickerFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    int count() {
        return swatches.size();
    }

    @Override
    Color colorAt(int i) {
        // The colour applied is the one the button was given in init.
        return swatches.get(i).getColor();
    }

    @Override
    public void init() {
        super.init();
        swatches.clear();
        for (int shade = 0; shade < SHADES; shade++) {
            for (int hue = 0; hue < HUES; hue++) {
                Color c = new Color();
                // top row light, bottom row dark; the last column is grey
                float value = 1f - shade * 0.18f;
                // Saturation rises with the row, from 0.35 to 0.87; the last column has none.
                float saturation = hue == HUES - 1 ? 0 : 0.35f + shade * 0.13f;
                // Dividing by 7 spreads the seven coloured columns over 0° to about 309° (steps of
                // about 51.4°); column 7 lands on 360°, but with zero saturation it is grey.
                c.fromHsv(hue * 360f / (HUES - 1), saturation, value);
                c.a = 1;
                Button b = new Button(engine, 0, 0, 1, 1, false);
                b.setTexture(engine.game.assetProvider.pane);
                b.setColor(c);
                // The pressed colour keeps 60% of each channel.
                b.setColorDepressed(new Color(c.r * 0.6f, c.g * 0.6f, c.b * 0.6f, 1));
                b.setSound(engine.game.assetProvider.buttonSound);
                swatches.add(b);
            }
        }
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        setBounds(0.25f, 0.12f, 0.5f, 0.76f, 0.06f, 0.25f, 0.88f, 0.5f);
        placeTitle();

        // The grid takes 90% of the popup's width and 72% of its height: for a width of 500, each
        // cell is 56.25 wide, and the swatch inside it about 50.6.
        float gridW = currentBounds.width * 0.9f;
        float gridH = currentBounds.height * 0.72f;
        float cw = gridW / HUES;
        float ch = gridH / SHADES;
        // Rows run downward from 78% of the popup's height, with each swatch inset by 5% of its
        // cell.
        float top = currentBounds.y + currentBounds.height * 0.78f;
        for (int i = 0; i < swatches.size(); i++) {
            int hue = i % HUES;
            int shade = i / HUES;
            swatches.get(i).set(currentBounds.x + currentBounds.width * 0.05f + cw * hue + cw * 0.05f,
                    top - ch * (shade + 1) + ch * 0.05f, cw * 0.9f, ch * 0.9f, false);
        }
    }
}

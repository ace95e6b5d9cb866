package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP colour choice from a set list: a grid of colour swatches for one target (username, chat,
 * aura...). The list is the theme palette until the server sends the target's colours
 * (onColorsReceived: "colors", hex values separated by commas). A tap applies the colour to the
 * signed-in user for that target.
 */
public class ColorSelectorFragment extends ColorGridFragment {

    static final int COLUMNS = 5;

    final List<Color> colors = new ArrayList<Color>();

    public ColorSelectorFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    int count() {
        // Swatches only grow, so after a shorter server list there can be more swatches than
        // colours. Only the first colors.size() are counted.
        return Math.min(colors.size(), swatches.size());
    }

    @Override
    Color colorAt(int i) {
        return colors.get(i);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // A fresh open, or one with no colours, starts from the 15 palette colours and asks the
        // server for the target's own. A reopen without animation keeps the list it had.
        if (animate || colors.isEmpty()) {
            colors.clear();
            for (int i = 0; i < 15; i++) {
                colors.add(new Color(engine.specializer.getOrderedColor(i)));
            }
            if (target != null) {
                engine.netManager.getVipColors(target);
            }
        }
        layout();
    }

    void layout() {
        setBounds(0.25f, 0.1f, 0.5f, 0.8f, 0.06f, 0.22f, 0.88f, 0.56f);
        placeTitle();

        // Adds swatches until there is one per colour. Extra swatches from a longer earlier list
        // stay but are not counted.
        while (swatches.size() < colors.size()) {
            Button b = new Button(engine, 0, 0, 1, 1, true);
            b.setTexture(engine.game.assetProvider.circle);
            b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            swatches.add(b);
        }
        // There are five swatches per row. For example, a width of 500 gives cells of 90 and
        // circles of 72 inset by 9; 15 colours fill 3 rows.
        float cell = currentBounds.width * 0.9f / COLUMNS;
        float top = currentBounds.y + currentBounds.height * 0.8f;
        for (int i = 0; i < colors.size(); i++) {
            Button b = swatches.get(i);
            b.setColor(colors.get(i));
            b.set(currentBounds.x + currentBounds.width * 0.05f + cell * (i % COLUMNS) + cell * 0.1f,
                    top - cell * (i / COLUMNS + 1) + cell * 0.1f, cell * 0.8f, cell * 0.8f, true);
        }
    }

    /** The server's colours for a target ("colors": hex values separated by commas). */
    public void onColorsReceived(ISFSObject data) {
        String list = data.containsKey("colors") ? data.getUtfString("colors") : null;
        // A missing or blank list is ignored, and the colours already shown stay.
        if (list == null || list.trim().length() == 0) {
            return;
        }
        colors.clear();
        for (String hex : list.split(",")) {
            try {
                // A bad entry is logged and skipped, so the rest still show. If none parse, no
                // swatch is shown.
                colors.add(Color.valueOf(hex.trim()));
            } catch (Exception e) {
                SmartLog.logError("ColorSelectorFragment bad colour " + hex, e);
            }
        }
        layout();
    }

    /**
     * Saves the colour for the target on the server; its answer (the user's avatar info, VIP only)
     * gives the colour to the signed-in user and the profile.
     */
    static void applyColor(EngineController engine, AssetProviderBase.ColorTarget target, Color color) {
        UserCG self = engine.initializer.getSelf();
        // Does nothing when no one is signed in or no target was set.
        if (self == null || target == null) {
            return;
        }
        engine.netManager.setVipColor(target, color);
    }
}

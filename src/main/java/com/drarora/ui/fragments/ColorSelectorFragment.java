package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP colour choice from a set list: a grid of colour swatches for one target (username, chat,
 * aura...). The list is the theme palette until the server sends the target's colours
 * (onColorsReceived: "colors", hex values separated by commas). A tap applies the colour to the
 * signed-in user for that target.
 */
public class ColorSelectorFragment extends PopupFragmentBase {

    static final int COLUMNS = 5;

    Button close;
    Label titleLabel;
    final List<Button> swatches = new ArrayList<Button>();
    final List<Color> colors = new ArrayList<Color>();

    String title;
    AssetProviderBase.ColorTarget target;

    public ColorSelectorFragment(EngineController engine, EngineController.FragmentStateType type) {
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
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.1f, engine.width * 0.5f, engine.height * 0.8f);
        } else {
            currentBounds.set(engine.width * 0.06f, engine.height * 0.22f, engine.width * 0.88f, engine.height * 0.56f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        titleLabel.setSize(currentBounds.width * 0.75f, currentBounds.height * 0.14f);
        titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.82f);

        while (swatches.size() < colors.size()) {
            Button b = new Button(engine, 0, 0, 1, 1, true);
            b.setTexture(engine.game.assetProvider.circle);
            b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            swatches.add(b);
        }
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
        if (list == null || list.trim().length() == 0) {
            return;
        }
        colors.clear();
        for (String hex : list.split(",")) {
            try {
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
        if (self == null || target == null) {
            return;
        }
        engine.netManager.setVipColor(target, color);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        titleLabel.render(batch, delta, alpha);
        for (int i = 0; i < colors.size() && i < swatches.size(); i++) {
            swatches.get(i).renderWithAlpha(batch, delta, alpha);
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
        for (int i = 0; i < colors.size() && i < swatches.size(); i++) {
            if (swatches.get(i).checkInput()) {
                applyColor(engine, target, colors.get(i));
                close();
                return;
            }
        }
    }
}

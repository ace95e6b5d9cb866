package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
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

        titleLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_AURA_TYPE"));

        TextureRegion[] icons = new TextureRegion[] { engine.game.assetProvider.minus, engine.game.assetProvider.circle,
                engine.game.assetProvider.ring, engine.game.assetProvider.glitter, engine.game.assetProvider.ray };
        options.clear();
        for (int i = 0; i < AURA_TYPES; i++) {
            Button b = new Button(engine, 0, 0, 1, 1, false);
            b.setTexture(engine.game.assetProvider.buttonShaded);
            b.setIcon(icons[i]);
            b.setIconShrinker(0.2f);
            b.setColor(new Color(0.3f, 0.3f, 0.32f, 1));
            b.setColorDepressed(new Color(0.2f, 0.2f, 0.2f, 1));
            b.setWobbleReact(true);
            b.setTextAlignment(Align.left);
            b.setLabel(i == 0 ? "-" : engine.languageManager.getLang("MENU_VIP_AURA_TYPE") + " " + i);
            b.setSound(engine.game.assetProvider.buttonSound);
            options.add(b);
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
        float bh = engine.mindim * 0.1f;
        float height = bh * 1.15f * AURA_TYPES + bh * 1.8f;
        float width = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        currentBounds.set(engine.width * 0.5f - width * 0.5f, engine.height * 0.5f - height * 0.5f, width, height);
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        titleLabel.setSize(currentBounds.width * 0.75f, bh);
        titleLabel.setPosition(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height - bh * 1.3f);
        float y = currentBounds.y + currentBounds.height - bh * 1.6f;
        for (Button b : options) {
            y -= bh * 1.15f;
            b.set(currentBounds.x + currentBounds.width * 0.06f, y, currentBounds.width * 0.88f, bh, false);
        }
        markCurrent();
    }

    void markCurrent() {
        UserCG self = engine.initializer.getSelf();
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
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.85f, alpha, delta);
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
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).checkInput()) {
                UserCG self = engine.initializer.getSelf();
                if (self != null) {
                    engine.netManager.setAuraType(i);
                }
                markCurrent();
                close();
                return;
            }
        }
    }
}

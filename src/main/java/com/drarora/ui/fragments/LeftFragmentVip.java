/*
 * Builds a fixed list of VIP menu buttons, one per language key, and routes taps by key. items and
 * keys are parallel lists filled together by addItem, so index i in each belongs to one row; init
 * clears both before refilling. open sizes the panel by orientation and stacks the rows from the
 * top. updateInput passes the tapped row's key to onItem, which checks the user's VIP status and
 * opens the matching colour selector, colour picker or fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP menu sliding in from the left: the VIP colour choices (username, profile name, chat,
 * private message box, board post box, aura), aura type, badge, gifting VIP and the VIP shop. For a
 * user without VIP the VIP options open the VIP offer instead.
 */
public class LeftFragmentVip extends FragmentBase {

    Button close;
    /**
     * Kept parallel to keys, with the same length and order, because addItem adds to both in one
     * step.
     */
    final List<Button> items = new ArrayList<Button>();
    final List<String> keys = new ArrayList<String>();

    public LeftFragmentVip(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    @Override
    public void init() {
        super.init();

        // Clearing first keeps both lists from doubling if init runs again.
        items.clear();
        keys.clear();
        addItem("MENU_VIP_COLOR_UN");
        addItem("MENU_VIP_COLOR_UN_PROFILE");
        addItem("MENU_VIP_COLOR_TEXT");
        addItem("MENU_VIP_COLOR_PM_BOX");
        addItem("MENU_VIP_COLOR_BOARD_POST");
        addItem("MENU_VIP_COLOR_AURA");
        addItem("MENU_VIP_AURA_TYPE");
        addItem("MENU_VIP_BADGE");
        addItem("MENU_VIP_GIFT");
        addItem("MENU_VIP_SHOP");

        close = makeClose();
    }

    void addItem(String key) {
        // The 0,0,1,1 bounds are replaced in open before the button is drawn or tested.
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setColor(new Color(0.22f, 0.22f, 0.24f, 1));
        b.setColorDepressed(new Color(0.12f, 0.12f, 0.12f, 1));
        b.setIcon(engine.game.assetProvider.vipCrown);
        b.setIconShrinker(0.2f);
        b.setTextAlignment(Align.left);
        b.setLabel(engine.languageManager.getLang(key));
        b.setSound(engine.game.assetProvider.buttonSound);
        items.add(b);
        keys.add(key);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // The panel spans 0.35 of the width in landscape and 0.75 in portrait, at full height,
        // anchored at the left edge.
        float width = engine.landscape ? engine.width * 0.35f : engine.width * 0.75f;
        currentBounds.set(0, 0, width, engine.height);
        setInputBounds();
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.width - closeSize * 1.1f, currentBounds.height - closeSize * 1.1f, closeSize * 0.9f, closeSize * 0.9f, true);
        // Row height is the smaller of 0.1 of the short side and the space below the close area
        // divided over all rows at 1.1 rows each. With height 800 and mindim 800, closeSize is
        // 62.4, the space is 800 - 87.36 = 712.64, and 712.64 / 11 = 64.8 beats 80.
        float rowH = Math.min(engine.mindim * 0.1f, (currentBounds.height - closeSize * 1.4f) / (items.size() * 1.1f));
        float y = currentBounds.height - closeSize * 1.4f;
        for (Button b : items) {
            // y is lowered before each placement, so the first row sits one step below the close
            // area and each later row a further 1.1 rows down, leaving a 0.1 row gap.
            y -= rowH * 1.1f;
            b.set(currentBounds.x + currentBounds.width * 0.04f, y, currentBounds.width * 0.92f, rowH, false);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if (alpha <= 0) {
            return;
        }
        batch.begin();
        // The half-transparent black over the whole screen dims everything outside the panel, and
        // the panel is drawn over it.
        batch.setColor(0, 0, 0, 0.5f * alpha);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        batch.setColor(0.1f, 0.1f, 0.11f, alpha);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor(1, 1, 1, 1);
        for (Button b : items) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, alpha, delta);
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
        engine.inputBound = true;
        if (close.checkInputWide()) {
            close();
            return;
        }
        // A fresh touch to the right of the panel closes it; Gdx measures X from the left edge,
        // the same as the panel, so no flip is needed.
        if (Gdx.input.justTouched() && Gdx.input.getX() > currentBounds.width) {
            close();
            return;
        }
        // Only the first tapped row is handled, and returning stops any later row from reacting in
        // the same frame.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checkInput()) {
                onItem(keys.get(i));
                return;
            }
        }
    }

    void onItem(String key) {
        UserCG self = engine.initializer.getSelf();
        boolean vip = self != null && self.isHasVip();
        String title = engine.languageManager.getLang(key);
        // The shop always opens the VIP offer. Without VIP, every item except gifting does the
        // same, so a user without VIP can still gift it; a null self counts as no VIP.
        if ("MENU_VIP_SHOP".equals(key) || (!vip && !"MENU_VIP_GIFT".equals(key))) {
            engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, false);
        } else if ("MENU_VIP_GIFT".equals(key)) {
            engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
        } else if ("MENU_VIP_COLOR_UN".equals(key)) {
            // The username, profile name and chat colours use openColorSelector, while the message
            // box, post box and aura colours use openColorPicker; each gets the translated item
            // label as its title.
            engine.game.openColorSelector(title, AssetProviderBase.ColorTarget.VIP_USERNAME);
        } else if ("MENU_VIP_COLOR_UN_PROFILE".equals(key)) {
            engine.game.openColorSelector(title, AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE);
        } else if ("MENU_VIP_COLOR_TEXT".equals(key)) {
            engine.game.openColorSelector(title, AssetProviderBase.ColorTarget.VIP_CHAT);
        } else if ("MENU_VIP_COLOR_PM_BOX".equals(key)) {
            engine.game.openColorPicker(title, AssetProviderBase.ColorTarget.VIP_PM_BOX);
        } else if ("MENU_VIP_COLOR_BOARD_POST".equals(key)) {
            engine.game.openColorPicker(title, AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX);
        } else if ("MENU_VIP_COLOR_AURA".equals(key)) {
            engine.game.openColorPicker(title, AssetProviderBase.ColorTarget.VIP_AURA);
        } else if ("MENU_VIP_AURA_TYPE".equals(key)) {
            engine.game.openFragment(EngineController.FragmentStateType.AURA_SELECTOR, false);
        } else if ("MENU_VIP_BADGE".equals(key)) {
            engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, false);
        }
    }
}

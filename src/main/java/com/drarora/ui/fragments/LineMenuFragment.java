/*
 * Places a square icon button in the top right corner that toggles the right-hand menu when
 * tapped. open computes the corner bounds from the screen's short side each time, so a new screen
 * size takes effect on reopen. updateInput ignores the button while a main-stack fragment is open,
 * and each toggle records a tracking event first.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * The home screen's menu button (three lines), top right: it opens and closes the right-hand menu.
 */
public class LineMenuFragment extends FragmentBase {

    Button menu;

    public LineMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        menu = new Button(engine, 0, 0, 1, 1, true);
        menu.setTexture(engine.game.assetProvider.menuIcon);
        menu.setWord("Menu");
        menu.setColor(new Color(1, 1, 1, 1));
        menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        menu.setWobbleReact(true);
        menu.setSound(engine.game.assetProvider.buttonSound);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        float size = engine.mindim * 0.078f;
        // The square's side is 0.078 of the short side, 0.015 of it from the right edge and 0.01
        // from the top; the icon is inset by 10% of the side on every edge.
        currentBounds.set(engine.width - size - engine.mindim * 0.015f, engine.height - size - engine.mindim * 0.01f, size, size);
        menu.set(currentBounds.x + size * 0.1f, currentBounds.y + size * 0.1f, size * 0.8f, size * 0.8f, true);
        setInputBounds();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        menu.renderWithAlpha(batch, delta, alpha);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        // Because of short-circuiting, checkInput is not even called while a main-stack fragment
        // is open, so the button takes no press then.
        if (!engine.fragmentManager.isMainStackOpen() && menu.checkInput()) {
            engine.actionResolver.trackEvent("Header", "Menu", "");
            engine.rightFragment.toggle();
        }
    }
}

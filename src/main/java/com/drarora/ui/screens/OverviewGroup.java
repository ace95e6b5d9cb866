/*
 * Screen base that paints one background colour under one overview fragment. init parses bgHex
 * into bgColor, and open hands that colour to the game and then calls preload. preload closes the
 * chat and the `other` fragment and opens `own`, but only once the initial assets are loaded.
 * render paints the colour over the whole screen unless the fragment manager uses the stage area.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * A screen that is a plain background under one overview fragment, which it opens (and the chat
 * and the other overview leave).
 */
abstract class OverviewGroup extends ScreenBase {

    Color bgColor;
    final String bgHex;
    final EngineController.FragmentStateType other, own;

    OverviewGroup(EngineController engine, String bgHex, EngineController.FragmentStateType other,
            EngineController.FragmentStateType own) {
        super(engine);
        this.bgHex = bgHex;
        this.other = other;
        this.own = own;
    }

    @Override
    public void init() {
        super.init();
        // The hex string has no leading '#', for example "4e4e4e" as WallGroup passes it. init
        // must run before open or render, because both use bgColor.
        bgColor = new Color(Color.valueOf(bgHex));
    }

    @Override
    public void preload() {
        super.preload();
        SmartLog.log(getClass().getSimpleName() + " preload()");
        // Until the initial assets are loaded, preload leaves the fragments as they are. A later
        // open, which calls preload again, makes the switch.
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
            engine.game.getFragment(other).close();
            engine.game.openFragment(own, false);
        }
    }

    @Override
    public void open() {
        super.open();
        SmartLog.log(getClass().getSimpleName() + " open()");
        engine.game.setBackgroundColor(bgColor);
        preload();
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        // While the stage area is in use, this returns before the batch is begun, so nothing is
        // painted.
        if (engine.fragmentManager.isUsesStageArea()) {
            return;
        }
        // The batch is begun here without checking isDrawing, so the caller must not have it begun
        // already.
        batch.begin();
        if (engine.game.assetProvider.pane != null) {
            batch.setColor(bgColor);
            batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

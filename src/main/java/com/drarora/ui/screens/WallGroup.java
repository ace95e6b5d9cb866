package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * Boards screen: a grey background under the wall overview fragment, which it opens (and the chat
 * and feed leave).
 */
public class WallGroup extends ScreenBase {

    EngineController engine;
    Color wallBgColor;

    public WallGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    @Override
    public void init() {
        super.init();
        wallBgColor = new Color(Color.valueOf("4e4e4e"));
    }

    @Override
    public void preload() {
        super.preload();
        SmartLog.logMethod();
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
            engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
            engine.game.openFragment(EngineController.FragmentStateType.WALL_OVERVIEW, false);
        }
    }

    @Override
    public void open() {
        super.open();
        SmartLog.logMethod();
        engine.game.setBackgroundColor(wallBgColor);
        preload();
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        if (engine.fragmentManager.isUsesStageArea()) {
            return;
        }
        batch.begin();
        if (engine.game.assetProvider.pane != null) {
            batch.setColor(wallBgColor);
            batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

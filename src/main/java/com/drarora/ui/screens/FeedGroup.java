package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * Activity feed screen: a dark background under the feed fragment, which it opens (and the chat
 * and the wall overview leave).
 */
public class FeedGroup extends ScreenBase {

    EngineController engine;
    Color feedBgColor;

    public FeedGroup(EngineController engine) {
        super(engine);
        this.engine = engine;
    }

    @Override
    public void init() {
        super.init();
        feedBgColor = new Color(Color.valueOf("3a3a3a"));
    }

    @Override
    public void preload() {
        super.preload();
        SmartLog.logMethod();
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
            engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
            engine.game.openFragment(EngineController.FragmentStateType.FEED_OVERVIEW, false);
        }
    }

    @Override
    public void open() {
        super.open();
        SmartLog.logMethod();
        engine.game.setBackgroundColor(feedBgColor);
        preload();
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {
        if (engine.fragmentManager.isUsesStageArea()) {
            return;
        }
        batch.begin();
        if (engine.game.assetProvider.pane != null) {
            batch.setColor(feedBgColor);
            batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}

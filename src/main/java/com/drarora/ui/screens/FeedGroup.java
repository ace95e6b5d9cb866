package com.drarora.ui.screens;

import com.briradex.engine.EngineController;

/**
 * Activity feed screen: a dark background under the feed fragment, which it opens (and the chat
 * and the wall overview leave).
 */
public class FeedGroup extends OverviewGroup {

    public FeedGroup(EngineController engine) {
        // The wall overview is the one closed and the feed overview the one opened.
        super(engine, "3a3a3a", EngineController.FragmentStateType.WALL_OVERVIEW, EngineController.FragmentStateType.FEED_OVERVIEW);
    }
}

package com.drarora.ui.screens;

import com.briradex.engine.EngineController;

/**
 * Boards screen: a grey background under the wall overview fragment, which it opens (and the chat
 * and feed leave).
 */
public class WallGroup extends OverviewGroup {

    /**
     * The colour is a hex string with no leading '#'; the feed overview type is passed before the
     * wall overview type.
     */
    public WallGroup(EngineController engine) {
        super(engine, "4e4e4e", EngineController.FragmentStateType.FEED_OVERVIEW, EngineController.FragmentStateType.WALL_OVERVIEW);
    }
}

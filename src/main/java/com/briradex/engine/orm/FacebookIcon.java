package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

/** A Facebook profile picture fetched through the AssetCacher. */
public class FacebookIcon extends Cacheable {
    /**
     * All caching behaviour comes from Cacheable; this adds no state.
     */
    public FacebookIcon(EngineController engine) {
        super(engine);
    }
}

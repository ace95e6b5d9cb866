package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

/** Full-size picture of a wall post, as shown when the post is focused. */
public class PostFeatureImageLarge extends FeatureImage {

	/**
	 * Same as FeatureImage; only the class marks the large post picture.
	 */
	public PostFeatureImageLarge(EngineController game) {
		super(game);
	}
}

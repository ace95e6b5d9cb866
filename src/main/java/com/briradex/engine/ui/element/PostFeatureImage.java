package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

/** Picture attached to a wall post, as shown in the post list. */
public class PostFeatureImage extends FeatureImage {

	/**
	 * Same as FeatureImage; only the class marks it as a post picture.
	 */
	public PostFeatureImage(EngineController game) {
		super(game);
	}
}

package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

/** Picture attached to a response to a wall post, as shown in the list. */
public class ResponseFeatureImage extends FeatureImage {

	/**
	 * Same as FeatureImage; only the class marks a response picture.
	 */
	public ResponseFeatureImage(EngineController game) {
		super(game);
	}
}

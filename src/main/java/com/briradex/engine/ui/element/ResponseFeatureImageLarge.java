package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

/** Full-size picture of a response, as shown when it is focused. */
public class ResponseFeatureImageLarge extends FeatureImage {

	/**
	 * Same as FeatureImage; only the class marks the large response picture.
	 */
	public ResponseFeatureImageLarge(EngineController game) {
		super(game);
	}
}

package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

/** Cover picture of a wall thread (its card image). */
public class ThreadFeatureImage extends FeatureImage {

	/**
	 * Same as FeatureImage; only the class marks a thread cover.
	 */
	public ThreadFeatureImage(EngineController game) {
		super(game);
	}
}

package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

/**
 * A wall picture (thread cover, post or response picture, small or large). Fetched by the AssetCacher; once loaded, region covers the whole
 * texture and the image fades in as it is drawn.
 */
public class FeatureImage extends Cacheable {
	EngineController game;

	String imageName;

	public FeatureImage(EngineController game) {
		super(game);
		this.game = game;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}

	@Override
	public void setLoaded(boolean isLoaded, String textureFile) {
		super.setLoaded(isLoaded, textureFile);
		if (isLoaded && texture != null) {
			// Region spans the whole texture, uncropped, and is rebuilt on every load so a new
			// texture gets a region of its own size.
			region = new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		}
	}

	public void render(SpriteBatch batch, float delta, Rectangle bound) {
		render(batch, delta, bound.x, bound.y, bound.width, bound.height);
	}

	/** The opacity passed in replaces the fade alpha rather than scaling it. */
	public void render(SpriteBatch batch, float delta, float x, float y, float w, float h, float opacity) {
		setFilter();
		if (isLoaded && texture != null) {
			// Age only advances while the picture is drawn and loaded, so an unrendered picture
			// keeps its age.
			updateAge(delta);
			batch.setColor(1, 1, 1, opacity);
			batch.draw(texture, x, y, w, h);
		}
	}
}

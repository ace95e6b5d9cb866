package com.briradex.engine.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * An image the AssetCacher fetches and loads: it starts empty, and setLoaded(true, path) hands it
 * the texture the cacher's AssetManager loaded from path. It then fades in over a third of a
 * second as it is drawn.
 */
public class Cacheable {
	protected EngineController engine;

	public Texture texture;
	public TextureRegion region;
	/** Cache path of the loaded texture; AssetCacher.unload goes by it. */
	public String savePath;
	public volatile boolean isLoaded;
	public boolean isFiltered;
	public volatile boolean errorLoading;
	/** Fade-in opacity, 0 to 1, advanced by updateAge. */
	public float alpha;
	public float age;
	/** Width over height of the loaded texture; 1 until loaded. */
	public float widthOverHeight;
	/** Where the image was last drawn, for subclasses that take taps. */
	public Rectangle bounds;

	public Cacheable(EngineController engine) {
		this.engine = engine;
		widthOverHeight = 1f;
		alpha = 0f;
		age = 0f;
	}

	/**
	 * Called by the AssetCacher (off the render thread) once the texture at textureFile is in its
	 * AssetManager. Passing false marks the image as not loaded.
	 */
	public void setLoaded(boolean isLoaded, String textureFile) {
		if (isLoaded) {
			savePath = textureFile;
			// The texture must already be loaded in the AssetManager; libGDX's get throws
			// otherwise.
			texture = engine.assetCacher.assetManager.get(textureFile, Texture.class);
			// A zero height would divide by zero; the earlier ratio is kept instead.
			if (texture.getHeight() > 0) {
				widthOverHeight = (float) texture.getWidth() / (float) texture.getHeight();
			}
			// Restarts the fade and filtering for the new texture.
			age = 0f;
			alpha = 0f;
			isFiltered = false;
			errorLoading = false;
		}
		// Written last. isLoaded is volatile, so a thread that sees true also sees the texture and
		// ratio set above.
		this.isLoaded = isLoaded;
	}

	/** The image could not be found or loaded: it stays unloaded. */
	public void onErrorLoading() {
		errorLoading = true;
		SmartLog.log("Cacheable onErrorLoading: " + savePath, SmartLog.LogFocus.NET_INTENTS);
	}

	public boolean getErrorLoading() {
		return errorLoading;
	}

	public float getWidthOverHeight() {
		return widthOverHeight;
	}

	public TextureRegion getRegion() {
		return region;
	}

	/** Advances the fade-in. */
	public void updateAge(float delta) {
		age += delta;
		// Reaches full opacity after a third of a second: an age of 0.1 gives 0.3.
		alpha = Math.min(1f, age * 3f);
	}

	/** Smooths the texture for scaling once it is loaded; runs on the render thread. */
	public void setFilter() {
		if (!isFiltered && isLoaded && texture != null) {
			// Called from render so the GL call runs on the render thread.
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			isFiltered = true;
		}
	}

	/** Draws the texture, fading in, once loaded; nothing before. */
	public void render(SpriteBatch batch, float delta, float x, float y, float w, float h) {
		setFilter();
		if (isLoaded && texture != null) {
			updateAge(delta);
			batch.setColor(1, 1, 1, alpha);
			batch.draw(texture, x, y, w, h);
		}
	}
}

/*
 * Draws a room group's feature image from the texture that Cacheable loads, and skips drawing
 * until isLoaded is set. Every render call applies the filter first, then advances the age before
 * drawing. Most variants tint with alpha; one takes an explicit opacity instead.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

public class RoomGroupFeatureImage extends Cacheable {
	EngineController game;
	
	String imageName;
	public RoomGroupFeatureImage(EngineController game) {
		super(game);
		this.game = game;
	}
	
	public void setImageName(String imageName){
		this.imageName = imageName;
	}

	public void render(SpriteBatch batch, float delta, Rectangle bound) {
		setFilter();
		
		if(isLoaded){
			updateAge(delta);
			batch.setColor(1,1,1,alpha);
			batch.draw(texture, bound.x,bound.y,bound.width,bound.height);
		}
	}
	
	@Override
	public void setLoaded(boolean isLoaded, String textureFile) {
		// After each load, builds a region that covers the whole texture; renderCutRegion draws
		// nothing until this has run.
		super.setLoaded(isLoaded, textureFile);

		region = new TextureRegion(
				texture,
				0,
				0,
				texture.getWidth(),
				texture.getHeight());

	}

	@Override
	public void render(SpriteBatch batch, float delta, float x,float y,float w,float h) {
		setFilter();

		if(isLoaded){
			updateAge(delta);
			batch.setColor(1,1,1,alpha);
			batch.draw(texture,x,y,w,h);
		}
	}

	/**
	 * The given opacity replaces alpha rather than scaling it.
	 */
	public void render(SpriteBatch batch, float delta, float x,float y,float w,float h,float opacity) {
		setFilter();
		
		if(isLoaded){
			updateAge(delta);
			batch.setColor(1,1,1,opacity);
			batch.draw(texture,x,y,w,h);
		}
	}

	public void renderCutRegion(SpriteBatch batch, float delta, float x,float y,float w,float h) {
		setFilter();

		if(isLoaded && region != null){
			updateAge(delta);
			batch.setColor(1,1,1,alpha);
			batch.draw(region,x,y,w,h);
		}
	}

	public String getImageName() {
		return imageName;
	}
}

/*
 * Draws a VIP badge texture and makes it a tap target. Each render variant records the rectangle
 * it was asked to draw, even before the texture loads, and updateBoundsIfNoDraw does the same when
 * nothing is drawn, so checkInput can test touches against it. checkInput must be polled once per
 * frame. It follows a touch from press to release and returns true on the release frame only for a
 * tap that began and ended inside the bounds.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.Cacheable;

public class VipBadgeImage extends Cacheable {
	EngineController game;
	
	String imageName;
	
	public VipBadgeImage(EngineController game) {
		super(game);
		this.game = game;
		bounds = new Rectangle(0,0,1,1);
		lastTouch = new Vector2(0,0);

	}
	
	public void setImageName(String imageName){
		SmartLog.log("VipBadgeImage setImageName: " + imageName);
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
		bounds.set(x,y,w,h);
		if(isLoaded){
			updateAge(delta);
			batch.setColor(1,1,1,alpha);
			batch.draw(texture,x,y,w,h);
		}
	}

	public void updateBoundsIfNoDraw(float x, float y, float w, float h) {
		bounds.set(x,y,w,h);
	}

	Vector2 lastTouch;
	public boolean screenWasTouched;
	public boolean depressed;
	float touchDownY;
	public boolean checkInput() {
		boolean triggered = false;

		if(Gdx.input.justTouched()) {
			lastTouch.x = Gdx.input.getX();
			// libGDX reports touch y from the top edge, so it is flipped to match the bottom-up
			// bounds.
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();

				if(bounds.contains(lastTouch.x,lastTouch.y)) {
					depressed = true;
				}
				touchDownY = lastTouch.y;

			screenWasTouched = true;

		}
		else if(Gdx.input.isTouched()) {
			lastTouch.x = Gdx.input.getX();
			lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
			screenWasTouched = true;
		}
		else if(screenWasTouched) {
			if(depressed && bounds.contains(lastTouch.x,lastTouch.y)) {
				depressed = true;
				// a release after dragging too far counts as a scroll, not a tap
				boolean isScroll = false;

				// The drift limit is 0.3 cm of vertical movement between press and last drag
				// position, measured with the engine's pixels-per-centimetre value.
				if (Math.abs(touchDownY - lastTouch.y) > game.centimeterInPixels * 0.3f) {
					isScroll = true;
				}
				// Parking lastTouch at -99 sends the next untouched call to the else branch, which
				// clears both flags. One release therefore triggers only once, as long as the
				// bounds do not cover that point.
				lastTouch.x = -99;
				lastTouch.y = -99;
				if (!isScroll) {
					triggered = true;
				}
			}
			else {
				depressed = false;
				screenWasTouched = false;
			}
		}
		return triggered;
	}

	@Override
	public void setFilter() {
		// Switches to linear filtering once per loaded texture; isFiltered stops later calls from
		// repeating it.
		if(!isFiltered && isLoaded) {
			SmartLog.logMethod();
			texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
			isFiltered = true;
		}
	}
	
	public void render(SpriteBatch batch, float delta, float x,float y,float w,float h,float opacity) {
		setFilter();
		bounds.set(x,y,w,h);
		if(isLoaded){
			updateAge(delta);
			// Here opacity scales alpha rather than replacing it.
			batch.setColor(1,1,1,alpha * opacity);
			batch.draw(texture,x,y,w,h);
		}
	}
	
	public void render(SpriteBatch batch, float delta, float x,float y,float targetW) {
		setFilter();
		// Height is targetW divided by widthOverHeight; with 2 and 100 the badge is 50 tall.
		bounds.set(x,y,targetW,targetW / widthOverHeight);
		if(isLoaded){
			updateAge(delta);
			batch.setColor(1,1,1,alpha);
			
			batch.draw(texture,x,y,targetW,targetW / widthOverHeight);
		}
	}

	public String getImageName() {
		return imageName;
	}

	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}

/*
 * Callers queue alert text under a lock on the queue list; render, called each frame, first runs
 * update, which ages the current alert, drops it after ALERT_TIME seconds and takes the next
 * queued one. render then turns the age into a fade alpha and draws a box sized to the wrapped
 * text, then the text.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * Short messages shown over everything: each alert shows for ALERT_TIME seconds, fading in and
 * out, one after the other. May be called from any thread.
 */
public class AlertManager {

	public static final float ALERT_TIME = 3f;
	static final float FADE_TIME = 0.25f;

	EngineController engine;

	/**
	 * Also serves as the lock for lastAlert.
	 */
	final List<String> queue = new ArrayList<String>();
	String current;
	float currentAge;
	String lastAlert;
	GlyphLayout layout = new GlyphLayout();

	public AlertManager(EngineController engine) {
		this.engine = engine;
	}

	public void alert(String message) {
		if (message == null) {
			return;
		}
		SmartLog.log("AlertManager alert: " + message);
		synchronized (queue) {
			lastAlert = message;
			queue.add(message);
		}
	}

	/** Text of the latest alert asked for, or null. */
	public String getLastAlert() {
		synchronized (queue) {
			return lastAlert;
		}
	}

	public boolean isShowing() {
		return current != null;
	}

	public void update(float delta) {
		if (current != null) {
			currentAge += delta;
			// Clearing here lets the block below take the next alert in the same call, so queued
			// alerts follow without a blank frame.
			if (currentAge >= ALERT_TIME) {
				current = null;
			}
		}
		if (current == null) {
			synchronized (queue) {
				if (!queue.isEmpty()) {
					current = queue.remove(0);
					currentAge = 0;
				}
			}
		}
	}

	/** Draws the current alert as a dark rounded box with white text near the bottom of the screen. */
	public void render(SpriteBatch batch, float delta) {
		update(delta);
		if (current == null || engine.game == null || engine.game.assetProvider == null) {
			return;
		}
		BitmapFont font = engine.game.assetProvider.fontMain;
		if (font == null) {
			return;
		}
		float alpha = 1f;
		// Alpha rises over the first FADE_TIME and falls over the last; for example age 0.1 gives
		// 0.4, and age 2.9 gives (3 - 2.9) / 0.25 = 0.4.
		if (currentAge < FADE_TIME) {
			alpha = currentAge / FADE_TIME;
		} else if (currentAge > ALERT_TIME - FADE_TIME) {
			alpha = Math.max(0f, (ALERT_TIME - currentAge) / FADE_TIME);
		}
		float boxWidth = engine.width * 0.8f;
		float pad = engine.mindim * 0.03f;
		font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		// The layout wraps at the inner width so its height gives the box height.
		layout.setText(font, current, 0, current.length(), font.getColor(), boxWidth - 2 * pad, Align.center, true, null);
		float boxHeight = layout.height + 2 * pad;
		float x = (engine.width - boxWidth) * 0.5f;
		float y = engine.height * 0.2f;

		// The box is drawn outside begin/end, before the text, so the text lies on top.
		engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
		engine.shapeHelper.drawRoundedRect(batch, 0.1f, 0.1f, 0.1f, 0.85f, x, y, boxWidth, boxHeight, engine.mindim * 0.02f, alpha);
		engine.shapeHelper.stopShapeBatch();

		batch.begin();
		font.setColor(1, 1, 1, alpha);
		font.draw(batch, current, x + pad, y + boxHeight - pad, boxWidth - 2 * pad, Align.center, true);
		// The font is shared, so its colour goes back to opaque white for other drawing.
		font.setColor(1, 1, 1, 1);
		batch.end();
	}
}

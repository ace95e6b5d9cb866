package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.network.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Short notices that float in over the current screen, such as a private message arriving from
 * a conversation that is not on screen. One shows at a time, sliding down from the top for
 * SHOW_TIME seconds; a tap on it opens the conversation.
 */
public class PopoverManager {

	public static final float SHOW_TIME = 4f;
	static final float SLIDE_TIME = 0.3f;

	EngineController engine;

	/** Messages waiting to be floated, oldest first. */
	final List<PrivateMessage> pendingMessages = new ArrayList<PrivateMessage>();
	PrivateMessage current;
	float age;
	final Rectangle bounds = new Rectangle();

	public PopoverManager(EngineController engine) {
		this.engine = engine;
	}

	/** Queues a popover for a newly arrived private message. */
	public synchronized void newMessage(PrivateMessage message) {
		pendingMessages.add(message);
		SmartLog.log("PopoverManager newMessage from "
				+ (message.getFromUser() != null ? message.getFromUser().username : "?"), SmartLog.LogFocus.PM);
	}

	/** The message floating now, or null. */
	public PrivateMessage getCurrent() {
		return current;
	}

	synchronized void update(float delta) {
		if (current != null) {
			age += delta;
			if (age >= SHOW_TIME) {
				current = null;
			}
		}
		// The next queued message takes over in the same frame the old one expires, and age
		// restarts so it slides in from the top.
		if (current == null && !pendingMessages.isEmpty()) {
			current = pendingMessages.remove(0);
			age = 0;
		}
	}

	/** A tap on the popover opens its conversation (and is taken from the layers below). */
	public void updateInput() {
		// Read once so the null check and the open use the same message while update() may replace
		// current.
		PrivateMessage message = current;
		// Input y counts down from the top, while bounds count up from the bottom, so y is flipped
		// before the test.
		if (message != null && Gdx.input.justTouched() && bounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
			current = null;
			engine.bindInput();
			engine.game.openPMThread(message.getFromUser().id);
		}
	}

	/** Draws the popover: a dark rounded box with the sender's name and the message. */
	public void render(SpriteBatch batch, float delta) {
		update(delta);
		PrivateMessage message = current;
		if (message == null || engine.game == null || engine.game.assetProvider == null || engine.game.assetProvider.fontMain == null) {
			return;
		}
		// The slide factor rises from 0 to 1 over the first SLIDE_TIME seconds and falls back over
		// the last. For example, age 0.15 gives 0.5, age 2 is clamped to 1, and age 3.85 gives (4
		// - 3.85) / 0.3 = 0.5.
		float slide = Math.max(0, Math.min(1, Math.min(age, SHOW_TIME - age) / SLIDE_TIME));
		float w = engine.width * 0.9f;
		float h = engine.mindim * 0.16f;
		float pad = engine.mindim * 0.02f;
		// At slide 0 the box sits just above the top edge (y = height); at 1 its top is pad below
		// the edge. updateInput hit-tests these bounds, so a tap is checked against the last drawn
		// position.
		bounds.set((engine.width - w) * 0.5f, engine.height - (h + pad) * slide, w, h);

		engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
		engine.shapeHelper.drawRoundedRect(batch, 0.1f, 0.1f, 0.15f, 0.92f, bounds.x, bounds.y, w, h, engine.mindim * 0.02f, 1);
		engine.shapeHelper.stopShapeBatch();

		BitmapFont font = engine.game.assetProvider.fontMain;
		String text = message.getMessage();
		// Longer messages show their first 60 characters followed by "...".
		if (text.length() > 60) {
			text = text.substring(0, 60) + "...";
		}
		batch.begin();
		font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		font.setColor(0.04f, 0.95f, 0.8f, 1);
		font.draw(batch, message.getFromUser() != null ? message.getFromUser().username : "", bounds.x + pad, bounds.y + h - pad, w - 2 * pad, Align.left, false);
		font.setColor(1, 1, 1, 1);
		font.draw(batch, text, bounds.x + pad, bounds.y + h * 0.5f, w - 2 * pad, Align.left, false);
		batch.end();
	}
}

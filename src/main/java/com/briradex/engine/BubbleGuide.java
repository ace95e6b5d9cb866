package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.ui.element.Button;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The little count bubbles on buttons that lead the user to something new: unread private
 * messages on the messages button, news on the feed tab, and so on. A button registers for a
 * bubble type (and an id for per-item bubbles, -1 otherwise); viewing the matching goal clears
 * the bubble.
 */
public class BubbleGuide {

	/** Where a bubble sits. */
	public enum BubbleType {
		CHAT_TAB, FEED_TAB, MENU_AVATAR, PRIVATE_MESSAGES
	}

	/** What the user looked at; each goal clears the bubbles that pointed to it. */
	public enum BubbleGoalType {
		CHAT_GENERAL, GENERAL_FEED_VIEW, SPECIFIC_MESSAGE_THREAD
	}

	EngineController engine;

	/** Offsets of a bubble from its button's corner (x, y) and size change (width, height). */
	final Map<String, Rectangle> adjustments = new ConcurrentHashMap<String, Rectangle>();
	/** Goals the user has looked at since the app started. */
	final Set<BubbleGoalType> viewedGoals = Collections.newSetFromMap(new ConcurrentHashMap<BubbleGoalType, Boolean>());
	/** Users with unread private messages; their number is the PRIVATE_MESSAGES count. */
	final Set<Integer> unreadMessageUsers = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

	public BubbleGuide(EngineController engine) {
		this.engine = engine;
	}

	/** Places the bubble of a button: offset from its corner and change of size. */
	public void adjustButton(BubbleType type, int id, float offsetX, float offsetY, float extraWidth,
			float extraHeight) {
		// The key is the type name and id, e.g. "PRIVATE_MESSAGES:-1"; render looks up the same
		// form, and a second call for a key replaces the first.
		adjustments.put(type.name() + ":" + id, new Rectangle(offsetX, offsetY, extraWidth, extraHeight));
	}

	/** A private message from this user came in while its thread was not on screen. */
	public void privateMessageAdded(int userId) {
		unreadMessageUsers.add(userId);
		// The badge counts users, not messages: three messages from one user count as 1.
		engine.actionResolver.setHomescreenBadgeCount(unreadMessageUsers.size());
	}

	/**
	 * The user looked at a goal: the chat (chat tab bubble), the feed (feed tab bubble) or a
	 * message thread (id = the other user), which clears its unread mark.
	 */
	public void view(BubbleGoalType goal, int id) {
		if (goal == BubbleGoalType.SPECIFIC_MESSAGE_THREAD) {
			// Only a thread that was unread changes the badge; viewing a read thread changes
			// nothing.
			if (unreadMessageUsers.remove(id)) {
				engine.actionResolver.setHomescreenBadgeCount(unreadMessageUsers.size());
			}
		} else {
			viewedGoals.add(goal);
		}
	}

	/** The count a bubble of this type shows (0: none): users with unread private messages on the messages and menu buttons. */
	public int getCount(BubbleType type, int id) {
		// The id is not used, so every button of a counting type shows the same number.
		return type == BubbleType.PRIVATE_MESSAGES || type == BubbleType.MENU_AVATAR ? unreadMessageUsers.size() : 0;
	}

	/** Draws the bubble of a registered button: a red circle with the count at its top right corner, as adjusted. */
	public void render(SpriteBatch batch, Button button, float alpha) {
		int count = getCount(button.getBubbleType(), button.getBubbleId());
		if (count <= 0) {
			return;
		}
		Rectangle adj = adjustments.get(button.getBubbleType().name() + ":" + button.getBubbleId());
		if (adj == null) {
			// A button that was never adjusted gets zero offsets, which is the plain corner
			// placement.
			adj = new Rectangle();
		}
		// Example: mindim 1080 gives a 54 px circle; with 0.6 of it inside the button's top right
		// corner, 0.4 of it sticks out.
		float size = engine.mindim * 0.05f + adj.width;
		float x = button.drawBounds.x + button.drawBounds.width - size * 0.6f + adj.x;
		float y = button.drawBounds.y + button.drawBounds.height - size * 0.6f + adj.y;
		batch.setColor(0.9f, 0.1f, 0.1f, alpha);
		// adj.height stretches only the circle's height; the count stays centred on the
		// unstretched size.
		batch.draw(engine.game.assetProvider.circle, x, y, size, size + adj.height);
		BitmapFont font = engine.game.assetProvider.fontMain;
		font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		font.setColor(1, 1, 1, alpha);
		font.draw(batch, "" + count, x, y + size * 0.5f + font.getCapHeight() * 0.5f, size, Align.center, false);
		// The batch tint goes back to white for the draws that follow.
		batch.setColor(1, 1, 1, 1);
	}
}

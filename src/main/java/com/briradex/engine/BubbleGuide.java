package com.briradex.engine;

import com.badlogic.gdx.math.Rectangle;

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
		adjustments.put(type.name() + ":" + id, new Rectangle(offsetX, offsetY, extraWidth, extraHeight));
	}

	/** A private message from this user came in while its thread was not on screen. */
	public void privateMessageAdded(int userId) {
		unreadMessageUsers.add(userId);
		engine.actionResolver.setHomescreenBadgeCount(unreadMessageUsers.size());
	}

	/**
	 * The user looked at a goal: the chat (chat tab bubble), the feed (feed tab bubble) or a
	 * message thread (id = the other user), which clears its unread mark.
	 */
	public void view(BubbleGoalType goal, int id) {
		if (goal == BubbleGoalType.SPECIFIC_MESSAGE_THREAD) {
			if (unreadMessageUsers.remove(id)) {
				engine.actionResolver.setHomescreenBadgeCount(unreadMessageUsers.size());
			}
		} else {
			viewedGoals.add(goal);
		}
	}
}

package com.briradex.engine;

import com.briradex.engine.network.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Short notices that float in over the current screen, such as a private message arriving from
 * a conversation that is not on screen.
 */
public class PopoverManager {

	EngineController engine;

	/** Messages waiting to be floated, oldest first. */
	final List<PrivateMessage> pendingMessages = new ArrayList<PrivateMessage>();

	public PopoverManager(EngineController engine) {
		this.engine = engine;
	}

	/** Queues a popover for a newly arrived private message. */
	public synchronized void newMessage(PrivateMessage message) {
		pendingMessages.add(message);
		SmartLog.log("PopoverManager newMessage from "
				+ (message.getFromUser() != null ? message.getFromUser().username : "?"), SmartLog.LogFocus.PM);
	}
}

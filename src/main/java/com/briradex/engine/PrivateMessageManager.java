package com.briradex.engine;

import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's private conversations, one thread per other user, and the one the
 * messages fragment shows (the focus thread).
 */
public class PrivateMessageManager {

	/** The conversation with one other user. */
	public static class PrivateMessageThread {
		final int otherUserId;
		final UserCG otherUser;
		final List<PrivateMessage> messages = new ArrayList<PrivateMessage>();

		public PrivateMessageThread(int otherUserId, UserCG otherUser) {
			this.otherUserId = otherUserId;
			this.otherUser = otherUser;
		}

		public int getOtherUserId() {
			return otherUserId;
		}

		/** The other user; null only for the empty focus before any thread was chosen. */
		public UserCG getOtherUser() {
			return otherUser;
		}

		public synchronized boolean hasMessages() {
			return !messages.isEmpty();
		}

		public synchronized List<PrivateMessage> getMessages() {
			// Returns a copy so callers can iterate without holding the thread's lock.
			return new ArrayList<PrivateMessage>(messages);
		}

		/** Adds a message once (by id), keeping the list in time order. */
		public synchronized void addMessage(PrivateMessage message) {
			// A message whose id is already filed is ignored, so delivering it twice adds nothing.
			for (PrivateMessage m : messages) {
				if (m.getId() == message.getId()) {
					return;
				}
			}
			int i = messages.size();
			// Walks back from the end past later messages only, so in-order arrivals cost one
			// comparison and equal times keep arrival order. For example, times [1, 3, 5] plus 4
			// inserts at index 2.
			while (i > 0 && messages.get(i - 1).getTime() > message.getTime()) {
				i--;
			}
			messages.add(i, message);
		}
	}

	EngineController engine;

	final Map<Integer, PrivateMessageThread> threads = new ConcurrentHashMap<Integer, PrivateMessageThread>();
	/** No user is -1 until a thread is chosen. */
	PrivateMessageThread focusThread = new PrivateMessageThread(-1, null);

	public PrivateMessageManager(EngineController engine) {
		this.engine = engine;
	}

	/** The thread with this user, created empty the first time. */
	public PrivateMessageThread getMessageThread(int otherUserId) {
		// Lock-free read first; the locked re-check makes two callers racing on a new user share
		// one thread object.
		PrivateMessageThread thread = threads.get(otherUserId);
		if (thread == null) {
			synchronized (threads) {
				thread = threads.get(otherUserId);
				if (thread == null) {
					thread = new PrivateMessageThread(otherUserId, engine.initializer.getUser(otherUserId));
					threads.put(otherUserId, thread);
				}
			}
		}
		return thread;
	}

	/** Every conversation known since start. */
	public List<PrivateMessageThread> getThreads() {
		return new ArrayList<PrivateMessageThread>(threads.values());
	}

	public PrivateMessageThread getFocusPrivateMessageThread() {
		return focusThread;
	}

	public void setFocusPrivateMessageThread(int otherUserId) {
		focusThread = getMessageThread(otherUserId);
	}

	/** Files a message sent or received by the signed-in user under the other user's thread. */
	public void addPrivateMessage(PrivateMessage message) {
		UserCG self = engine.initializer.getSelf();
		// Compared by identity with the self object. A message from self is filed under its
		// recipient, anything else under its sender, and one with no other user is dropped.
		UserCG other = message.getFromUser() == self ? message.getToUser() : message.getFromUser();
		if (other != null) {
			getMessageThread(other.id).addMessage(message);
		}
	}
}

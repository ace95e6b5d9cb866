// Replacement for the SmartFoxServer 2X client's SmartFox (the client is not on any registry): connects, sends requests, hands events on a thread of its own.
package sfs2x.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.IRequest;

/**
 * The link goes through a {@link Transport}: the one given to {@link #setTransport}, else an instance of the class
 * named by the system property "sfs2x.transport", else none, in which case every connection attempt fails (there is
 * no network server to talk to).
 */
public class SmartFox {

	public static final String TRANSPORT_PROPERTY = "sfs2x.transport";

	private static final Logger LOG = Logger.getLogger("sfs2x");

	private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
	private final ExecutorService eventThread;
	private volatile Transport transport;
	private volatile boolean connected;

	public SmartFox() {
		eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "sfs2x-events");
				t.setDaemon(true);
				return t;
			}
		});
	}

	private static synchronized Transport findTransport() {
		String className = System.getProperty(TRANSPORT_PROPERTY);
		if (className != null && className.length() > 0) {
			try {
				return (Transport) Class.forName(className).newInstance();
			} catch (Exception e) {
				LOG.log(Level.WARNING, "SmartFox transport " + className, e);
			}
		}
		return null;
	}

	public synchronized void addEventListener(String eventType, IEventListener listener) {
		List<IEventListener> list = listeners.get(eventType);
		if (list == null) {
			list = new ArrayList<IEventListener>();
			listeners.put(eventType, list);
		}
		list.add(listener);
	}

	/** Connects on the client's thread; the outcome comes as a CONNECTION event ("success"). */
	public void connect(final String host, final int port) {
		eventThread.execute(new Runnable() {
			@Override
			public void run() {
				transport = findTransport();
				boolean success = false;
				if (transport != null) {
					try {
						success = transport.connect(host, port, SmartFox.this);
					} catch (Exception e) {
						LOG.log(Level.WARNING, "SmartFox connect " + host + ":" + port, e);
					}
				} else {
					LOG.info("SmartFox connect " + host + ":" + port + ": no server transport");
				}
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("success", Boolean.valueOf(success));
				fire(new SFSEvent(SFSEvent.CONNECTION, args));
			}
		});
	}

	public void send(IRequest request) {
		Transport t = transport;
		if (!connected || t == null) {
			LOG.info("SmartFox send " + request.getCommand() + ": not connected");
			return;
		}
		t.send(request);
	}

	public boolean isConnected() {
		return connected;
	}

	/** Called by the transport, from any thread: the event reaches the listeners on the client's thread. */
	public void dispatchEvent(final BaseEvent event) {
		eventThread.execute(new Runnable() {
			@Override
			public void run() {
				fire(event);
			}
		});
	}

	private void fire(BaseEvent event) {
		String type = event.getType();
		if (SFSEvent.CONNECTION.equals(type)) {
			connected = Boolean.TRUE.equals(event.getArguments().get("success"));
		} else if (SFSEvent.CONNECTION_LOST.equals(type)) {
			connected = false;
		}
		List<IEventListener> targets;
		synchronized (this) {
			List<IEventListener> list = listeners.get(type);
			if (list == null) {
				return;
			}
			targets = new ArrayList<IEventListener>(list);
		}
		for (IEventListener listener : targets) {
			try {
				listener.dispatch(event);
			} catch (Exception e) {
				LOG.log(Level.WARNING, "SmartFox listener " + type, e);
			}
		}
	}
}

package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * The link to the game server: connects, logs in, sends the requests NetManager builds and hands every answer to
 * the render thread (events arrive on the client's own thread). Status changes go to
 * engine.game.onConnectionStatusChanged.
 * Settings: system properties "drarora.server.host", "drarora.server.port" and "drarora.server.zone"; the defaults
 * point at this machine.
 */
public class ConnectionManager {

	public enum Status {
		DISCONNECTED, CONNECTING, CONNECTED, LOGGING_IN, LOGGED_IN, CONNECTION_FAILED, LOGIN_FAILED, CONNECTION_LOST
	}

	public static final String AUTH_FACEBOOK = "fb";

	/**
	 * Read once, when the manager is built; later property changes have no effect. The public
	 * fields can still be set before connect().
	 */
	public String serverHost = System.getProperty("drarora.server.host", "127.0.0.1");
	/**
	 * Integer.getInteger falls back to 9933 when the property is missing or not a number.
	 */
	public int serverPort = Integer.getInteger("drarora.server.port", 9933).intValue();
	public String zone = System.getProperty("drarora.server.zone", "Drarora");

	EngineController engine;
	SmartFox sfs;
	/**
	 * Volatile because any thread may read it, while writes come from the render thread and from
	 * callers of connect() and login().
	 */
	private volatile Status status = Status.DISCONNECTED;

	/** The login waiting for the connection, if login was asked for before it came up. */
	private LoginRequest pendingLogin;
	/** The email account of the last login asked for; stored once the server takes it. */
	private String loginName, loginPassword;

	private int id;
	private String authType;
	private boolean fbLinked;
	private boolean OFFICIAL_USER;
	private String gcmRegId;
	private String admRegId;

	public ConnectionManager(EngineController engine) {
		this.engine = engine;
	}

	/** Starts a connection to the server; a client already connected (or connecting) is kept. */
	public void connect() {
		// The CONNECTING check stops a second client being built while the first has not yet
		// answered.
		if (status == Status.CONNECTING || (sfs != null && sfs.isConnected())) {
			return;
		}
		// A fresh client per connect, so each client gets its listeners exactly once.
		sfs = new SmartFox();
		sfs.addEventListener(SFSEvent.CONNECTION, new IEventListener() {
			@Override
			public void dispatch(final BaseEvent event) {
				// A missing or non-Boolean success value counts as failure.
				final boolean success = Boolean.TRUE.equals(event.getArguments().get("success"));
				// Listeners only copy the event values on the client thread; all state changes
				// happen on the render thread.
				postToRenderThread(new Runnable() {
					@Override
					public void run() {
						onConnection(success);
					}
				});
			}
		});
		sfs.addEventListener(SFSEvent.CONNECTION_LOST, new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) {
				postToRenderThread(new Runnable() {
					@Override
					public void run() {
						setStatus(Status.CONNECTION_LOST);
					}
				});
			}
		});
		sfs.addEventListener(SFSEvent.LOGIN, new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) {
				final User user = (User) event.getArguments().get("user");
				final ISFSObject data = (ISFSObject) event.getArguments().get("data");
				postToRenderThread(new Runnable() {
					@Override
					public void run() {
						// A missing data object becomes an empty one so onLogin can query keys
						// without null checks.
						onLogin(user, data != null ? data : new SFSObject());
					}
				});
			}
		});
		sfs.addEventListener(SFSEvent.LOGIN_ERROR, new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) {
				final Object message = event.getArguments().get("errorMessage");
				postToRenderThread(new Runnable() {
					@Override
					public void run() {
						SmartLog.log("ConnectionManager login error: " + message, SmartLog.LogFocus.NET_INTENTS);
						setStatus(Status.LOGIN_FAILED);
						// Only while waiting on the login screen; elsewhere the status change and
						// the alert are enough.
						if (engine.state.stateType == EngineController.EngineStateType.LOGIN_WAIT) {
							// the stored account was refused: the sign-in choices come up
							engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
						}
						if (message != null) {
							engine.alertManager.alert(message.toString());
						}
					}
				});
			}
		});
		sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) {
				final String cmd = (String) event.getArguments().get("cmd");
				final ISFSObject params = (ISFSObject) event.getArguments().get("params");
				postToRenderThread(new Runnable() {
					@Override
					public void run() {
						if (engine.netManager != null) {
							engine.netManager.onExtensionResponse(cmd, params != null ? params : new SFSObject());
						}
					}
				});
			}
		});
		// Set before connecting so a connect() call made meanwhile returns early.
		setStatus(Status.CONNECTING);
		SmartLog.log("ConnectionManager connecting to " + serverHost + ":" + serverPort, SmartLog.LogFocus.NET_INTENTS);
		sfs.connect(serverHost, serverPort);
	}

	/**
	 * Logs in with the given credentials and auth type ("fb" or "email"); connects first when needed. The answer
	 * makes the user the initializer's self and opens the home screen (or the username choice, when the server
	 * asks for one).
	 */
	public void login(String userName, String password, String authType) {
		login(userName, password, authType, null, 0);
	}

	/** With an email (and the age), the server creates the account first; it refuses a username it holds. */
	public void login(String userName, String password, String authType, String email, int age) {
		ISFSObject params = new SFSObject();
		if (email != null) {
			params.putUtfString(NetManager.KEY_EMAIL, email);
			params.putInt(NetManager.KEY_AGE, age);
		}
		// Missing values are sent as empty strings, so the server always receives every key.
		params.putUtfString(NetManager.KEY_AUTH_TYPE, authType != null ? authType : "");
		params.putUtfString(NetManager.KEY_DEVICE_TYPE, engine.deviceType != null ? engine.deviceType : "");
		params.putUtfString(NetManager.KEY_LANG, engine.deviceLangIso != null ? engine.deviceLangIso : "");
		params.putUtfString(NetManager.KEY_COUNTRY, engine.deviceCountryIso != null ? engine.deviceCountryIso : "");
		LoginRequest request = new LoginRequest(userName, password, zone, params);
		// Anything other than "fb", including null, counts as an email login, whose credentials
		// get stored.
		boolean byEmail = !AUTH_FACEBOOK.equals(authType);
		// Kept here and stored only in onLogin, so a refused login never overwrites the stored
		// account.
		loginName = byEmail ? userName : null;
		loginPassword = byEmail ? password : null;
		if (sfs != null && sfs.isConnected()) {
			setStatus(Status.LOGGING_IN);
			sfs.send(request);
		} else {
			// Sent from onConnection once the connection succeeds.
			pendingLogin = request;
			connect();
		}
	}

	/** Sends an extension request; false (and nothing sent) when not connected. */
	public boolean send(String cmd, ISFSObject params) {
		// Nothing is queued; a request made while disconnected is lost unless the caller checks
		// the result.
		if (sfs == null || !sfs.isConnected()) {
			SmartLog.log("ConnectionManager not connected, dropped " + cmd, SmartLog.LogFocus.NET_INTENTS);
			return false;
		}
		SmartLog.log("ConnectionManager send " + cmd + " " + params, SmartLog.LogFocus.NET_INTENTS);
		sfs.send(new ExtensionRequest(cmd, params));
		return true;
	}

	private void onConnection(boolean success) {
		SmartLog.log("ConnectionManager connection success: " + success, SmartLog.LogFocus.NET_INTENTS);
		if (!success) {
			// A failed connection drops the waiting login; another login call is needed.
			pendingLogin = null;
			setStatus(Status.CONNECTION_FAILED);
			return;
		}
		setStatus(Status.CONNECTED);
		// A pending login is sent before any stored account is tried. With neither and the app
		// waiting on login, the sign-in screen comes up.
		if (pendingLogin != null) {
			LoginRequest request = pendingLogin;
			// Cleared before sending, so the request goes out once.
			pendingLogin = null;
			setStatus(Status.LOGGING_IN);
			sfs.send(request);
		} else if (engine.userPrefs.getStoredUsername().length() > 0) {
			// an account stored by an earlier sign-in signs in by itself
			login(engine.userPrefs.getStoredUsername(), engine.userPrefs.getStoredPassword(), "email");
		} else if (engine.state.stateType == EngineController.EngineStateType.LOGIN_WAIT) {
			// Connected but not signed in: the sign-in choices come up.
			engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
		}
	}

	/** The login answer names the user: it becomes the initializer's self. */
	private void onLogin(User user, ISFSObject data) {
		id = user.getId();
		if (data.containsKey(NetManager.KEY_AUTH_TYPE)) {
			authType = data.getUtfString(NetManager.KEY_AUTH_TYPE);
		}
		// A missing key reads as null, which counts as false.
		fbLinked = Boolean.TRUE.equals(data.getBool(NetManager.KEY_FB_LINKED));
		OFFICIAL_USER = Boolean.TRUE.equals(data.getBool(NetManager.KEY_OFFICIAL));
		if (data.containsKey(NetManager.KEY_MOD_LEVEL)) {
			engine.userPrefs.moderatorLevel = data.getInt(NetManager.KEY_MOD_LEVEL);
		}
		engine.userPrefs.recordLogin();
		// Set only for email logins, so a Facebook login stores no account.
		if (loginName != null) {
			engine.userPrefs.storeAccount(loginName, loginPassword);
		}
		// Self is set up before the status turns LOGGED_IN, so status listeners already find it.
		UserCG self = engine.initializer.initSelf(id);
		self.setUserSFS(user);
		self.setUsername(user.getName());
		self.setStatus(UserCG.Status.ONLINE);
		SmartLog.log("ConnectionManager logged in as " + user.getName() + " (" + id + ")", SmartLog.LogFocus.NET_INTENTS);
		// Must come before checkSnsReg: sendRegIds sends nothing in any other status.
		setStatus(Status.LOGGED_IN);
		// the push id the device stored is handed back through setGcmRegId / setAdmRegId
		engine.actionResolver.checkSnsReg();
		// Returns before login states are removed and before the home screen is built; choosing a
		// username comes first.
		if (Boolean.TRUE.equals(data.getBool(NetManager.KEY_NEEDS_USERNAME))) {
			// Signed in without a username (e.g. through Facebook): one is picked first.
			engine.transitionManager.transitionTo(EngineController.EngineStateType.USERNAME_SELECTION, false);
			return;
		}
		if (Boolean.TRUE.equals(data.getBool(NetManager.KEY_ACCOUNT_CREATED))) {
			engine.game.emailAccountCreatedCalleback();
		} else {
			engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
		}
		engine.transitionManager.removeLoginStates();
		if (!engine.game.isHomeScreenInitialized()) {
			engine.game.initHomeScreen();
		}
	}

	private void setStatus(Status status) {
		this.status = status;
		// While the app is not yet created the status is still recorded; only the notice is
		// skipped.
		if (engine.game != null) {
			engine.game.onConnectionStatusChanged(status);
		}
	}

	public Status getStatus() {
		return status;
	}

	private void postToRenderThread(Runnable runnable) {
		// Without a running Gdx application the runnable runs at once on the calling thread.
		if (Gdx.app != null) {
			Gdx.app.postRunnable(runnable);
		} else {
			runnable.run();
		}
	}

	/** Shows the waiting overlay during a store transaction (called from the Android side). */
	public void startTransactionOverlay() {
		postToRenderThread(new Runnable() {
			@Override
			public void run() {
				engine.startWaitingOverlay("processing...");
			}
		});
	}

	public void removeTransactionOverlay() {
		postToRenderThread(new Runnable() {
			@Override
			public void run() {
				engine.stopWaitingOverlay();
			}
		});
	}

	/** The logged-in user's id; 0 before login. */
	public int getId() {
		return id;
	}

	/** The auth type the login answer gave; null before login. */
	public String getAuthType() {
		return authType;
	}

	/** True when signed in through Facebook or with a Facebook account linked. */
	public boolean hasFbAuthOrLink() {
		return AUTH_FACEBOOK.equals(authType) || fbLinked;
	}

	public boolean isOFFICIAL_USER() {
		return OFFICIAL_USER;
	}

	/** Push registration ids go to the server once logged in. */
	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
		sendRegIds();
	}

	public void setAdmRegId(String admRegId) {
		this.admRegId = admRegId;
		sendRegIds();
	}

	private void sendRegIds() {
		// Ids that arrive before login are not sent now; checkSnsReg after login hands them back.
		if (status != Status.LOGGED_IN) {
			return;
		}
		// Empty ids are skipped, so nothing is sent for a device without one.
		if (gcmRegId != null && gcmRegId.length() > 0) {
			ISFSObject params = new SFSObject();
			params.putUtfString(NetManager.KEY_REG_ID, gcmRegId);
			send(NetManager.CMD_SET_GCM_REG_ID, params);
		}
		if (admRegId != null && admRegId.length() > 0) {
			ISFSObject params = new SFSObject();
			params.putUtfString(NetManager.KEY_REG_ID, admRegId);
			send(NetManager.CMD_SET_ADM_REG_ID, params);
		}
	}
}

// Stand-in for the Facebook SDK's LoginManager (no sign-in service here): every login ends cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
			new LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>();
	private DefaultAudience defaultAudience;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
		// Stored only; no login here reads the audience.
		this.defaultAudience = defaultAudience;
		return this;
	}

	/** Keeps one callback per CallbackManager; a later one replaces the earlier. */
	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		synchronized (callbacks) {
			callbacks.put(callbackManager, callback);
		}
	}

	/** Ends at once in onCancel() of every registered callback, on the calling thread. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		cancelLogin();
	}

	/** Ends at once in onCancel() of every registered callback, on the calling thread. */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		cancelLogin();
	}

	/** Does nothing: nobody is signed in. */
	public void logOut() {
	}

	private void cancelLogin() {
		List<FacebookCallback<LoginResult>> toCall;
		synchronized (callbacks) {
			toCall = new ArrayList<FacebookCallback<LoginResult>>(callbacks.values());
		}
		for (FacebookCallback<LoginResult> callback : toCall) {
			if (callback != null) {
				callback.onCancel();
			}
		}
	}
}

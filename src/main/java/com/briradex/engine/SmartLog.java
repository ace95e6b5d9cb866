package com.briradex.engine;

import com.badlogic.gdx.Gdx;

import java.util.EnumSet;

/**
 * Engine log: plain messages always go out (GENERAL); a message given a focus goes out only when that
 * focus (or ALL) has been added with addFocus. Falls back to System.out before libGDX is up.
 */
public class SmartLog {

	public enum LogFocus {
		ALL, GENERAL, NET_INTENTS, INPUT, PM
	}

	public static final String TAG = "SmartLog";

	/**
	 * Only GENERAL is on at start; focused messages stay silent until addFocus.
	 */
	private static final EnumSet<LogFocus> focuses = EnumSet.of(LogFocus.GENERAL);

	public static synchronized void addFocus(LogFocus focus) {
		focuses.add(focus);
	}

	public static synchronized boolean hasFocus(LogFocus focus) {
		// ALL turns on every focus.
		return focuses.contains(LogFocus.ALL) || focuses.contains(focus);
	}

	public static void log(String message) {
		log(message, LogFocus.GENERAL);
	}

	public static void log(String message, LogFocus focus) {
		if (hasFocus(focus)) {
			out(message);
		}
	}

	public static void logError(String message, Throwable e) {
		// Gdx.app is null before libGDX starts, hence the System.err fallback.
		if (Gdx.app != null) {
			Gdx.app.error(TAG, message, e);
		} else {
			System.err.println(TAG + ": " + message);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public static void logError(Throwable e) {
		logError(e == null ? "error" : e.toString(), e);
	}

	public static void logError(String message) {
		logError(message, null);
	}

	/** Logs the calling class and method name. */
	public static void logMethod() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// On the usual JVM stack, index 0 is getStackTrace and 1 is logMethod, so 2 is the caller.
		if (trace.length > 2) {
			StackTraceElement caller = trace[2];
			String cls = caller.getClassName();
			cls = cls.substring(cls.lastIndexOf('.') + 1);
			log(cls + " " + caller.getMethodName() + "()");
		}
	}

	/** Logs the message with the current call stack. */
	public static void logStackTrace(String message) {
		StringBuilder sb = new StringBuilder(message);
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Starts at 2 to skip getStackTrace and logStackTrace themselves.
		for (int i = 2; i < trace.length; i++) {
			sb.append("\n    at ").append(trace[i].toString());
		}
		log(sb.toString());
	}

	private static void out(String message) {
		if (Gdx.app != null) {
			Gdx.app.log(TAG, message);
		} else {
			System.out.println(TAG + ": " + message);
		}
	}
}

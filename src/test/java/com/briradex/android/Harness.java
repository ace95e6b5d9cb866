package com.briradex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.UserPrefs;
import com.briradex.engine.assets.AssetDownloader;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.ui.element.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import standin.assets.UploadServer;
import standin.server.GameServerStandIn;

/**
 * Starts MainActivity under Robolectric with a GL stand-in (compile and link always succeed, create
 * and gen calls hand out fresh ids), and drives frames and taps through libGDX.
 */
public class Harness {
	static {
		// the app talks to the stand-in of the game's server (its data: system property drarora.server.data)
		if (System.getProperty(sfs2x.client.SmartFox.TRANSPORT_PROPERTY) == null) {
			// Set only when unset, so a run can choose another transport.
			System.setProperty(sfs2x.client.SmartFox.TRANSPORT_PROPERTY, "standin.server.GameServerStandIn");
		}
	}

	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	/** The upload stand-in; it stores into the folder the asset stand-in serves, so what is sent is fetched back. */
	public static UploadServer uploads;

	static {
		// pictures come from one working folder, a copy of the placeholders in stubs/, unless a run says otherwise
		if (System.getProperty(AssetDownloader.BASE_URL_PROPERTY) == null) {
			try {
				// A temporary copy keeps uploads out of stubs/.
				File served = Files.createTempDirectory("served-assets").toFile();
				copy(new File("stubs/standin/assets"), served);
				uploads = new UploadServer(served);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// uploads stays null when BASE_URL_PROPERTY is set before this class loads.
			System.setProperty(AssetDownloader.BASE_URL_PROPERTY, uploads.folder.toURI().toString());
			System.setProperty(AssetUploader.UPLOAD_URL_PROPERTY, uploads.url);
		}
	}

	/**
	 * from must be an existing directory. Files.copy fails if a target file already exists.
	 */
	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}

	public final MainActivity activity;
	public final AndroidGraphics graphics;
	private final GL10 gl10;

	public Harness(Intent intent) {
		freshLocalBroadcasts();
		GlStandIn handler = new GlStandIn();
		// One handler backs both proxies, so ids from either proxy come from one counter.
		GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, handler);
		gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		graphics = (AndroidGraphics) Gdx.graphics;
		graphics.setGL20(gl);
		// Gives the 480 × 800 surface that tap(Rectangle) flips y against.
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
	}

	public Harness() {
		this(new Intent());
	}

	/** The app's stored settings; an account stored there signs in by itself at the start. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Starts with an account of the server stand-in's sample data stored. */
	public static Harness signedIn(String user, String password, Intent intent) {
		// commit() writes before the activity starts, so the start finds the account.
		prefs().edit().putString("username", user).putString("password", password).commit();
		return new Harness(intent);
	}

	public static Harness signedIn(String user, String password) {
		return signedIn(user, password, new Intent());
	}

	/** Frames until the home screen is up (at most 300), then 20 more. */
	public void home() {
		// 300 frames at about 16 ms each caps the wait near 4.8 s.
		for (int i = 0; i < 300 && !activity.engine.game.isHomeScreenInitialized(); i++) {
			frame();
		}
		frames(20);
	}

	/** One frame, about 16 ms after the last, as libGDX times frames by the real clock. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// Without the sleep, libGDX would see frames with almost no time between them.
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		graphics.onDrawFrame(gl10);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Taps at screen pixel (x, y), y counted from the top as touch events are. */
	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up are at the same point, 50 ms apart. A frame follows each, so the engine sees
		// them as separate events.
		touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		touch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	/** Taps the middle of r (engine coordinates, y from the bottom), then 25 frames. */
	public void tap(Rectangle r) {
		// Flips y: r.y = 100 with height 40 gives 800 − 100 − 20 = 680.
		tap(r.x + r.width / 2, HEIGHT - r.y - r.height / 2);
		frames(25);
	}

	public void tap(Button b) {
		tap(b.bounds);
	}

	/** Taps owner's button of this field name. */
	public void tap(Object owner, String button) {
		tap((Button) field(owner, button));
	}

	/** Text typed into the focused field, as the keyboard bridge hands it on. */
	public void type(String text) {
		activity.engine.inputManager.onFocusTextChanged(text, 0, 0, text.length());
	}

	/** Local broadcasts start over, as in a new process: an earlier test's activity hears none. */
	public static void freshLocalBroadcasts() {
		try {
			// Clearing the singleton makes the next getInstance build a new manager with no
			// receivers.
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A field the code keeps to itself, of owner's class or a superclass (a static one when owner is a class). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		// Searches from the subclass upward; the first class that declares the name wins. A Class
		// owner works for static fields only.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Neither the class nor any superclass declares the name.
		throw new AssertionError(name);
	}

	/** A list of what the server stand-in keeps ("users", "threads", ...), as requests changed it. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> server(String list) {
		Map<String, Map<String, Object>> stores = field(GameServerStandIn.class, "stores");
		// Only the DEFAULT_DATA store is read; a list name it lacks gives null.
		return (List<Map<String, Object>>) stores.get(GameServerStandIn.DEFAULT_DATA).get(list);
	}

	private void touch(MotionEvent event) {
		graphics.getView().dispatchTouchEvent(event);
		// The event is recycled after dispatch and must not be used again.
		event.recycle();
	}

	private static class GlStandIn implements InvocationHandler {
		private int nextId = 1;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("glGetString")) {
				return "OpenGL ES 2.0 stand-in";
			}
			// Status queries report 1, so compile and link succeed. Active attribute and uniform
			// counts report 0, so nothing is enumerated.
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
			}
			// Fills n ids from the buffer's position without moving it: position 0, n = 2 and
			// nextId 5 give 5 and 6.
			if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
				IntBuffer ids = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids.put(ids.position() + i, nextId++);
				}
				return null;
			}
			// Create calls and single-id gen calls each return a new id, so no two objects share
			// one.
			if (name.startsWith("glCreate") || (name.startsWith("glGen") && method.getReturnType() == int.class)) {
				return nextId++;
			}
			// Every other call gets false, 0, 0f or null.
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return false;
			}
			if (type == int.class) {
				return 0;
			}
			if (type == float.class) {
				return 0f;
			}
			return null;
		}
	}
}

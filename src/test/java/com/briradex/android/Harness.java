package com.briradex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts MainActivity under Robolectric with a GL stand-in (compile and link always succeed, create
 * and gen calls hand out fresh ids), and drives frames and taps through libGDX.
 */
public class Harness {
	static {
		// the app talks to the stand-in of the game's server (its data: system property drarora.server.data)
		if (System.getProperty(sfs2x.client.SmartFox.TRANSPORT_PROPERTY) == null) {
			System.setProperty(sfs2x.client.SmartFox.TRANSPORT_PROPERTY, "standin.server.GameServerStandIn");
		}
	}

	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	static {
		// pictures come from the placeholder asset server in stubs/ unless a run says otherwise
		if (System.getProperty("drarora.asset.url") == null) {
			System.setProperty("drarora.asset.url", new java.io.File("stubs/standin/assets").toURI().toString());
		}
	}

	public final MainActivity activity;
	public final AndroidGraphics graphics;
	private final GL10 gl10;

	public Harness(Intent intent) {
		GlStandIn handler = new GlStandIn();
		GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, handler);
		gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		graphics = (AndroidGraphics) Gdx.graphics;
		graphics.setGL20(gl);
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
	}

	public Harness() {
		this(new Intent());
	}

	/** One frame, about 16 ms after the last, as libGDX times frames by the real clock. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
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
		touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		touch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	private void touch(MotionEvent event) {
		graphics.getView().dispatchTouchEvent(event);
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
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
			}
			if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
				IntBuffer ids = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids.put(ids.position() + i, nextId++);
				}
				return null;
			}
			if (name.startsWith("glCreate") || (name.startsWith("glGen") && method.getReturnType() == int.class)) {
				return nextId++;
			}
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

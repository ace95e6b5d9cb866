// Renderer stand-in (no device EGL here): EGLContext.getEGL() hands out the EGL10 stand-in, so
// libGDX's AndroidGraphics can be created on a plain JVM.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new EGL10.StandIn();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}

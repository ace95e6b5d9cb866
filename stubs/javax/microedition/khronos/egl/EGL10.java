// Renderer stand-in (no device EGL here): the few EGL10 calls libGDX makes while it sets up its
// view; the display initialises and offers one config.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = new EGLContext() {
		@Override
		public javax.microedition.khronos.opengles.GL getGL() {
			return null;
		}
	};
	EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {
	};
	EGLSurface EGL_NO_SURFACE = new EGLSurface() {
	};

	EGLDisplay eglGetDisplay(Object displayId);

	boolean eglInitialize(EGLDisplay display, int[] majorMinor);

	boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);

	boolean eglTerminate(EGLDisplay display);

	class StandIn implements EGL10 {
		private final EGLDisplay display = new EGLDisplay() {
		};

		@Override
		public EGLDisplay eglGetDisplay(Object displayId) {
			return display;
		}

		@Override
		public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
			if (majorMinor != null && majorMinor.length >= 2) {
				majorMinor[0] = 1;
				majorMinor[1] = 4;
			}
			return true;
		}

		@Override
		public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
			// The attribute list is ignored and one config is always reported, whereas a device
			// EGL reports only configs matching the requested attributes.
			if (configs != null && configSize > 0) {
				configs[0] = new EGLConfig() {
				};
			}
			if (numConfig != null) {
				numConfig[0] = 1;
			}
			return true;
		}

		@Override
		public boolean eglTerminate(EGLDisplay display) {
			return true;
		}
	}
}

/*
 * Tests DefaultGLView's renderer and EGL config chooser directly. The private mRenderer and
 * GLSurfaceView's mEGLConfigChooser are reached by reflection from the view that VTCActivity puts
 * in its content. Engine calls are read back through VTCActivityTest.engineCalls, so steps clear
 * ShadowLog before the calls they check. GL10 is faked by a proxy and EGL10 by a class that
 * chooses configs by the requested depth size.
 */
package jp.co.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static jp.co.calvotor.vtc.VTCActivityTest.engineCalls;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DefaultGLViewTest {
	private VTCActivity activity;
	private DefaultGLView view;
	private GLSurfaceView.Renderer renderer;

	@Before
	public void launch() throws Exception {
		activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
		// The first child of the content frame is the view passed to setContentView.
		view = (DefaultGLView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = (GLSurfaceView.Renderer) field(DefaultGLView.class, "mRenderer").get(view);
		// Clearing the log drops the calls made during launch, such as the locale call, so
		// engineCalls holds only what each test causes.
		ShadowLog.clear();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private void callback(String name) throws Exception {
		// getMethod finds only public methods, so these callbacks must be public on the renderer's
		// class; they are called by name because that class is not visible here.
		renderer.getClass().getMethod(name).invoke(renderer);
	}

	/** A GL10 that answers only glGetString, with the given vendor and renderer. */
	private static GL10 gl(final String vendor, final String name) {
		// A call whose first argument is GL_VENDOR gets vendor, and any other gets name. This fits
		// glGetString only: a call with no arguments, or one not returning a String, would fail.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> (Integer) args[0] == GL10.GL_VENDOR ? vendor : name);
	}

	@Test
	public void rendererStartsRestoresAndShutsDownTheEngine() throws Exception {
		GL10 gl = gl("ARM", "Mali");
		DisplayMetrics met = activity.getResources().getDisplayMetrics();
		renderer.onSurfaceCreated(gl, null);
		String startup = engineCalls().get(0);
		// startup carries the display width and height, then a path ending in
		// Android/obb/<package>/.
		assertTrue(startup.startsWith("startup(" + met.widthPixels + ", " + met.heightPixels + ", "));
		assertTrue(startup.endsWith("/Android/obb/jp.co.calvotor.vtc/)"));
		renderer.onDrawFrame(gl);
		assertTrue(engineCalls().contains("mainLoop()"));

		ShadowLog.clear();
		callback("onPauseCallback");
		renderer.onSurfaceCreated(gl, null);
		// After onPauseCallback, a new surface gives exactly onLostCallback then
		// onRestoreCallback, not a second startup.
		assertEquals(List.of("onLostCallback()", "onRestoreCallback()"), engineCalls());

		callback("onDestroyCallback");
		assertTrue(engineCalls().contains("shutdown()"));
		ShadowLog.clear();
		renderer.onDrawFrame(gl);
		renderer.onSurfaceCreated(gl, null);
		// After onDestroyCallback and its shutdown, later frames and surfaces reach the engine no
		// more.
		assertTrue(engineCalls().isEmpty());
	}

	@Test
	public void onlyAdreno205AndAboveSetTheAndroidType() {
		renderer.onSurfaceCreated(gl("Qualcomm", "Adreno (TM) 320"), null);
		// With the first vendor string and renderer number 320, the engine gets setAndroidType(1).
		assertTrue(engineCalls().contains("setAndroidType(1)"));
		ShadowLog.clear();
		renderer.onSurfaceCreated(gl("Qualcomm", "Adreno (TM) 200"), null);
		renderer.onSurfaceCreated(gl("ARM", "Adreno (TM) 320"), null);
		// Number 200, or the same renderer under another vendor, gives no call, so both the vendor
		// and the number decide.
		assertFalse(engineCalls().toString().contains("setAndroidType"));
	}

	@Test
	public void controllerKeysReachTheEngineEachFrame() {
		GL10 gl = gl("ARM", "Mali");
		VTCActivity.mController.setState(1);
		// Key code 96 (KEYCODE_BUTTON_A) reaches the engine as 23 (KEYCODE_DPAD_CENTER), with 0
		// for down and 1 for up. It is sent before mainLoop in the same frame.
		VTCActivity.mController.setKeyCode(96, KeyEvent.ACTION_DOWN);
		renderer.onDrawFrame(gl);
		VTCActivity.mController.setKeyCode(96, KeyEvent.ACTION_UP);
		renderer.onDrawFrame(gl);
		assertEquals(List.of("updateKeyEventFromJava(23, 0)", "mainLoop()", "updateKeyEventFromJava(23, 1)", "mainLoop()"),
				engineCalls());

		// B was never pressed, so its UP gives nothing; Right's release comes while Select is held
		ShadowLog.clear();
		VTCActivity.mController.setKeyCode(22, KeyEvent.ACTION_DOWN);
		renderer.onDrawFrame(gl);
		VTCActivity.mController.setKeyCode(109, KeyEvent.ACTION_DOWN);
		VTCActivity.mController.setKeyCode(22, KeyEvent.ACTION_UP);
		renderer.onDrawFrame(gl);
		// Select (109) and Right (22) pass unchanged, and one frame reports both changes in the
		// key order of lastControllerState, Select before Right.
		assertEquals(List.of("updateKeyEventFromJava(22, 0)", "mainLoop()", "updateKeyEventFromJava(109, 0)",
				"updateKeyEventFromJava(22, 1)", "mainLoop()"), engineCalls());

		VTCActivity.mController.setState(0);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		// Losing the connection is reported once, not on every frame.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Lost connection to controller", ShadowToast.getTextOfLatestToast());
	}

	/** An EGLConfig with its red, green, blue, alpha, depth and stencil sizes. */
	private static class Config extends EGLConfig {
		/**
		 * Sizes follow the order of ATTRIBUTES.
		 */
		final int[] sizes;

		Config(int... sizes) {
			this.sizes = sizes;
		}
	}

	private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
			EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };

	/**
	 * An EGL10 listing depth24 for a request of 24 depth bits and depth16 for 16; asked gets each
	 * depth requested. A class, not a proxy: a proxy initializes EGL10, whose fields need EGL's
	 * native library.
	 */
	private static class FakeEgl implements EGL10 {
		final Config[] depth24, depth16;
		/**
		 * One depth is recorded per eglChooseConfig call, so a count call followed by a fetch call
		 * shows up as two entries.
		 */
		final List<Integer> asked = new ArrayList<Integer>();

		FakeEgl(Config[] depth24, Config[] depth16) {
			this.depth24 = depth24;
			this.depth16 = depth16;
		}

		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] num) {
			int depth = 0;
			// The spec is read as key–value pairs. Stopping before the last element skips the
			// terminator, and a spec without a depth gets 0, which selects depth16.
			for (int i = 0; i < spec.length - 1; i += 2)
				if (spec[i] == EGL10.EGL_DEPTH_SIZE)
					depth = spec[i + 1];
			asked.add(depth);
			Config[] found = depth == 24 ? depth24 : depth16;
			// The count is set even when configs is null, which supports the usual
			// count-then-fetch pattern. A given array must hold every found config.
			num[0] = found.length;
			if (configs != null)
				System.arraycopy(found, 0, configs, 0, found.length);
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			for (int i = 0; i < ATTRIBUTES.length; i++)
				if (ATTRIBUTES[i] == attribute)
					value[0] = ((Config) config).sizes[i];
			return true;
		}

		/**
		 * The chooser does not use these; they return false, null or 0.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object n) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void configChooserTakesExactRgb565AskingDepth24Then16() throws Exception {
		GLSurfaceView.EGLConfigChooser chooser = (GLSurfaceView.EGLConfigChooser)
				field(GLSurfaceView.class, "mEGLConfigChooser").get(view);
		Config rgb888 = new Config(8, 8, 8, 8, 24, 0), rgb565 = new Config(5, 6, 5, 0, 24, 0);
		FakeEgl egl = new FakeEgl(new Config[] { rgb888, rgb565 }, new Config[0]);
		// With 8888 and 565 configs at depth 24, the exact 5/6/5/0 one wins after a count and a
		// fetch at depth 24.
		assertSame(rgb565, chooser.chooseConfig(egl, null));
		assertEquals(List.of(24, 24), egl.asked);

		Config depth16 = new Config(5, 6, 5, 0, 16, 0);
		egl = new FakeEgl(new Config[0], new Config[] { depth16 });
		assertSame(depth16, chooser.chooseConfig(egl, null));
		// With no depth-24 config, one count at 24 is followed by a count and a fetch at 16.
		assertEquals(List.of(24, 16, 16), egl.asked);
		egl = new FakeEgl(new Config[] { rgb888 }, new Config[] { depth16 });
		// An 8888 config at depth 24 is rejected in favour of a 565 config at depth 16.
		assertSame(depth16, chooser.chooseConfig(egl, null));

		try {
			// With no config at either depth, the chooser throws IllegalArgumentException.
			chooser.chooseConfig(new FakeEgl(new Config[0], new Config[0]), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}

/*
 * Checks that VTCActivity starts the engine view, registers itself, and passes touches, keys and
 * its lifecycle to the engine. It also holds helpers for the other tests: engineCalls and
 * awaitMain.
 */
package jp.co.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VTCActivityTest {

	/**
	 * Engine calls are read back as the messages logged under tag VT4, in order; tests clear
	 * ShadowLog to start a fresh list.
	 */
	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VT4"))
			calls.add(item.msg);
		return calls;
	}

	/** Lets a worker thread post to the main looper, and runs the looper, until done holds. */
	public static void awaitMain(BooleanSupplier done) throws InterruptedException {
		// The loop polls up to 200 times at 10 ms each, about two seconds. It returns quietly if
		// done never holds, so callers assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startsTheEngineViewAndHandsOnInput() throws Exception {
		ActivityController<VTCActivity> controller = Robolectric.buildActivity(VTCActivity.class).setup();
		VTCActivity activity = controller.get();

		assertEquals("jp.co.calvotor.vtc", activity.getPackageName());
		// The default test locale gives code 0, as for the US in SegaLibBridgeTest.
		assertTrue(engineCalls().contains("localeFromJava(0)"));
		assertSame(activity, jp.co.calvotor.ari.Util.getMainActivity());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DefaultGLView);

		// A single finger down at (12, 34) arrives as action 0, pointer id 0, x 12, y 34.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(engineCalls().contains("updateTouchEventFromJava(0, 0, 12, 34)"));
		// KEYCODE_DPAD_UP is 19 and ACTION_UP is 1.
		assertTrue(engineCalls().contains("updateKeyEventFromJava(19, 1)"));

		controller.pause().resume().destroy();
		// Shutdown arrives from another thread after destroy, so the test waits for it before
		// checking.
		awaitMain(() -> engineCalls().contains("shutdown()"));
		assertTrue(engineCalls().contains("onLostCallback()"));
		assertTrue(engineCalls().contains("shutdown()"));
	}
}

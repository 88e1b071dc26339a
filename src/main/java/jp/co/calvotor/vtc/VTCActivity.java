/*
 * Starts the app and links Android to the native engine. onCreate registers the activity with both
 * Util classes, sends the locale, shows a DefaultGLView sized to the display and creates the
 * controller. Later callbacks pass lifecycle changes on to the view, and touches and keys on to
 * SegaLibBridge. The static fields are shared with the package and are replaced each time onCreate
 * runs.
 */
package jp.co.calvotor.vtc;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.powera.controller.Controller;

import jp.co.calvotor.ari.LogMes;

/**
 * The start: shows a DefaultGLView, which drives the native library, and hands each touch and key
 * on to it.
 */
public class VTCActivity extends Activity {
	/**
	 * Null until onCreate runs. DefaultGLViewTest sets keys on it through this field and expects
	 * them to reach the engine on each drawn frame.
	 */
	static Controller mController = null;
	/**
	 * A press recorded per controller key, in the order A, B, X, Y, Start, Select, Up, Down, Left,
	 * Right.
	 */
	static boolean[] lastControllerState = new boolean[10];
	private DefaultGLView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setActivity(this);
		SegaLibBridge.detectLocale();

		DisplayMetrics met = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);
		// DefaultGLViewTest expects the engine's startup call to begin with this width and height
		// and to end with a path built from the package name.
		mView = new DefaultGLView(this, met.widthPixels, met.heightPixels, getPackageName());
		setContentView(mView);
		jp.co.calvotor.ari.Util.initMainActivity(this);
		mController = new Controller();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onDestroy() {
		mView.onDestroy();
		super.onDestroy();
	}

	/**
	 * A move reports every pointer; other actions report the pointer they concern.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// For example, a second finger going down arrives as ACTION_POINTER_DOWN with action
			// index 1, so only pointer 1 is sent; coordinates are truncated to whole pixels.
			if (action == MotionEvent.ACTION_MOVE || i == event.getActionIndex())
				SegaLibBridge.updateTouchEventFromJava(action, event.getPointerId(i),
						(int) event.getX(i), (int) event.getY(i));
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key stops the platform's own handling, such as Back finishing
		// the activity.
		SegaLibBridge.updateKeyEventFromJava(adjustKeyCode(keyCode), KeyEvent.ACTION_DOWN);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		SegaLibBridge.updateKeyEventFromJava(adjustKeyCode(keyCode), KeyEvent.ACTION_UP);
		return true;
	}

	/**
	 * The engine takes Android key codes as they are.
	 */
	static int adjustKeyCode(int keyCode) {
		return keyCode;
	}

	static void MYlog(String msg) {
		LogMes.i("SEGADEBUG", msg);
	}

	static void log_Controller(String msg) {
		LogMes.v("SEGADEBUG", msg);
	}
}

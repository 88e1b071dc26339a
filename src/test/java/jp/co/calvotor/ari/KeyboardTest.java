/*
 * Checks Keyboard's locked text dialog under Robolectric. A Lock with an id opens a dialog on the
 * next looper run, using the text, color and size set before it. The edit then ends by Back, by
 * Unlock, or by a fullscreen input method closing. The shadow InputMethodManager below lets the
 * test choose whether the input method counts as fullscreen.
 */
package jp.co.calvotor.ari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import jp.co.calvotor.vtc.VTCActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.FullscreenInputMethod.class)
public class KeyboardTest {

	/** An input method taking text, fullscreen while fullscreen is set. */
	@Implements(InputMethodManager.class)
	public static class FullscreenInputMethod extends ShadowInputMethodManager {
		/**
		 * The field is static, so it outlives the test; the test sets it back to false after using
		 * it.
		 */
		static boolean fullscreen;

		@Implementation
		protected boolean isFullscreenMode() { return fullscreen; }

		@Implementation
		protected boolean isActive() { return true; }

		@Implementation
		protected boolean isAcceptingText() { return true; }
	}

	@Test
	public void lockedDialogEndsOnBackUnlockOrFullscreenInputClosing() {
		Robolectric.buildActivity(VTCActivity.class).setup();
		assertTrue(Keyboard.Lock(7));
		Keyboard.setText("Player");
		Keyboard.setColor(Color.RED);
		Keyboard.setTextSize(30);
		// Lock only posts the dialog, so nothing shows until the main looper is idled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertSame(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Keyboard.mBox.getRootView());
		assertEquals("Player", Keyboard.mBox.getText().toString());
		assertEquals(Color.RED, Keyboard.mBox.getCurrentTextColor());
		assertEquals(30f, Keyboard.mBox.getTextSize(), 0.01f);
		assertTrue(Keyboard.isWorking());
		// While lock 7 holds the keyboard, a second Lock is refused and the edit has not ended.
		assertFalse(Keyboard.Lock(8));
		assertFalse(Keyboard.isEditEnd(7));

		Keyboard.mBox.setText("Ari");
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Back closes the dialog and ends edit 7, and getString returns what the box held at that
		// moment ("Ari").
		assertTrue(Keyboard.isEditEnd(7));
		assertEquals("Ari", Keyboard.getString());

		Keyboard.Unlock(7);
		assertFalse(Keyboard.isWorking());
		// After Unlock the keyboard is free: a soft-input hide no longer changes the string, and a
		// new Lock succeeds.
		Keyboard.returnWhenSoftInputHide();
		assertEquals("Ari", Keyboard.getString());
		assertTrue(Keyboard.Lock(8));

		// The program unlocks while the dialog is shown
		shadowOf(Looper.getMainLooper()).idle();
		// Unlocking while the dialog is shown dismisses it once the looper runs.
		Keyboard.Unlock(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// A fullscreen input method closes: the text set before the edit is kept
		assertTrue(Keyboard.Lock(9));
		Keyboard.setText("Player");
		shadowOf(Looper.getMainLooper()).idle();
		Keyboard.mBox.setText("Ari");
		FullscreenInputMethod.fullscreen = true;
		Keyboard.returnWhenSoftInputHide();
		FullscreenInputMethod.fullscreen = false;
		// The input method is first reported fullscreen, then not. After the second call and a
		// looper run, the edit has ended with the text from setText, not the box's "Ari".
		Keyboard.returnWhenSoftInputHide();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Keyboard.isEditEnd(9));
		assertEquals("Player", Keyboard.getString());
	}
}

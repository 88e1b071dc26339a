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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.calvotor.vtc.VTCActivity;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	@Test
	public void lockedDialogKeepsTheTypedTextOnBackUntilUnlock() {
		Robolectric.buildActivity(VTCActivity.class).setup();
		assertTrue(Keyboard.Lock(7));
		Keyboard.setText("Player");
		Keyboard.setColor(Color.RED);
		Keyboard.setTextSize(30);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertSame(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Keyboard.mBox.getRootView());
		assertEquals("Player", Keyboard.mBox.getText().toString());
		assertEquals(Color.RED, Keyboard.mBox.getCurrentTextColor());
		assertEquals(30f, Keyboard.mBox.getTextSize(), 0.01f);
		assertTrue(Keyboard.isWorking());
		assertFalse(Keyboard.Lock(8));
		assertFalse(Keyboard.isEditEnd(7));

		Keyboard.mBox.setText("Ari");
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Keyboard.isEditEnd(7));
		assertEquals("Ari", Keyboard.getString());

		Keyboard.Unlock(7);
		assertFalse(Keyboard.isWorking());
		Keyboard.returnWhenSoftInputHide();
		assertEquals("Ari", Keyboard.getString());
		assertTrue(Keyboard.Lock(8));
	}
}

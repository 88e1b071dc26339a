/*
 * Tests jp.co.calvotor.vtc.Util: alerts posted to the main looper, date conversion, the vibrator,
 * suspend, and Flurry event parsing. Each test starts from a created activity and an empty log.
 */
package jp.co.calvotor.vtc;

import static jp.co.calvotor.vtc.VTCActivityTest.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private VTCActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
		ShadowLog.clear();
	}

	@Test
	public void alertShowsTheMessageOnceTheLooperRuns() {
		Util.showAlert("Network error");
		// showAlert only posts the dialog; it appears after the looper idles.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void timeSecReadsYearMonthDayAndRollsOver() {
		Calendar cal = Calendar.getInstance();
		// getTimeSec takes a date written as yyyymmdd and returns seconds. 20240229 is a real leap
		// day, while 20230229 rolls over to 1 March 2023.
		cal.setTimeInMillis(Util.getTimeSec(20240229) * 1000);
		assertEquals(List.of(2024, Calendar.FEBRUARY, 29),
				List.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
		cal.setTimeInMillis(Util.getTimeSec(20230229) * 1000);
		assertEquals(List.of(2023, Calendar.MARCH, 1),
				List.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void vibratorWorksOnlyAfterInitVib() throws Exception {
		Util.startVibrator(100);
		Util.stopVibrator();
		// Before initVib, start and stop each only log a warning under the debug tag, giving two
		// warnings.
		assertEquals(2, ShadowLog.getLogsForTag("SEGADEBUG").stream().filter(item -> item.type == Log.WARN).count());

		Util.initVib();
		// initVib sets mVib through the main looper, so the test waits for it.
		awaitMain(() -> Util.mVib != null);
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		Util.startVibrator(300);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		Util.stopVibrator();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void suspendMovesTheTaskToTheBack() throws Exception {
		Util.suspend();
		awaitMain(() -> shadowOf(activity).isTaskMovedToBack());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	private static List<String> flurryEcho(String event) {
		ShadowLog.clear();
		// Only the Flurry lines of this one call are collected, with their whitespace trimmed.
		Util.FlurryLog(event);
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryEcho"))
			lines.add(item.msg.trim());
		return lines;
	}

	@Test
	public void flurryEventsKeepOnlyPairsWithKeyAndValue() {
		// The event is id##key$$value||key$$value; pairs lacking a key ("$$x") or a value ("lv$$")
		// are dropped, and the kept "mode"/"hard" pair leads to logEvent(id,map).
		assertEquals(List.of("send:stage##mode$$hard||$$x||lv$$", "logEvent(id,map)", "id:stage", "key:mode val:hard"),
				flurryEcho("stage##mode$$hard||$$x||lv$$"));
		assertEquals(List.of("send:title", "logEvent(id)", "id:title"), flurryEcho("title"));
		// With no pair left the plain logEvent(id) is used, and an empty id logs nothing at all.
		assertEquals(List.of("send:title##lv$$", "logEvent(id)", "id:title"), flurryEcho("title##lv$$"));
		assertEquals(List.of(), flurryEcho("##lv$$3"));
	}
}

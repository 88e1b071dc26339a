/*
 * Checks that each LogMes level writes at the matching android.util.Log priority, in call order,
 * and that the Throwable reaches the log only in the three-argument forms.
 */
package jp.co.calvotor.ari;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogMesTest {

	@Test
	public void eachLevelReachesTheLogAtVerbose() {
		Throwable t = new Throwable();
		LogMes.e("T", "e");
		LogMes.w("T", "w");
		LogMes.i("T", "i");
		LogMes.d("T", "d");
		LogMes.v("T", "v");
		LogMes.e("T", "e", t);
		LogMes.w("T", "w", t);
		LogMes.i("T", "i", t);
		LogMes.d("T", "d", t);
		LogMes.v("T", "v", t);

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T"))
			logged.add(item.type + item.msg + (item.throwable == t));
		assertEquals(List.of(Log.ERROR + "efalse", Log.WARN + "wfalse", Log.INFO + "ifalse", Log.DEBUG + "dfalse",
				Log.VERBOSE + "vfalse", Log.ERROR + "etrue", Log.WARN + "wtrue", Log.INFO + "itrue",
				Log.DEBUG + "dtrue", Log.VERBOSE + "vtrue"), logged);
	}
}

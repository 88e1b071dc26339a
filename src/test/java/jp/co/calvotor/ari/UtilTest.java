package jp.co.calvotor.ari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.calvotor.vtc.VTCActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private VTCActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Util.deleteLogFileOfSDCard();
	}

	private static File logFile(int number) {
		return new File(Environment.getExternalStorageDirectory(), "GAMEDATA/VRTennics_log/" + number + ".txt");
	}

	private static List<String> writeLines(int from, int to) {
		List<String> lines = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			lines.add("line " + i);
			Util.WriteStringToSDCard("line " + i);
		}
		return lines;
	}

	@Test
	public void logLinesAreWrittenAHundredAtATimeTenThousandAFile() throws Exception {
		List<String> lines = writeLines(0, 99);
		assertFalse(logFile(0).exists());
		lines.addAll(writeLines(99, 100));
		assertEquals(lines, Files.readAllLines(logFile(0).toPath()));

		lines.addAll(writeLines(100, 10100));
		assertEquals(lines.subList(0, 10000), Files.readAllLines(logFile(0).toPath()));
		assertEquals(lines.subList(10000, 10100), Files.readAllLines(logFile(1).toPath()));
	}

	@Test
	public void deletingTheLogEmptiesTheBufferAndStartsCountingAgain() throws Exception {
		writeLines(0, 150);
		Util.deleteLogFileOfSDCard();
		assertFalse(logFile(0).exists());
		List<String> lines = writeLines(150, 250);
		assertEquals(lines, Files.readAllLines(logFile(0).toPath()));
	}

	@Test
	public void nothingIsWrittenWhileStorageIsNotMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		writeLines(0, 100);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(logFile(0).getParentFile().exists());
	}
}

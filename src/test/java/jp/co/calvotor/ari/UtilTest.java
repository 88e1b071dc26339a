/*
 * Exercises jp.co.calvotor.ari.Util inside a Robolectric activity. It covers the line log buffered
 * into files on external storage, the glyph buffer from MakeBitmapFont, save files under
 * GetFilesPath, links and the more-games call, toasts, and device checks. Each test starts from a
 * created VTCActivity, mounted storage and a deleted log.
 */
package jp.co.calvotor.ari;

import static jp.co.calvotor.vtc.VTCActivityTest.awaitMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.calvotor.vtc.VTCActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Before
	public void launch() {
		Robolectric.buildActivity(VTCActivity.class).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting also empties the line buffer, as the second test shows, so no lines carry over
		// from an earlier test.
		Util.deleteLogFileOfSDCard();
	}

	private static File logFile(int number) {
		// Log files are numbered from 0 inside GAMEDATA/VRTennics_log on external storage.
		return new File(Environment.getExternalStorageDirectory(), "GAMEDATA/VRTennics_log/" + number + ".txt");
	}

	private static List<String> writeLines(int from, int to) {
		List<String> lines = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			lines.add("line " + i);
			// Lines are numbered from "from" to "to" minus one; writeLines(99, 100) writes just
			// one line.
			Util.WriteStringToSDCard("line " + i);
		}
		return lines;
	}

	@Test
	public void logLinesAreWrittenAHundredAtATimeTenThousandAFile() throws Exception {
		List<String> lines = writeLines(0, 99);
		// 99 lines stay buffered, and the 100th line flushes all 100 to file 0.
		assertFalse(logFile(0).exists());
		lines.addAll(writeLines(99, 100));
		assertEquals(lines, Files.readAllLines(logFile(0).toPath()));

		lines.addAll(writeLines(100, 10100));
		// After 10100 lines, the first 10000 (100 flushes) fill file 0 and the remaining 100 start
		// file 1.
		assertEquals(lines.subList(0, 10000), Files.readAllLines(logFile(0).toPath()));
		assertEquals(lines.subList(10000, 10100), Files.readAllLines(logFile(1).toPath()));
	}

	@Test
	public void deletingTheLogEmptiesTheBufferAndStartsCountingAgain() throws Exception {
		writeLines(0, 150);
		// Of 150 lines, 100 were flushed and 50 buffered. Deleting removes the file and drops
		// those 50, so the next 100 lines alone fill file 0.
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
		// While storage is unmounted, not even the log folder is created.
		assertFalse(logFile(0).getParentFile().exists());
	}

	@Test
	public void glyphBufferHoldsItsSizeThenOneAlphaBytePerPixel() {
		Paint paint = new Paint();
		paint.setTextSize(24);
		paint.setAntiAlias(true);
		Paint.FontMetrics font = paint.getFontMetrics();
		int width = (int) paint.measureText("Ab");
		// Height is |top| + |bottom| rounded to the nearest pixel by adding 0.5 before truncating;
		// for example, 22.3 + 5.9 = 28.2 gives 28.
		int height = (int) (Math.abs(font.top) + Math.abs(font.bottom) + 0.5f);

		ByteBuffer glyph = Util.MakeBitmapFont("", 24, "Ab");
		// The buffer is little-endian: width at offset 0, height at 4, then one byte per pixel;
		// for example, 27 × 28 gives a capacity of 8 + 756 = 764.
		assertEquals(ByteOrder.LITTLE_ENDIAN, glyph.order());
		assertEquals(width, glyph.getInt(0));
		assertEquals(height, glyph.getInt(4));
		assertEquals(8 + width * height, glyph.capacity());
	}

	@Test
	public void saveFileReadsBackWhatWasWritten() throws Exception {
		File created = new File(Util.GetFilesPath() + "save");
		// The loop climbs to the highest folder that does not exist yet, so the cleanup removes
		// only what the test created.
		while (!created.getParentFile().exists())
			created = created.getParentFile();
		try {
			byte[] data = { 1, 2, 3, 4, 5 };
			assertTrue(Util.WriteFileSrc("save/slot1.dat", ByteBuffer.wrap(data)));
			ByteBuffer read = Util.CreateFileSrc("save/slot1.dat");
			byte[] back = new byte[read.capacity()];
			((ByteBuffer) read.rewind()).get(back);
			assertArrayEquals(data, back);
			// A missing file gives null rather than an exception.
			assertNull(Util.CreateFileSrc("save/missing.dat"));
		} finally {
			// Reverse path order deletes children before their folders, because File.delete does
			// not remove a folder that still has entries.
			Files.walk(created.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void linksOpenTheBrowserWithThePolicyOfTheLanguage() {
		// The link is chosen by the default locale: Japan gets one page and the US another. The
		// default stays US afterwards.
		Locale.setDefault(Locale.JAPAN);
		Util.visit_PrivacyPolicy();
		Intent started = shadowOf(Util.getMainActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://jp.publisher.example/privacypolicy/", started.getDataString());
		Locale.setDefault(Locale.US);
		Util.visit_PrivacyPolicy();
		assertEquals("http://www.publisher.example/mprivacy",
				shadowOf(Util.getMainActivity()).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreGamesReachesTheAgentWithTheMainActivity() throws Exception {
		Util.visit_MoreGames();
		// The call reaches SGAgent through the main looper from elsewhere, so the test polls the
		// log for up to about two seconds.
		awaitMain(() -> !ShadowLog.getLogsForTag("SGAgent").isEmpty());
		assertEquals("showMoreGames(" + Util.getMainActivity() + ")", ShadowLog.getLogsForTag("SGAgent").get(0).msg);
	}

	@Test
	public void toastShowsTheTextAndIgnoresNull() {
		Util.toast("Saved", Toast.LENGTH_SHORT);
		// A null text shows no toast, so the count stays 1.
		Util.toast(null, Toast.LENGTH_SHORT);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceChecks() {
		assertFalse(Util.IsTablet());
		// Default qualifiers do not count as a tablet, but a 1280×800 dp screen does.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		assertTrue(Util.IsTablet());

		ShadowBuild.setModel("R800i");
		assertTrue(Util.isPhoneDeviceOfXperia());
		ShadowBuild.setModel("SO-02D");
		assertFalse(Util.isPhoneDeviceOfXperia());
	}
}

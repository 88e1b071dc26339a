/*
 * For each default locale, detectLocale must end with localeFromJava carrying the engine's
 * language code and set the first exit-dialog text. The UK (11) and the US (0) share a title but
 * not a code, so the country counts as well as the language. Only Japan gets the escaped title.
 */
package jp.co.calvotor.vtc;

import static jp.co.calvotor.vtc.VTCActivityTest.engineCalls;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SegaLibBridgeTest {

	@Test
	public void localeGivesTheEngineItsLanguageCodeAndTheExitTexts() {
		Robolectric.buildActivity(VTCActivity.class).setup();
		Locale[] locales = { Locale.JAPAN, Locale.UK, Locale.US, new Locale("nl"), new Locale("fi") };
		int[] codes = { 1, 11, 0, 6, 12 };
		String[] titles = { "\u30b2\u30fc\u30e0\u7d42\u4e86", "Exit Game", "Exit Game", "Exit Game", "Exit Game" };
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			SegaLibBridge.detectLocale();
			List<String> calls = engineCalls();
			assertEquals("localeFromJava(" + codes[i] + ")", calls.get(calls.size() - 1));
			assertEquals(titles[i], SegaLibBridge.mExitComfirmDialogInfos[0]);
		}
	}
}

/*
 * Bridges Java to the native library loaded when the class initializes, declaring the native entry
 * points for lifecycle, input, sensor, Bluetooth and multiplayer calls and holding localized texts
 * for the exit confirmation dialog. The one piece of Java logic is detectLocale, which reads the
 * default locale and picks a numeric language code and a matching set of dialog texts. It stores
 * the texts in the shared static array and sends the code to the native side. Until detectLocale
 * has run, that array is null.
 */
package jp.co.calvotor.vtc;

import java.util.Locale;

class SegaLibBridge {
	public final static int APPLICATION_OPENGL_VERSION = 2;

	public static final int ANDROID_TYPE_NORMAL			= 0;
	public static final int ANDROID_TYPE_SNAPDRAGON	= 1;

	// Language codes passed to the native side
	private static final int LANGUAGE_ENGLISH 	= 0;
	private static final int LANGUAGE_JAPANESE	= 1;
	private static final int LANGUAGE_GERMAN 	= 2;
	private static final int LANGUAGE_FRENCH 	= 3;
	private static final int LANGUAGE_SPANISH 	= 4;
	private static final int LANGUAGE_ITALIAN	= 5;
	private static final int LANGUAGE_DUTCH 	= 6;
	private static final int LANGUAGE_KOREAN 	= 7;
	private static final int LANGUAGE_TRADITIONAL_CHINESE = 8;
	private static final int LANGUAGE_SIMPLIFIED_CHINESE = 9;
	private static final int LANGUAGE_RUSSIAN = 10;
	private static final int LANGUAGE_GREATE_BRITAIN = 11;
	/**
	 * Sent when no rule in detectLocale matches, for example for a Portuguese locale; the codes
	 * run 0 through 12 and reach native code only through localeFromJava.
	 */
	private static final int LANGUAGE_UNKNOWN = 12;

	static {
		// Runs once when the class is first initialized, so the library is loaded before any
		// native method below can be reached; if loading fails, an UnsatisfiedLinkError is thrown
		// and the class cannot be used.
		System.loadLibrary("VT4");
	}

	// ----------------------------------------
	// Exit confirmation dialog texts: title, message, yes, no
	// ----------------------------------------
	public static String[] mExitComfirmDialogInfos;
	/**
	 * Each table holds four strings in the order given above, and detectLocale assigns one of
	 * these arrays by reference, so changing an element of mExitComfirmDialogInfos changes the
	 * table itself. The GB table holds the same text as EN but is a separate array.
	 */
	private static final String[] EXIT_DIALOG_GB = {	"Exit Game",
																										"Are you sure you want to quit?",
																										"Yes",
																										"No"
																									};
	private static final String[] EXIT_DIALOG_EN = {	"Exit Game",
																										"Are you sure you want to quit?",
																										"Yes",
																										"No"
																									};
	private static final String[] EXIT_DIALOG_DE = {	"Spiel verlassen",
																										"Wirklich beenden?",
																										"Ja",
																										"Nein"
																									};
	private static final String[] EXIT_DIALOG_ES = {	"Salir del juego",
																										"\u00bfEst\u00e1s seguro de que quieres salir?",
																										"S\u00ed",
																										"No"
																									};
	private static final String[] EXIT_DIALOG_FR = {	"Quitter le jeu",
																										"Veux-tu vraiment quitter ?",
																										"Oui",
																										"Non"
																									};
	private static final String[] EXIT_DIALOG_IT = {	"Esci dal gioco",
																										"Sicuro di voler abbandonare?",
																										"S\u00ec",
																										"No"
																									};
	private static final String[] EXIT_DIALOG_JA = {	"\u30b2\u30fc\u30e0\u7d42\u4e86",
																										"\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u3066\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f",
																										"\u306f\u3044",
																										"\u3044\u3044\u3048"
																									};
	private static final String[] EXIT_DIALOG_ZH = {	"\u9000\u51fa\u6e38\u620f",
																										"\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\uff1f",
																										"\u662f",
																										"\u5426"
																									};
	private static final String[] EXIT_DIALOG_RU = {	"\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b",
																										"\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0436\u0435\u043b\u0430\u0435\u0442\u0435 \u0432\u044b\u0439\u0442\u0438?",
																										"\u0414\u0410",
																										"\u041d\u0415\u0422"

																									};
	private static final String[] EXIT_DIALOG_KO = {	"\uac8c\uc784 \uc885\ub8cc",
																										"\uc8fc \uba54\ub274\ub85c \ub3cc\uc544\uac00\uaca0\uc2b5\ub2c8\uae4c?",
																										"\uc608",
																										"\uc544\ub2c8\uc624"
																									};
	// ----------------------------------------
	// Native methods
	// ----------------------------------------
	public static native void startup(int width, int height, String mNativePath);
	public static native void shutdown();
	public static native void resumeAppRunning();
	public static native void resumeSound();
	public static native void pauseAppRunning();
	public static native void pauseSound();
	public static native void pauseGame();
	public static native void mainLoop();

	// Input events
	public static native void updateTouchEventFromJava(int state, int id, int x, int y);
	public static native void updateKeyEventFromJava(int type, int keyCode);
	
	// Accelerometer
	public static native void setAccelerometerValue(float x, float y, float z);

	public static native void setAndroidType(int type);

	// Bluetooth callbacks
	public static native void deniedBluetoothCallback();
	public static native void enabledBluetoothCallback();
	public static native void deniedDiscoverableCallback();

	public static native void onRestoreCallback();
	public static native void onLostCallback();

	// Multiplayer callbacks
	public static native void foundHostCallback(String ipaddress, String hostname);
	public static native void connectCallback(String hostMacAddress, String guestMacAddress);
	public static native void disconnect();

	public static native void acceptCallback(String guestsock, String mess);

	/**
	 * Private, so it is reached only from detectLocale, which calls it exactly once per run with
	 * one LANGUAGE_ code.
	 */
	private static native void localeFromJava(int code);
	
	public static native int getGamePlayState();

	// Picks the language code and exit dialog texts from the default locale
	public static void detectLocale(){
		// The checks below are independent ifs rather than else-ifs; each language-only test
		// compares a different tag, so at most one of them matches, while the two Chinese checks
		// compare the whole locale.
		Locale lc = Locale.getDefault();
		int langCode = LANGUAGE_UNKNOWN;
		// Defaults: a locale that matches no rule keeps the English dialog texts and reports
		// LANGUAGE_UNKNOWN.
		mExitComfirmDialogInfos = EXIT_DIALOG_EN;

		// English
		if( lc.getLanguage().equals(Locale.ENGLISH.getLanguage()) ){
			// Only an English locale whose country is GB gets code 11; en_US, en_AU, or English
			// with no country, all get LANGUAGE_ENGLISH.
			if( lc.getCountry().equals(Locale.UK.getCountry()) ){
				// 11:UK
				langCode = LANGUAGE_GREATE_BRITAIN;
				mExitComfirmDialogInfos = EXIT_DIALOG_GB;
			}else{
				langCode = LANGUAGE_ENGLISH;	
				mExitComfirmDialogInfos = EXIT_DIALOG_EN;
			}
		}
		// Japanese
		if( lc.getLanguage().equals(Locale.JAPAN.getLanguage()) ){
			langCode = LANGUAGE_JAPANESE;	
			mExitComfirmDialogInfos = EXIT_DIALOG_JA;
		}
		// German
		if( lc.getLanguage().equals(Locale.GERMAN.getLanguage()) ){
			langCode = LANGUAGE_GERMAN;
			mExitComfirmDialogInfos = EXIT_DIALOG_DE;
		}
		// French
		if( lc.getLanguage().equals(Locale.FRENCH.getLanguage()) ){
			langCode = LANGUAGE_FRENCH;
			mExitComfirmDialogInfos = EXIT_DIALOG_FR;
		}
		// Spanish
		if( lc.getLanguage().equals("es") ){
			// Spanish, Dutch and Russian compare against literal ISO 639 codes, as
			// java.util.Locale has no constants for these languages.
			langCode = LANGUAGE_SPANISH;
			mExitComfirmDialogInfos = EXIT_DIALOG_ES;
		}
		// Italian
		if( lc.getLanguage().equals(Locale.ITALY.getLanguage()) ){
			langCode = LANGUAGE_ITALIAN;
			mExitComfirmDialogInfos = EXIT_DIALOG_IT;
		}
		// Dutch
		if( lc.getLanguage().equals("nl") ){
			// Dutch sets only the language code, so the dialog keeps the English texts from the
			// default.
			langCode = LANGUAGE_DUTCH;
		}
		// Korean
		if( lc.getLanguage().equals(Locale.KOREAN.getLanguage()) ){
			langCode = LANGUAGE_KOREAN;
			mExitComfirmDialogInfos = EXIT_DIALOG_KO;
		}
		// Russian
		if( lc.getLanguage().equals("ru") ){
			langCode = LANGUAGE_RUSSIAN;
			mExitComfirmDialogInfos = EXIT_DIALOG_RU;
		}
		// Traditional Chinese
		if( Locale.TRADITIONAL_CHINESE.equals(lc) ){
			// Locale equality compares the whole locale, so only a locale equal to zh_TW matches,
			// and it keeps the English dialog texts; zh_HK, or zh with no country, ends as
			// LANGUAGE_UNKNOWN.
			langCode = LANGUAGE_TRADITIONAL_CHINESE;
		}
		// Simplified Chinese
		if( Locale.SIMPLIFIED_CHINESE.equals(lc) ){
			// Likewise only a locale equal to zh_CN gets code 9 and the Chinese dialog texts.
			langCode = LANGUAGE_SIMPLIFIED_CHINESE;
			mExitComfirmDialogInfos = EXIT_DIALOG_ZH;
		}

		// Sends the single chosen code; for example, a fr_CA locale passes 3 and leaves the French
		// texts in mExitComfirmDialogInfos.
		localeFromJava(langCode);
	}
}

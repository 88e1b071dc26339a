/*
 * Filters log calls by severity before passing them to android.util.Log. Each public method pairs
 * a tag and a message, optionally with a throwable, with its level and hands them to output, which
 * writes them only when that level is at or below the static LOG_LEVEL.
 */
package jp.co.calvotor.ari;

import android.util.Log;

public class LogMes {

	/**
	 * Threshold for output: VERBOSE lets every level through and NONE drops all output; lower
	 * values are more severe.
	 */
	private static int LOG_LEVEL = LogLevel.VERBOSE;

	/**
	 * Severity ranks from ERROR at 0 up to VERBOSE at 4, with NONE at -1 below all of them.
	 */
	private static class LogLevel {
		public static final int NONE    = -1;
		public static final int ERROR   =  0;
		public static final int WARN    =  1;
		public static final int INFO    =  2;
		public static final int DEBUG   =  3;
		public static final int VERBOSE =  4;
	}

	public static void e(String tag, String msg) {
		output(LogLevel.ERROR, tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		output(LogLevel.ERROR, tag, msg, t);
	}

	public static void w(String tag, String msg) {
		output(LogLevel.WARN, tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		output(LogLevel.WARN, tag, msg, t);
	}

	public static void i(String tag, String msg) {
		output(LogLevel.INFO, tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		output(LogLevel.INFO, tag, msg, t);
	}

	public static void d(String tag, String msg) {
		output(LogLevel.DEBUG, tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		output(LogLevel.DEBUG, tag, msg, t);
	}

	public static void v(String tag, String msg) {
		output(LogLevel.VERBOSE, tag, msg);
	}

	public static void v(String tag, String msg, Throwable t) {
		output(LogLevel.VERBOSE, tag, msg, t);
	}

	/**
	 * A message is written when its level is not above LOG_LEVEL. Example: with LOG_LEVEL at INFO
	 * (2), w at 1 is written and d at 3 is dropped. A level outside 0 to 4 matches no case and
	 * writes nothing.
	 */
	private static void output(int level, String tag, String msg) {

		if ((LOG_LEVEL > LogLevel.NONE) && (level > LogLevel.NONE)) {
			switch (level) {
			case LogLevel.ERROR:
				if (LOG_LEVEL >= level) {
					Log.e(tag, msg);
				}
				break;
			case LogLevel.WARN:
				if (LOG_LEVEL >= level) {
					Log.w(tag, msg);
				}
				break;
			case LogLevel.INFO:
				if (LOG_LEVEL >= level) {
					Log.i(tag, msg);
				}
				break;
			case LogLevel.DEBUG:
				if (LOG_LEVEL >= level) {
					Log.d(tag, msg);
				}
				break;
			case LogLevel.VERBOSE:
				if (LOG_LEVEL >= level) {
					Log.v(tag, msg);
				}
				break;
			}
		}

	}

	/**
	 * Applies the same filter as the three-argument output and passes the throwable on, so Log
	 * appends its stack trace.
	 */
	private static void output(int level, String tag, String msg, Throwable t) {

		if ((LOG_LEVEL > LogLevel.NONE) && (level > LogLevel.NONE)) {
			switch (level) {
			case LogLevel.ERROR:
				if (LOG_LEVEL >= level) {
					Log.e(tag, msg, t);
				}
				break;
			case LogLevel.WARN:
				if (LOG_LEVEL >= level) {
					Log.w(tag, msg, t);
				}
				break;
			case LogLevel.INFO:
				if (LOG_LEVEL >= level) {
					Log.i(tag, msg, t);
				}
				break;
			case LogLevel.DEBUG:
				if (LOG_LEVEL >= level) {
					Log.d(tag, msg, t);
				}
				break;
			case LogLevel.VERBOSE:
				if (LOG_LEVEL >= level) {
					Log.v(tag, msg, t);
				}
				break;
			}
		}

	}
}

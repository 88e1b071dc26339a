/*
 * Static helpers built around one stored Activity and a Handler made in setActivity. Dialogs, the
 * vibrator lookup and moving the task to the background are all posted through that handler. This
 * sets a call order: setActivity first, then initVib before the vibrator helpers have any effect.
 * It also turns event strings of the form id##key$$val||key$$val into Flurry calls, and converts
 * packed yyyymmdd integers to epoch seconds.
 */
package jp.co.calvotor.vtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.calvotor.ari.LogMes;

public class Util {
	static Activity mActivity;
	static Handler mHandler = null;
	static Vibrator mVib = null;
	private static boolean mIsInitVib = false;

	/**
	 * Stores the activity and creates a handler on the calling thread.
	 */
	public static void setActivity(Activity activity)
	{
		LogMes.i("SEGADEBUG","setActivityIDE");
	    mActivity = activity;

		// new Handler() binds to the calling thread's Looper, so setActivity must run on a thread
		// with a Looper. showAlert, initVib and suspend all post to this handler and need
		// setActivity to have run first.
		mHandler = new Handler();

	}

	public static void showAlert(String message)
	{
		LogMes.i("SEGADEBUG","showAlert"+message);
		// Posting lets callers on any thread show the dialog; the OK listener is empty, so the
		// button only dismisses it.
		mHandler.post(new Runnable(){
			public void run(){ 
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int whichButton){}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			}
		});
	}
	/**
	 * Converts a yyyymmdd date to seconds since the epoch.
	 */
	public static long getTimeSec(int ymd) {
		// Splits the digits: the last two are the day, the next two are the month, and the leading
		// ones are the year.
		int day = ymd % 100;
		int month = (ymd / 100) % 100;
		int year = (ymd / 10000);

		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1. The time of day stays at the current
		// clock time, and the lenient Calendar rolls an out-of-range day into the following month.
		cal.set(year, month - 1, day);

		return cal.getTime().getTime() / 1000;
	}
	// Obtains the vibrator service once, via the handler's thread
	public static void initVib()
	{
		LogMes.i("SEGADEBUG","initVib");
		// The flag is set before the lookup finishes, so a repeat call returns at once. Until the
		// posted runnable runs on the handler's thread, mVib stays null, and startVibrator and
		// stopVibrator only log a warning.
		if (!mIsInitVib){
			mIsInitVib = true;
			(new Thread(new Runnable(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							mVib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

						}
					});
				}
			})).start();

		}
	}
	/**	Starts vibrating for the given milliseconds. */
	public static void startVibrator(long millisec){
		LogMes.i("SEGADEBUG","startVib");
		if (mVib == null)
			LogMes.w("SEGADEBUG","startVib : dont call initVib");
		else
			mVib.vibrate(millisec);
	}
	/**	Stops vibrating. */
	public static void stopVibrator(){
		LogMes.i("SEGADEBUG","stopVib");
		if (mVib == null)
			LogMes.w("SEGADEBUG","stopVib : dont call initVib");
		else
			mVib.cancel();
	}

	/**	Moves the app's task to the background. */
	public static void suspend(){
		(new Thread(new Runnable(){
			public void run(){
				// The worker thread only posts; moveTaskToBack itself runs on the handler's
				// thread.
				mHandler.post(new Runnable(){
					public void run(){
						mActivity.moveTaskToBack(true);
					}
				});
			}
		})).start();
	}

	/**
	 * Sends a Flurry event.
	 *
	 * param: event  id##key$$val||key$$val...
	 */
	public static void FlurryLog(String event){
		// Example: "stage##lv$$3||mode$$hard" gives id stage with {lv=3, mode=hard}. "stage" or
		// "stage##" logs the id alone, since split drops trailing empty strings, and an empty id
		// logs nothing.
		String[] sep = event.split("##");

		boolean is_only_id = false;
		if( sep[0].length() >= 1) {
			// id##key1$$val1||key2$$val2||...keyN$$valN
			if (sep.length > 1) {
				// "stage##||" gives a second part that splits to an empty array, which falls back
				// to the id-only call.
				String[] param = sep[1].split("\\|\\|");
				if (param.length > 0 ) {
					Map<String,String> map = new HashMap<String, String>();
					for (int i=0; i<param.length; i++) {
						String[] knv = param[i].split("\\$\\$");
						// A pair needs a non-empty key and value; extra $$ parts are ignored, and
						// a repeated key keeps its last value.
						if (knv.length >= 2 && knv[0].length() > 0 && knv[1].length() > 0) {
							map.remove(knv[0]);
							map.put(knv[0],knv[1]);
						}
					}
					
					// If every pair was rejected, as in "stage##lv$$", the event is still sent
					// with its id alone.
					if( map.isEmpty() )	is_only_id = true;
					else {
						FlurryAgent.logEvent(sep[0], map);
						LogMes.i("FlurryEcho", "send:"+event);
						LogMes.i("FlurryEcho", "logEvent(id,map)");
						LogMes.i("FlurryEcho", "  id:"+sep[0]);
						for(Map.Entry<String, String> e : map.entrySet()) {
				    	LogMes.i("FlurryEcho", "    key:"+e.getKey()+" val:"+e.getValue());
				    }
					}
				} else {
					is_only_id = true;
				}
			} else
			// id only
			if (sep.length == 1) is_only_id = true;

			if (is_only_id) {
				FlurryAgent.logEvent(sep[0]);
				LogMes.i("FlurryEcho", "send:"+event);
				LogMes.i("FlurryEcho", "logEvent(id)");
				LogMes.i("FlurryEcho", "  id:"+sep[0]);
			}
		}
	}	//FlurryLog

	private static final boolean IS_EXIT_CONFIRM = false;

}

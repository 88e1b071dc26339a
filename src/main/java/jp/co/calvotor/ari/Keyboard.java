/*
 * Runs a one-at-a-time text entry session in a top-aligned dialog that holds an edit box and the
 * soft keyboard. A caller claims the session with Lock and a numeric key, may set the starting
 * text, colour and size, then polls isEditEnd and reads getString; Unlock frees the session. Lock
 * only posts the dialog construction to Util's main-thread handler, so the box appears after Lock
 * has returned, and each close path posts release to take the box down. All state is static and
 * shared, so only one edit can run at a time, and returnWhenSoftInputHide is polled to end the
 * edit when a fullscreen input method closes.
 */
package jp.co.calvotor.ari;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Keyboard {

	/**
	 * Dialog of the current or latest session; release dismisses it but never clears the field, so
	 * it stays non-null after the first Lock.
	 */
	static AlertDialog alert;
	/**
	 * Key of the session holder; any negative value means the session is free, and only Unlock
	 * sets it back to -1.
	 */
	private static long mLock = -1;
	/**
	 * Set by the creation runnable and nulled by the release runnable, so isWorking can tell
	 * whether the box currently exists.
	 */
	static MyEditText mBox = null;
	/**
	 * True while the edit is open; cancel and the fullscreen-close path clear it, and only Lock
	 * sets it again, so the setters below ignore calls in between.
	 */
	static boolean mIsExist = true;
	/**
	 * Text the box starts with, and the result when returnWhenSoftInputHide ends the edit; Lock
	 * does not reset it, so it carries over to the next session unless setText runs.
	 */
	private static String mTextInit = "";
	static String mText = "";
	private static int mColor;
	private static float mFontSize;
	//输入法状态接收器
	private static SoftKeyBoardReceiver mIMEReceiver;
	private static boolean isCreatePosted = true;
	/**
	 * Fullscreen state seen at the previous poll of returnWhenSoftInputHide, or recorded by
	 * reShowDialog.
	 */
	private static boolean isFullscreenInputLast = false;
	/**
	 * Builds the receiver once, bound to the main handler; repeated calls keep the first instance.
	 */
	public static void init_IMEReceiver()
	{
		if (mIMEReceiver == null)
		mIMEReceiver = new SoftKeyBoardReceiver(Util.getMainHandler());
	}

	/**
	 * Returns true when in_lock holds the session, either because it was free and is now claimed
	 * or because the same key already held it. Example: Lock(5) on a free session claims it and
	 * returns true; Lock(7) then returns false and changes nothing; Lock(5) again returns true
	 * without building a second dialog.
	 */
	static boolean Lock(final long in_lock) {
		if (mLock < 0) {
			mLock = in_lock;
			mIsExist = true;
			mText = "";
			
			// post only queues the runnable; its result lands in isCreatePosted.
			isCreatePosted = Util.getMainHandler().post(new Runnable() {
				public void run() {		
					mBox = new MyEditText(Util.getMainActivity());

				
					{
						mBox.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
						// Reads mTextInit, colour and size as they stand when this runnable runs,
						// so setters called after Lock but before the main thread gets here still
						// take effect.
						editTextSet();
						
				    	alert = (new AlertDialog.Builder(Util.getMainActivity()))
				    			.setTitle(null)
				    			.setView(mBox)
				    			.setPositiveButton(null, null)
				    			.create();

						
				    	// Pins the dialog window to the top edge of the screen.
				    	WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
				    	wmlp.gravity = Gravity.TOP;
				    	alert.getWindow().setAttributes(wmlp);
				    	
						alert.setOnKeyListener(new DialogInterface.OnKeyListener(){
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// The back key ends the edit through cancel, so the box text
								// becomes the result, and the event is consumed; every other key
								// passes through.
								if (keyCode == KeyEvent.KEYCODE_BACK ) 
								{
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
									alert.cancel();
									return true;
								}
								return false;
							}
						});
						
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// All cancel paths end here. The box text becomes the result, unless
								// returnWhenSoftInputHide has already ended the edit, and mIsExist is
								// cleared so isEditEnd reports true.
								if (mIsExist)
									mText = mBox.getText().toString();
								mIsExist = false;
								release();
							}
						});
						
						alert.setOnShowListener(new DialogInterface.OnShowListener()
						{
							public void onShow(DialogInterface dialog)
							{
								// On tablets the box is widened to two thirds of the display
								// width, e.g. 800 px on a 1200 px display, and the text size is
								// fixed at 50 whatever setTextSize gave.
								if (Util.IsTablet())
								{
									Display display = Util.getMainActivity().getWindowManager().getDefaultDisplay();
									DisplayMetrics dMetrics = new DisplayMetrics();
									display.getMetrics(dMetrics);
									mBox.setMinWidth(dMetrics.widthPixels*2/3);
									mBox.setTextSize(50.0f);
								}

		                        InputMethodManager imm = (InputMethodManager) alert.getContext().getSystemService(
		                            Context.INPUT_METHOD_SERVICE);
		                        imm.showSoftInput(mBox, 0);
								Log.v("SYS", " Alert-onShow---OK!!!--"+imm.isFullscreenMode()+"/"+
										imm.isActive()+ "/"+imm.isAcceptingText() +"/"+String.valueOf(alert));
								if ( imm.isAcceptingText() == false)
								{
									// 入力を受け付けていなければ、もう一度ソフトキーボードを表示する
									Util.getMainHandler().post(new Runnable() {
										public void run() {
					                        InputMethodManager imm = (InputMethodManager) alert.getContext().getSystemService(
						                            Context.INPUT_METHOD_SERVICE);
					                        imm.showSoftInput(mBox, 0);
										} 
									});
								}
			                }
				    	});
						
						alert.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							public void onDismiss(DialogInterface dialog)
							{
			                }
				    	});
						
						mBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							 
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									// While the box has focus, the dialog window asks for the
									// input method to stay visible.
									alert.getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								}
							}
						});

						mBox.setOnEditorActionListener(
					            new DoneOnEditorActionListener());
						alert.show();
						
						// Applies the text, colour and size a second time, after the dialog is
						// shown.
						editTextSet();
					}
				}
			}
					);
					
		}
		if (mLock == in_lock)
			return true;
		return false;
	}

	/**
	 * Only the holder's key frees the session. release dismisses rather than cancels, so onCancel
	 * does not run: mText keeps its last value and mIsExist stays as it was, yet
	 * isEditEnd(in_lock) now returns true because mLock is -1.
	 */
	static void Unlock(final long in_lock) {
		if (mLock == in_lock) {
				mLock = -1;
				release();//纯程序主动退出编辑情况下，不需要主动隐藏软键盘
			
		}
	}

	/**
	 * Sets both the result and the box's starting text, and is ignored once the edit has ended
	 * until the next Lock. The box reads mTextInit only inside the creation runnable, so later
	 * calls do not change the visible text.
	 */
	public static void setText(final String in_str) {
		if (mIsExist)
		{
			mText = new String(in_str);
			mTextInit = new String(in_str);
		}
	}

	/**
	 * Size given to the box on non-tablets, under the same mIsExist rule as setText.
	 */
	public static void setTextSize(float in_textSize)
	{
		if (mIsExist)
			mFontSize = in_textSize;
	}
	
	/**
	 * Both branches set the text, but only non-tablets get the colour and size; mBox must be
	 * non-null when this runs.
	 */
	static void editTextSet()
	{
		if(Util.IsTablet())
		{//注意：平板电脑则文字无颜色和大小。
			mBox.setText(mTextInit.toCharArray(), 0, mTextInit.length());
		} else
		{
			mBox.setText(mTextInit.toCharArray(), 0, mTextInit.length());
			mBox.setTextColor(mColor);
			mBox.setTextSize(mFontSize);
		}
	}
	
	public static void setColor(int in_color)
	{
		if (mIsExist)
			mColor = in_color;
	}
	
	/**
	 * Returns a copy of the latest result, which is final once isEditEnd reports true.
	 */
	public static String getString() {
		return new String(mText);
	}

	/**
	 * True when the caller no longer holds the session, because another key or none holds it, or
	 * when the edit has closed; false only while the caller's own edit is still open.
	 */
	public static boolean isEditEnd(final long in_lock) {
		if (in_lock != mLock || !mIsExist)
			return true;
		return false;
	}

	/**
	 * mBox stays non-null until the posted runnable runs on the main thread; the runnable also
	 * closes the dialog. When mBox is already null, nothing is posted.
	 */
	static void release() {
		if (mBox != null) {
			RelativeLayout layout = Util.getMainLayout();
			Handler h = Util.getMainHandler();

			h.post(new Runnable() {
				public void run() {
					Log.v("SYS",">>>> release()");
					layout.removeView(mBox);
					alert.dismiss();
					mBox = null;
				}
			});
		}
	}
	
	/**
	 * True only between dialog creation and the release runnable, and only while a session key is
	 * held.
	 */
	public static boolean isWorking()
	{
		return alert != null && mBox != null && mLock != -1;
	}
	
	/**
	 * Polled repeatedly. It cancels the dialog on the edge where the input method was fullscreen
	 * at the previous call and is not now (true then false), and the result is the text set before
	 * the edit. Outside a session the stored state resets to false, so a new session starts from
	 * "not fullscreen".
	 */
	public static void returnWhenSoftInputHide()
	{
		if ( isWorking())
		{
			boolean isReturn;
			final InputMethodManager imm2 = (InputMethodManager) alert.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			isReturn = isFullscreenInputLast;//前回の状態
			isFullscreenInputLast = imm2.isFullscreenMode();//今回の状態
			isReturn = isReturn && !isFullscreenInputLast;//全屏输入法刚刚关闭

			// Example: the previous poll saw true and this one sees false, so isReturn is true.
			// Clearing mIsExist before cancel stops onCancel from replacing mTextInit with the box
			// text.
			if (imm2.isActive() && imm2.isAcceptingText() && isReturn) {
				mText = mTextInit;
				mIsExist = false;
				alert.cancel();
			}
		} else
		{
			isFullscreenInputLast = false;
		}
	}
	
	/**
	 * Records the current fullscreen state so the next returnWhenSoftInputHide poll compares
	 * against it, then requests the keyboard again on the main thread. alert must already exist,
	 * or getContext throws NullPointerException.
	 */
	public  static void reShowDialog()
	{
		final InputMethodManager imm = (InputMethodManager) alert.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		isFullscreenInputLast = imm.isFullscreenMode();
		
		 new Thread(new Runnable() {
		        public void run() {
		            Util.getMainHandler().post(
		                    new Runnable() {
		                    	// This field initializer runs when the runnable object is built on
		                    	// the spawned thread, not later when run executes on the main
		                    	// thread.
		                    	InputMethodManager imm = (InputMethodManager) alert.getContext()
		    					.getSystemService(Context.INPUT_METHOD_SERVICE);
		                        public void run() {
		                    		imm.showSoftInput(mBox,0);
		                        }
		                    });
		        }

		    }).start();
		
	}

	/**
	 * A null event means an action from the input method rather than a key press, and only then is
	 * the keyboard hidden and the dialog cancelled, after which onCancel copies the text again. A
	 * key event copies the text but leaves the dialog open. It always returns true, consuming the
	 * action, and changes nothing once the edit has ended.
	 */
	private static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        if (mIsExist)
	        {
	    		mText = mBox.getText().toString();
				if (event == null ) 
				{
					InputMethodManager imm = (InputMethodManager) alert.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
					}
					alert.cancel();
				}
	        }
	        return true;
	    }
	}
	
    /**
     * Edit box that logs the proposed height and its current height on each measure pass, then
     * measures as a plain EditText.
     */
    static class MyEditText extends  EditText 
    {
		
		public MyEditText(Context context ) {
			super(context);
		}
    	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int procHi = MeasureSpec.getSize(heightMeasureSpec);
			int actualHeight = getHeight();
			Log.v("SYS", "onMeasure("+procHi+","+actualHeight+")");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
    }

    //ime receiver
    
	public static class SoftKeyBoardReceiver  extends ResultReceiver  {
		/**
		 * Create a new ResultReceiver to receive results.
		 * 
		 * @param handler
		 */
		public SoftKeyBoardReceiver(Handler handler) {
			super(handler);

		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Adds no handling beyond the base class; results arrive on the handler given to the
			// constructor, here the main handler.
			super.onReceiveResult(resultCode, resultData);
		}
	}
}

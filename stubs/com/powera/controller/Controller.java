package com.powera.controller;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PowerA game controller, a device this project does not have. It reports "not
 * connected" (0) and every key up (KeyEvent.ACTION_UP) until a test sets a connection state or a
 * key's action on it.
 */
public class Controller {
	private int mState = 0;
	private final Map<Integer, Integer> mKeyActions = new HashMap<Integer, Integer>();

	public int getState(int player) {
		return mState;
	}

	public int getKeyCode(int keyCode) {
		Integer action = mKeyActions.get(keyCode);
		return action == null ? KeyEvent.ACTION_UP : action;
	}

	public void setState(int state) {
		mState = state;
	}

	public void setKeyCode(int keyCode, int action) {
		mKeyActions.put(keyCode, action);
	}
}

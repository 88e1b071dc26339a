package com.sega.sdk.agent;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the publisher's cross-promotion SDK, which is not part of this project. It shows no
 * games: showMoreGames only reports the call in the log under the tag "SGAgent".
 */
public class SGAgent {
	public static void showMoreGames(Activity activity) {
		Log.i("SGAgent", "showMoreGames(" + activity + ")");
	}
}

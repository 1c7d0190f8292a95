/*
 * Local stand-in for the PlayData analytics SDK, which no package registry serves. It has only the
 * members this app calls, and records nothing.
 */
package com.playdata;

import android.content.Context;

import java.util.Map;

public class PlayDataAgent {

	private PlayDataAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKVEventBegin(Context context, String eventId,
			Map<String, String> map, String flag) {
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
	}
}

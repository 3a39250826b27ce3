/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng, an analytics service not served by any
 * registry here). Written for this project from its callers; not the real library.
 * It records nothing: each call only writes a log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = MobclickAgent.class.getName();

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "onProfileSignIn " + userId);
    }
}

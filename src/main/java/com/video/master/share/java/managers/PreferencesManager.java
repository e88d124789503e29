/*
 * Keeps the rate-us flag, the app run count and the video view count in the private
 * SharedPreferences file "preferences". getInstance hands out one instance for each application
 * context and builds a new one only when that context changes. Each construction adds one to the
 * stored run count, so later getInstance calls that reuse the instance do not count again.
 */
package com.video.master.share.java.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters, kept in SharedPreferences so that they outlive the
 * process. There is one instance per application, and creating it counts one run of the app.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEY_SHOW_RATE_US = "show_rate_us";
    private static final String KEY_APP_RUN_COUNT = "app_run_count";
    private static final String KEY_VIDEO_VIEW_COUNT = "video_view_count";

    private static PreferencesManager sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reads the stored count before writing it back, so the first run ever stores 0 + 1 = 1.
        // apply updates memory at once and writes to disk in the background.
        mPreferences.edit().putInt(KEY_APP_RUN_COUNT, getAppRunCount() + 1).apply();
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new PreferencesManager(application);
        }
        return sInstance;
    }

    public boolean isShowRateUs() {
        // The default is true, so the prompt stays allowed until setShowRateUs(false) has been
        // stored.
        return mPreferences.getBoolean(KEY_SHOW_RATE_US, true);
    }

    public void setShowRateUs(boolean showRateUs) {
        mPreferences.edit().putBoolean(KEY_SHOW_RATE_US, showRateUs).apply();
    }

    public int getAppRunCount() {
        return mPreferences.getInt(KEY_APP_RUN_COUNT, 0);
    }

    public int getVideoViewCount() {
        return mPreferences.getInt(KEY_VIDEO_VIEW_COUNT, 0);
    }

    public void setVideoViewCount(int videoViewCount) {
        mPreferences.edit().putInt(KEY_VIDEO_VIEW_COUNT, videoViewCount).apply();
    }
}

package com.ixviza.h5game.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * The app's settings file. SettingUtil reads and writes every setting through it.
 */
public class SettingProperties {

    private static final String TAG = SettingProperties.class.getName();

    /** Name of the SharedPreferences file that holds the settings. */
    private static final String PREFS_NAME = "settings";

    private static SharedPreferences sharedPreferences;

    private SettingProperties() {

    }

    /**
     * @return the app's settings, opened on first use from the application context of xUtils
     */
    public static SharedPreferences getInstance() {
        if (sharedPreferences == null) {
            sharedPreferences = x.app().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}

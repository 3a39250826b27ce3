/*
 * Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK, a share and sign-in service not served
 * by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account of one platform, kept in the SharedPreferences of the context given to
 * {@link ShareSDK#initSDK(Context)}. Getters return null while no account is stored.
 */
public class PlatformDb {
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_GENDER = "userGender";
    private static final String KEY_USER_ICON = "userIcon";

    private final String mPlatformName;

    PlatformDb(String platformName) {
        mPlatformName = platformName;
    }

    public String getUserId() {
        return prefs().getString(KEY_USER_ID, null);
    }

    public String getUserName() {
        return prefs().getString(KEY_USER_NAME, null);
    }

    /**
     * "m" or "f".
     */
    public String getUserGender() {
        return prefs().getString(KEY_USER_GENDER, null);
    }

    public String getUserIcon() {
        return prefs().getString(KEY_USER_ICON, null);
    }

    void save(String userId, String userName, String userGender, String userIcon) {
        prefs().edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_GENDER, userGender)
                .putString(KEY_USER_ICON, userIcon)
                .commit();
    }

    void clear() {
        prefs().edit().clear().commit();
    }

    boolean hasAccount() {
        String userId = getUserId();
        return userId != null && userId.length() > 0;
    }

    private SharedPreferences prefs() {
        return ShareSDK.getContext().getSharedPreferences("stub_sharesdk_" + mPlatformName, Context.MODE_PRIVATE);
    }
}

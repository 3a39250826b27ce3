/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (a share and sign-in service not served by any
 * registry here). Written for this project from its callers; not the real library. Nothing leaves
 * the device: platforms sign in local identities and shares succeed at once.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
    private static final String TAG = ShareSDK.class.getName();
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
    private static Context sContext;

    /**
     * Keeps the application context; platform accounts are stored in its SharedPreferences.
     */
    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
        Log.i(TAG, "initSDK");
    }

    public static void stopSDK(Context context) {
        Log.i(TAG, "stopSDK");
    }

    /**
     * The one platform of that name (SinaWeibo, QZone, QQ, Wechat, WechatMoments), or null for
     * another name.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    static Context getContext() {
        return sContext;
    }
}

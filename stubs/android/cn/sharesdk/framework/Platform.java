/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK, a share and sign-in service not served by
 * any registry here). Written for this project from its callers; not the real library.
 * showUser signs in a local identity made from the platform's name; share succeeds at once.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
    private static final String TAG = Platform.class.getName();

    /** Action of showUser (sign-in with the user's profile). */
    public static final int ACTION_USER_INFOR = 1;
    /** Action of share. */
    public static final int ACTION_SHARE = 2;
    /** ShareParams share type: a web page link. */
    public static final int SHARE_WEBPAGE = 1;

    private PlatformActionListener mListener;
    private PlatformDb mDb;
    private boolean mSsoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        if (mDb == null) {
            mDb = new PlatformDb(getName());
        }
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * true: no SSO (client app) authorization. Nothing else changes in this stand-in.
     */
    public void SSOSetting(boolean disable) {
        mSsoDisabled = disable;
    }

    /**
     * True from a completed showUser until removeAccount.
     */
    public boolean isValid() {
        return getDb().hasAccount();
    }

    public void removeAccount() {
        getDb().clear();
    }

    /**
     * Authorizes the local identity of this platform: user id "local_" + lower-case name, a
     * Chinese nickname, gender "m" and an http icon the portal server serves. The account is
     * stored in the PlatformDb, then onComplete(this, ACTION_USER_INFOR, user info) is called on
     * the main thread.
     */
    public void showUser(String account) {
        final String lowerName = getName().toLowerCase();
        final String userId = "local_" + lowerName;
        final String userName = nicknameOf(getName());
        final String userGender = "m";
        final String userIcon = "http://h5portal.example//images/third_" + lowerName + ".png";
        Log.i(TAG, "showUser " + getName() + ", sso disabled " + mSsoDisabled);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getDb().save(userId, userName, userGender, userIcon);
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", userId);
                res.put("nickname", userName);
                res.put("gender", userGender);
                res.put("icon", userIcon);
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /**
     * Completes at once: onComplete(this, ACTION_SHARE, empty map) on the main thread.
     */
    public void share(ShareParams params) {
        Log.i(TAG, "share to " + getName() + ": " + params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private static String nicknameOf(String name) {
        if ("SinaWeibo".equals(name)) {
            return "微博用户";
        } else if ("QZone".equals(name) || "QQ".equals(name)) {
            return "QQ用户";
        } else if ("Wechat".equals(name) || "WechatMoments".equals(name)) {
            return "微信用户";
        }
        return name + "用户";
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private String site;
        private String title;
        private String text;
        private String comment;
        private String titleUrl;
        private String url;
        private String siteUrl;
        private String imageUrl;
        private int shareType;

        public void setSite(String site) {
            this.site = site;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "ShareParams{site=" + site + ", title=" + title + ", text=" + text + ", comment=" + comment
                    + ", titleUrl=" + titleUrl + ", url=" + url + ", siteUrl=" + siteUrl + ", imageUrl=" + imageUrl
                    + ", shareType=" + shareType + "}";
        }
    }
}

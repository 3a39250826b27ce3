/*
 * Stand-in for cn.sharesdk.framework.PlatformActionListener (ShareSDK, a share and sign-in service
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told, on the main thread, how a platform action ({@code Platform.ACTION_*}) ended.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}

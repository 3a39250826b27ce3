/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo (a ShareSDK platform; ShareSDK is a share and sign-in service
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}

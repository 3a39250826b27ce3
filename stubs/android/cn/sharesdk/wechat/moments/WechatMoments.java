/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments (a ShareSDK platform; ShareSDK is a share and sign-in service
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}

/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ (a ShareSDK platform; ShareSDK is a share and sign-in service
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}

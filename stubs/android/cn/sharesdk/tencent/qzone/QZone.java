/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone (a ShareSDK platform; ShareSDK is a share and sign-in service
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}

// Stand-in for the share service (ShareSDK): the share panel; no share service runs here, so show() opens nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
    }

    /**
     * Dropped, unlike ShareSDK, so no share result is ever reported.
     */
    public void setCallback(PlatformActionListener callback) {
    }

    public void show(Context context) {
    }
}

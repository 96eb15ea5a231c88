// Stand-in for the share service's base SDK (MobSDK): no share service runs here, so it holds no context and keeps no consent.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static Context getContext() {
        return null;
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}

// Stand-in for Baidu Mobile Stat's StatService (called by its obfuscated name `w`): collects and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class w {

    /**
     * Called once the user has agreed to the privacy terms (PrivateDialogActivity); the real
     * service would start its statistics here.
     */
    public static void g(Context context) {
    }
}

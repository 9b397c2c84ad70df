// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK). No sharing service is used: sharing goes
// through the platform share chooser (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}

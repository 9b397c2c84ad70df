// Stand-in for ShareSDK (cn.sharesdk.wechat.utils.WechatHandlerActivity): the activity WeChat calls
// back after a share. No WeChat service is used here, so it closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

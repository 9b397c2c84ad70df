/*
 * Activity that takes all its WeChat callback handling from the ShareSDK base class.
 */
package com.renrito.cc.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}

/*
 * Loads a server-built evaluation page into a WebView and lets the user share or copy its link.
 * onCreate reads the user's details and a flag from the intent, then audioshare posts the stored
 * credentials to the server. When the reply has code 1, it stores the returned url and loads it.
 * Meanwhile checkHeadImage works out a head image and writes its location into path. showShare and
 * copyAction both read url and path, so until those callbacks run they use the initial values. A
 * timed progress bar fills to 900 over about 1.8 seconds, then finishes through onPageFinished or
 * the WebView progress callbacks.
 */
package com.renrito.report;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.views.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioShareActivity extends CCBaseActivity {

    Activity activity;
    String TAG = "AudioShareActivity";
    WebView webview;
    MySharedPreferences mySharedPreferences;
    ProgressBar mProgressBar;
    File mAppDirectory;
    /**
     * Image attached to the share. It starts as a fixed file under external storage and is
     * replaced by checkHeadImage with the cached, newly saved or default head image when one
     * exists.
     */
    String path = Environment.getExternalStorageDirectory() + "/TingYinBao/screenshot.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by isChinese(), while the rest of this class uses isZh() for its
        // language decisions.
        if (isChinese()) {
            setContentView(R.layout.activity_audio_share);
        } else {
            setContentView(R.layout.activity_audio_share_en);
        }
        activity = this;
        // App-specific external files directory, where onLoadFailed looks up the default head
        // images by file name.
        mAppDirectory = getExternalFilesDir(null);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        webview = (WebView) findViewById(R.id.webview);
        String sid = getIntent().getStringExtra("sid");
        int mid = getIntent().getIntExtra("mid", 0);

        // These extras must be read before audioshare runs, because flag decides its endpoint and
        // later the share text. Age defaults to 0, so a missing age selects the child images in
        // onLoadFailed.
        headurl = getIntent().getStringExtra("headurl");
        nickName = getIntent().getStringExtra("nickname");
        gender = getIntent().getStringExtra("gender");
        age = getIntent().getIntExtra("age", 0);
        flag = getIntent().getIntExtra("flag", 0);
        // The page is not loaded here but later in onResponse, once url is known; the settings and
        // clients below apply to that load.
        audioshare(sid, mid);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webview.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webview.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webview.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // onPageStarted starts the timed fill. onPageFinished hides the bar if the timer already
        // reached 900; otherwise it records mPageFinish, so the timer's 900 step calls
        // startProgress90to100.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("开始加载");
                startProgress90();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("加载完成");
                if (mProgress90) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mPageFinish = true;
                }
            }
        });
        // Forwards WebView progress (0..100) to progressChanged, which ignores it until the timed
        // fill has reached 900.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                System.out.println("进度" + newProgress);
                progressChanged(newProgress);
            }
        });

        // Runs independently of the server request. path changes only when Glide calls back, so a
        // share made earlier uses the previous path.
        checkHeadImage(mid);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Glide loads headurl as a bitmap. On success it reuses a cached file named phone number + mid
     * + ".png" under BCUtil.getHeadImagePath() if present, otherwise it rounds the bitmap and
     * saves it under that name. For example, phone "123" and mid 5 give "1235.png".
     */
    private void checkHeadImage(final int mid) {
        Glide.with(this)
                .load(headurl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        System.out.println("bitmap  是  " + bitmap);
                        String fileName = mySharedPreferences.getUserPhoneNum() + mid + ".png";
                        File headFile = new File(BCUtil.getHeadImagePath(), fileName);
                        if (headFile.exists()) {
                            //HeadImage--bitmap赋值
                            path = headFile.getAbsolutePath();
                            System.out.println("保存远程头像存在" + path);
                        } else {
                            Bitmap rbitmap = BitmapToRound_Util.toRoundBitmap(bitmap);
                            File tempFile = BitmapToRound_Util.saveImage(rbitmap, fileName);
                            // If saveImage returns null, path keeps its previous value.
                            if (tempFile != null) {
                                path = tempFile.getAbsolutePath();
                            }
                            System.out.println("保存远程头像不存在" + path);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        System.out.println("加载失败");
                        // Picks one of four default images: age above 22 selects dad or mum, any
                        // other age son or dau, and gender "男" picks the first of each pair. Age
                        // 22 exactly falls into the younger group. If the chosen file does not
                        // exist, path is left unchanged.
                        if (age > 22) {
                            if (gender.equals("男")) {
                                File nan = new File(mAppDirectory, "icon_default_head_dad.png");
                                if (nan.exists()) {
                                    path = nan.getAbsolutePath();
                                }
                            } else {
                                File nan = new File(mAppDirectory, "icon_default_head_mum.png");
                                if (nan.exists()) {
                                    path = nan.getAbsolutePath();
                                }
                            }
                        } else {
                            if (gender.equals("男")) {
                                File nan = new File(mAppDirectory, "icon_default_head_son.png");
                                if (nan.exists()) {
                                    path = nan.getAbsolutePath();
                                }
                            } else {
                                File nan = new File(mAppDirectory, "icon_default_head_dau.png");
                                if (nan.exists()) {
                                    path = nan.getAbsolutePath();
                                }
                            }
                        }
                        System.out.println("本地头像路径" + path);
                    }

                });

    }

    public void shareAction(View v) {
        showShare();
    }

    /**
     * Copies url, which keeps its initial empty value until audioshare receives a code 1 reply.
     */
    public void copyAction(View v) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText("Label", url);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(activity, R.string.copy_success, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Filled from the intent in onCreate, except url, which comes from the server reply. Flag 1
     * selects the hs endpoint, the a_x title and the s_c2 text; any other value selects the ls
     * endpoint, a_s and s_c.
     */
    String url = "";
    String nickName = "";
    String headurl = "";
    int flag;
    String gender = "";
    int age = 0;

    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        // The share text is the nickname followed by the flag-dependent string resource.
        if (flag == 1) {
            oks.setTitle(getString(R.string.a_x));
            oks.setText(nickName + getString(R.string.s_c2));
        } else {
            oks.setTitle(getString(R.string.a_s));
            oks.setText(nickName + getString(R.string.s_c));
        }

        // The same url serves as the title link, content link and site link, and the image comes
        // from path.
        oks.setTitleUrl(url); //网友点进链接后，可以看到分享的详情
        oks.setImagePath(path);
        oks.setUrl(url);   //网友点进链接后，可以看到分享的详情
        oks.setSite(getString(R.string.a_s));
        oks.setSiteUrl(url);
        //高级设置：如何在将要分享到微博时自定义分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            /**
             *
             * @param platform    platform平台对象
             * @param paramsToShare 分享的参数
             */
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                System.out.println("分享的参数: " + platform.getName());
                // Sina Weibo gets its text rebuilt with url appended to the same flag-dependent
                // text, and its image path is replaced by an empty string.
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    if (flag == 1) {
                        paramsToShare.setText(nickName + getString(R.string.s_c2) + url);
                    } else {
                        paramsToShare.setText(nickName + getString(R.string.s_c) + url);
                    }
                    paramsToShare.setImagePath("");
                }
            }
        });

        // Splits platforms by language. A non-Chinese locale hides the five Chinese platforms; a
        // Chinese locale hides Facebook, Twitter and LinkedIn.
        if (!isZh()) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
            oks.addHiddenPlatform(QQ.NAME);
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(SinaWeibo.NAME);
        } else {
            oks.addHiddenPlatform(Facebook.NAME);
            oks.addHiddenPlatform(Twitter.NAME);
            oks.addHiddenPlatform(LinkedIn.NAME);
        }
        // 启动分享GUI
        oks.show(this);
    }

    protected void audioshare(String sid, int mid) {
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        String s_url;
        // Builds ServerIP + "hs/eval/s/" or "ls/eval/s/" + mid + "/" + sid. For example, flag 1,
        // mid 7 and sid "ab" give ServerIP + "hs/eval/s/7/ab", with "?lan=en" added when the
        // locale is not Chinese.
        if (flag == 1) {
            s_url = BCConfig.ServerIP + "hs/eval/s/" + mid + "/" + sid;
        } else {
            s_url = BCConfig.ServerIP + "ls/eval/s/" + mid + "/" + sid;
        }
        if (!isZh()) {
            s_url += "?lan=en";
        }
        SelletixHttpClient httpClient = new SelletixHttpClient(s_url);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        // Sends the stored phone number as the account, the stored MD5 password and the token;
        // BCUtil then adds its common parameters.
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onFailure(String url, IOException e) {
                System.out.println("错误:" + url);
                // On failure only the dialog closes; url stays unchanged and nothing is loaded.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("", " response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 1 sets url and loads the page; other codes leave the WebView
                    // empty. A missing field throws JSONException, and the catch dismisses the
                    // dialog again.
                    if (code == 1) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        url = dataObj.getString("url");
                        webview.loadUrl(url);
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    //WebView显示进度值
    public boolean mPageFinish;//页面是否已加载完毕
    /**
     * mProgress90 is set by timed step 900 and decides how onPageFinished and progressChanged
     * behave. mPageFinish is set only when the page finishes before that step.
     */
    public boolean mProgress90; //进度条是否已到90%

    /**
     * Acts only once the timed steps have reached 900. WebView reports 0..100, so newProgress 100
     * gives 1000, the value that hides the bar.
     */
    public void progressChanged(int newProgress) {
        if (mProgress90) {
            //等待前90%完成后再执行
            int progress = newProgress * 10;
            if (progress > 900) {
                // Values up to 900 are skipped so the real progress never pulls the bar back below
                // the timed fill.
                mProgressBar.setProgress(progress);
                if (progress == 1000) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts 900 runnables on the bar. Step k runs after 2k ms, so the bar reaches 900 after 1800
     * ms. Step 900 sets mProgress90 and, if the page already finished, starts the final stretch.
     */
    public void startProgress90() {
        for (int i = 0; i < 900; i++) {
            final int progress = i + 1;
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(progress);
                    if (progress == 900) {
                        mProgress90 = true;
                        if (mPageFinish) {
                            startProgress90to100();
                        }
                    }
                }
            }, (i + 1) * 2);
        }
    }

    /**
     * Posts steps 901 through 1001 with delays of 2(i+1) ms measured from this call, that is 1802
     * to 2002 ms. Step 1000 runs at 2000 ms and hides the bar.
     */
    public void startProgress90to100() {
        for (int i = 900; i <= 1000; i++) {
            final int progress = i + 1;
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(progress);
                    if (progress == 1000) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }, (i + 1) * 2);
        }
    }

    /**
     * True for language codes ending in "zh", such as "zh". It chooses the lan=en query in
     * audioshare and the hidden platform set in showShare.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("当前语言:" + language);
        return language.endsWith("zh");
    }
}

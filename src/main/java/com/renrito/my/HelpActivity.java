package com.renrito.my;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;

/**
 * The help page, opened from AboutActivity.
 */
public class HelpActivity extends CCBaseActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.web_help_title);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(BCConfig.ServerIP + "page/help");
    }
}

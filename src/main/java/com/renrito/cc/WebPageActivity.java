package com.renrito.cc;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A screen that shows one web page under a title bar with back.
 */
public abstract class WebPageActivity extends CCBaseActivity {

    protected void showPage(CharSequence title, String url) {
        setContentView(R.layout.activity_webpage);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open in this page rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }
}

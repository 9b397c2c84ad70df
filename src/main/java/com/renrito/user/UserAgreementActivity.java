package com.renrito.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;

/**
 * Shows an agreement page: extras titletext and url. Without them (from About) it shows the
 * service agreement page on the app's server.
 */
public class UserAgreementActivity extends CCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        String title = getIntent().getStringExtra("titletext");
        String url = getIntent().getStringExtra("url");
        if (title == null)
            title = getString(R.string.acc_service_agreement);
        if (url == null)
            url = BCConfig.ServerIP + "page/agreement";
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}

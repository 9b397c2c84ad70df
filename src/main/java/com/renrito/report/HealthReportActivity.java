package com.renrito.report;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;

/**
 * The health report page of one heart (flag 1) or lung measurement. The callers pass the report
 * url ending in "?" and its query string in "paramter".
 */
public class HealthReportActivity extends CCBaseActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);
        int flag = getIntent().getIntExtra("flag", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(
                flag == 1 ? R.string.web_report_heart_title : R.string.web_report_lung_title);

        String url = getIntent().getStringExtra("url");
        String paramter = getIntent().getStringExtra("paramter");

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url + paramter);
    }
}

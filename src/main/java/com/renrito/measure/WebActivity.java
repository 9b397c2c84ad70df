package com.renrito.measure;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;

/**
 * The self-diagnosis page of one family member, opened with the local FamilyMember row id in
 * SelectFamilyMemberActivity.Extra_FamilyMember_ID.
 */
public class WebActivity extends CCBaseActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.web_diag_title);

        long id = getIntent().getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        FamilyMember familyMember = FamilyMember.load(FamilyMember.class, id);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(BCConfig.ServerIP + "diag/" + familyMember.getMemberId());
    }
}

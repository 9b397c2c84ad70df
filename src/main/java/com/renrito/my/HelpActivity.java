/*
 * Shows the server's help page, the server address plus "page/help", in the shared web-page screen
 * under the localized help title.
 */
package com.renrito.my;

import android.os.Bundle;

import com.renrito.cc.R;
import com.renrito.cc.WebPageActivity;
import com.renrito.utils.BCConfig;

/**
 * The help page, opened from AboutActivity.
 */
public class HelpActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(getString(R.string.web_help_title), BCConfig.ServerIP + "page/help");
    }
}

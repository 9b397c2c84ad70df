package com.renrito.user;

import android.os.Bundle;

import com.renrito.cc.R;
import com.renrito.cc.WebPageActivity;
import com.renrito.utils.BCConfig;

/**
 * Shows an agreement page: extras titletext and url. Without them (from About) it shows the
 * service agreement page on the app's server.
 */
public class UserAgreementActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("titletext");
        String url = getIntent().getStringExtra("url");
        showPage(title != null ? title : getString(R.string.acc_service_agreement),
                url != null ? url : BCConfig.ServerIP + "page/agreement");
    }
}

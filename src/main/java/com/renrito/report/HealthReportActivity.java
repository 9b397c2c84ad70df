package com.renrito.report;

import android.os.Bundle;

import com.renrito.cc.R;
import com.renrito.cc.WebPageActivity;

/**
 * The health report page of one heart (flag 1) or lung measurement. The callers pass the report
 * url ending in "?" and its query string in "paramter".
 */
public class HealthReportActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra("flag", 0) == 1 ? R.string.web_report_heart_title : R.string.web_report_lung_title;
        showPage(getString(title), getIntent().getStringExtra("url") + getIntent().getStringExtra("paramter"));
    }
}

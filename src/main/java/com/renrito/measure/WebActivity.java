package com.renrito.measure;

import android.os.Bundle;

import com.renrito.cc.R;
import com.renrito.cc.WebPageActivity;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;

/**
 * The self-diagnosis page of one family member, opened with the local FamilyMember row id in
 * SelectFamilyMemberActivity.Extra_FamilyMember_ID.
 */
public class WebActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getIntent().getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        FamilyMember familyMember = FamilyMember.load(FamilyMember.class, id);
        showPage(getString(R.string.web_diag_title), BCConfig.ServerIP + "diag/" + familyMember.getMemberId());
    }
}

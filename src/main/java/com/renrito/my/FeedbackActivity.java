/*
 * Sends a feedback message from the user to the server. submitAction rejects blank content and
 * wraps the text, a fixed title and the contact field in a JSON object. It posts that JSON as one
 * string parameter, together with the stored token, phone number and password hash and the default
 * parameters. A response code of 1 closes the screen; any other outcome shows a toast and keeps
 * the typed text.
 */
package com.renrito.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends CCBaseActivity {

    private final String TAG = "FeedbackActivity";
    MySharedPreferences mySharedPreferences;
    EditText tv_content,tv_email;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        setContentView(R.layout.activity_feedback);
        tv_content = (EditText) findViewById(R.id.tv_content);
        tv_email = (EditText) findViewById(R.id.tv_email);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void submitAction(View view){
        // Trimming makes whitespace-only input count as empty, so "   " is rejected like "".
        final String content = tv_content.getText().toString().trim();
        if( content == null || content.length() < 1 ){
            ToastUtils.showToast(this,getString(R.string.please_input_content),2000);
            return;
        }
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title","意见反馈");
            jsonObject.put("message",content);
            // The contact field is sent as typed, untrimmed, and may be empty.
            jsonObject.put("contactWay",tv_email.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "fb/a");
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("token", mySharedPreferences.getUserToken());
        program.add("account",mySharedPreferences.getUserPhoneNum());
        program.add("password",mySharedPreferences.getUserPwdMD5());
        // The whole feedback object goes as a single serialized string under "feedback", not as
        // separate form fields.
        program.add("feedback", jsonObject.toString());
        BCUtil.addDefaultProgram(this,program);
        Log.e(TAG, "feedback: "+jsonObject.toString());
        // Credentials come from MySharedPreferences as they are at submit time; nothing is checked
        // locally before sending.
        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, " response: " + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-integer "code" throws JSONException and ends in the same
                    // failure toast as any code other than 1.
                    if(jsonObject.getInt("code") == 1){
                        ToastUtils.showToast(FeedbackActivity.this,getString(R.string.post_success),2000);
                        FeedbackActivity.this.finish();
                    }else{
                        ToastUtils.showToast(FeedbackActivity.this,getString(R.string.post_failed),2000);
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(FeedbackActivity.this,getString(R.string.post_failed),2000);
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                progressDialog.dismiss();
                // A transport failure dismisses the dialog and leaves the activity open so the
                // user can resend.
                ToastUtils.showToast(FeedbackActivity.this,"访问失败",2000);

            }
        });
    }
}

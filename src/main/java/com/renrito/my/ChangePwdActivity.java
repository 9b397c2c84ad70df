/*
 * Lets the user set a new password after confirming a verification code sent to their phone
 * number. getCodeAction checks the phone format and network, then posts the number to the captcha
 * endpoint. When the response code is 1, it stores the returned data in checkCode, disables the
 * code button and starts runnable. runnable counts the button label down once a second through the
 * shared handler and num. submitAction checks phone, code and password, then posts phone and code
 * to a URL that ends in the MD5 of the new password; on success it saves that hash and closes the
 * screen.
 */
package com.renrito.my;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MD5Util;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends CCBaseActivity {

    private final String TAG = "ForgetPwdActivity";
    EditText edit_code;
    EditText edit_pwd;
    EditText edit_phone;
    MySharedPreferences mySharedPreferences;
    Button btn_get_code;
    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity, the
     * main thread, so runnable's button changes run there.
     */
    Handler handler = new Handler();
    String checkCode;

    /**
     * Seconds left in the countdown; runnable shows and decrements it, and puts it back to 60 once
     * it falls below zero, so the next countdown starts fresh.
     */
    int num = 60;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        mySharedPreferences = MySharedPreferences.getInstance(this);


        setUpViews();
    }

    private void setUpViews() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        // Prefills the number saved for the logged-in user; the user can still edit it before
        // either request.
        edit_phone.setText(mySharedPreferences.getUserPhoneNum());
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing pending posts of runnable first stops a queued countdown tick from touching the
        // button after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void onBackPressed(){
        // Hides the soft keyboard from the password field before the default back handling closes
        // the screen.
        BCUtil.hideInput(this,edit_pwd);
        super.onBackPressed();
    }

    public void backAction(View view){
        BCUtil.hideInput(this,edit_pwd);
        finish();
    }

    public void getCodeAction(View view){
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        final String phoneNum = edit_phone.getText().toString();
        // Validation happens before the dialog is shown, so an early return leaves nothing on
        // screen to dismiss.
        if(!BCUtil.isMobileNum(phoneNum)){
            ToastUtils.showToast(this, getString(R.string.phonenum_is_wrong), 2000);
            return;
        }

        if(!BCUtil.hasNetwork(this)){
            ToastUtils.showToast(this,getString(R.string.no_network),2000);
            return;
        }

        progressDialog.show();

        // The body holds only the account plus whatever BCUtil.addDefaultProgram appends.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/mp/captcha");
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account",phoneNum);
        BCUtil.addDefaultProgram(this, program);
        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:"+response);
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("code");
                    // Any code other than 1 shows the failure toast; a body that is not JSON, or
                    // has no integer "code", falls into the catch below.
                    if(result==1){
                        ToastUtils.showToast(ChangePwdActivity.this, String.format(getString(R.string.checkcode_sent),phoneNum),2000);
                        checkCode = jsonObject.getString("data");
                        // Disabling the button before posting runnable blocks a second request
                        // while the countdown runs; the first tick runs at once, showing "60s".
                        btn_get_code.setEnabled(false);
                        handler.post(runnable);
                    }else{
                        ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.checkcode_sent_failed),2000);
                    }
                } catch (JSONException e) {
                    // Reached after the dismiss above has already run, so this is a second dismiss
                    // on the same dialog.
                    progressDialog.dismiss();
                    ToastUtils.showToast(ChangePwdActivity.this,getString(R.string.access_fail),2000);
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                Log.e(TAG, "onFailure ");
                progressDialog.dismiss();
                ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.checkcode_sent_failed),2000);
            }
        });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With num at 60 the labels run "60s" down to "0s"; that tick leaves num at -1, so the
            // next run, about 61 seconds after the start, resets num and re-enables the button.
            if(num>=0){
                btn_get_code.setText(num+"s");
                num--;
                handler.postDelayed(this,1000);
            }else{
                num = 60;
                btn_get_code.setEnabled(true);
                btn_get_code.setText(getString(R.string.get_verification_code));
            }
        }
    };

    public void submitAction(View view){

        final String phoneNum = edit_phone.getText().toString();
        // Checks run in the order network, phone, code, password, and the first failure returns
        // with its own toast.
        if(!BCUtil.hasNetwork(this)){
            ToastUtils.showToast(this,getString(R.string.no_network),2000);
            return;
        }

        if(!BCUtil.isMobileNum(phoneNum)){
            ToastUtils.showToast(this, getString(R.string.phonenum_is_wrong), 2000);
            return;
        }

        final String code = edit_code.getText().toString();
        if(code.equals("")){
            ToastUtils.showToast(this, getString(R.string.hint_code), 2000);
            return;
        }

        final String pwd = edit_pwd.getText().toString();
        // Six characters is the minimum: "12345" is rejected, "123456" passes.
        if(pwd == null || pwd.length() < 6){
            ToastUtils.showToast(this, getString(R.string.pwd_too_short),2000);
            return;
        }

        final MyProgressDialog dialog = new MyProgressDialog(this);
        dialog.show();

        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account",phoneNum);
        httpProgram.add("captcha", code);
        BCUtil.addDefaultProgram(this,httpProgram);

        // The new password travels only as an MD5 hash in the last path segment, not as a body
        // parameter; the log line below prints the URL without that segment.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/m/"+ MD5Util.md5(pwd));
        Log.e(TAG, " url:"+BCConfig.ServerIP + "a/m/");
        Log.e(TAG, "program: " + httpProgram.getPrograms().toString());
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Log.e(TAG, "response:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("code");
                    if(result==1){
                        ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.change_success), 2000);
                        // Stores the same hash the request used, so later requests that read
                        // getUserPwdMD5, such as the feedback post, send the new value.
                        mySharedPreferences.saveUserPwdMD5(MD5Util.md5(pwd));
                        finish();
                    }else{
                        // On any non-1 code the screen stays open with the entered values, so the
                        // user can retry.
                        ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.change_failed),2000);
                    }

                } catch (JSONException e) {
                    ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.change_failed),2000);
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                dialog.dismiss();
                ToastUtils.showToast(ChangePwdActivity.this, getString(R.string.change_failed),2000);
            }
        });
    }


}

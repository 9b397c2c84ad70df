/*
 * Runs the forgot-password screen: the user gets a verification code by phone, sets a new
 * password, and is then logged in automatically. A country picker sets countryNumber, which
 * decides how the account string is formed for every request. getCodeAction asks the server for a
 * code, keeps the returned code in checkCode and starts a 60-second countdown on the code button.
 * submitAction checks the inputs against checkCode and sends the new password's hash. On success,
 * dologin chains three asynchronous requests (login, family list, avatar); only the last one
 * writes the local FamilyMember table and opens MainActivity.
 */
package com.renrito.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCApplication;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.country.CountryActivity;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MD5Util;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the network callbacks: countryNumber, checkCode, the
 * dialog field and the countdown counter num.
 */
public class ForgetPwdActivity extends CCBaseActivity {


    /**
     * Used only after a successful family-list response, to call updateShareLink.
     */
    CCApplication application;

    Button btn_get_code;
    EditText edit_phone;
    EditText edit_code;
    EditText edit_pwd;
    EditText edit_pwd_2;
    /**
     * Holds the code the captcha endpoint returned in "data". It stays null until getCodeAction
     * succeeds, and code.equals(null) is false, so submitAction rejects every entered code until
     * then.
     */
    String checkCode;

    MySharedPreferences mySharedPreferences;
    /**
     * Progress dialog for the login chain, created lazily in dologin and closed by
     * stopProgressDialog. getCodeAction and submitAction use their own local dialogs, which shadow
     * this field.
     */
    MyProgressDialog dialog;

    private RelativeLayout country_rl;
    private TextView gj_dq_tv;
    private String countryName = "中国";
    /**
     * The default code is "86" without a plus. The picker may return codes with or without "+",
     * which is why every check compares against both "+86" and "86".
     */
    private  String countryNumber = "86";


    private final String TAG = ForgetPwdActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application=(CCApplication)getApplication();
        mySharedPreferences=MySharedPreferences.getInstance(this);
        setContentView(R.layout.activity_forget);
        setUpViews();
        setListener();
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
    protected void onDestroy() {
        // Drops any pending countdown tick, so the runnable never touches btn_get_code after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private  void  setListener(){
        country_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ForgetPwdActivity.this, CountryActivity.class);
                // Request code 1 is the only case onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // Assumes the picker always returns extras with RESULT_OK; a null Intent or
                    // Bundle here would throw.
                    Bundle b = data.getExtras();
                    countryName = b.getString("countryName");
                    countryNumber = b.getString("countryNumber");
                    System.out.println("您选择的是"+countryName+"号码"+countryNumber);
                    // Shows the chosen country and code with two spaces between them, for example
                    // a name followed by "  +44".
                    gj_dq_tv.setText(countryName+"  "+countryNumber);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpViews() {
        country_rl = (RelativeLayout) findViewById(R.id.country_rl);
        gj_dq_tv = (TextView) findViewById(R.id.gj_dq_tv);
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        edit_code=(EditText)findViewById(R.id.edit_code);
        edit_pwd=(EditText)findViewById(R.id.edit_pwd);
        edit_pwd_2=(EditText)findViewById(R.id.edit_pwd_2);
        btn_get_code=(Button)findViewById(R.id.btn_get_code);
        // Pre-fills the phone number last saved by a successful login.
        edit_phone.setText(mySharedPreferences.getUserPhoneNum());
    }

    @Override
    public void backAction(View v) {
        finish();
    }

    public void getCodeAction(View v){
        final  MyProgressDialog progressDialog=new MyProgressDialog(this);
        final String phoneNum=edit_phone.getText().toString();
        // Only an empty field is rejected here. Format is not checked until submitAction.
        if (phoneNum==null||phoneNum.equals("")) {
            ToastUtils.showToast(this,getString(R.string.phonenum_is_wrong),2000);
            return;
        }

        if (!BCUtil.hasNetwork(this)) {
            ToastUtils.showToast(this,getString(R.string.no_network),2000);
            return;
        }

        progressDialog.show();
        // The request goes to the captcha endpoint under BCConfig.ServerIP. No network request is
        // made when the field is empty or there is no network.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP +"a/mp/captcha");
        SelletixHttpProgram program = new SelletixHttpProgram();


        // Chinese numbers are sent as-is; others get the country prefix and English messages
        if(countryNumber.equals("+86") || countryNumber.equals("86")) {
            program.add("account", phoneNum);
            program.add("lan","zh");
        }else{
            // Example: countryNumber "+44" and phone "7700900123" give "00447700900123". If the
            // picker returns "44" without a plus, replace changes nothing and the account becomes
            // "447700900123".
            program.add("account", countryNumber.replace("+","00")+phoneNum);
            program.add("lan","en");
        }
        // Adds the app-wide default parameters after the account and language fields.
        BCUtil.addDefaultProgram(this, program);


        httpClient.postAsync(program, new SelletixHttpCallBack() {

            @Override
            public void onResponse(String result) {
                Log.e(TAG, "response:" + result);
                // Dismissed before parsing, so every response closes the dialog; the catch block
                // dismisses it a second time.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int code=jsonObject.getInt("code");

                    if (code == 1) {
                        if(countryNumber.equals("+86") || countryNumber.equals("86")) {
                            // Chinese numbers are shown bare in the toast; others are shown with
                            // their country code in front.
                            ToastUtils.showToast(ForgetPwdActivity.this, String.format(getString(R.string.checkcode_sent),
                                    phoneNum),2000);
                        }else{
                            ToastUtils.showToast(ForgetPwdActivity.this,String.format(getString(R.string.checkcode_sent),
                                    countryNumber+phoneNum), 2000);
                        }
                        // The server's code is kept for the local comparison in submitAction.
                        checkCode = jsonObject.getString("data");
                        // Disabled so no second request can be sent during the countdown; the
                        // runnable re-enables it when the count runs out.
                        btn_get_code.setEnabled(false);
                        // post runs the first tick right away, so the button shows "60s" at once
                        // instead of after a second.
                        handler.post(runnable);
                    } else {
                        ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.checkcode_sent_failed),2000);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(ForgetPwdActivity.this,getString(R.string.access_fail),2000);
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                Log.e(TAG, "onFailure ");
                progressDialog.dismiss();
                ToastUtils.showToast(ForgetPwdActivity.this,getString(R.string.access_fail),2000);
            }
        });
    }

    public void submitAction(View v){
        final String phoneNum=edit_phone.getText().toString();
        // Checks run in this order: network, phone format, code present, code equal to checkCode,
        // password length, confirmation. The first check that fails shows a toast and stops.
        if (!BCUtil.hasNetwork(this)) {
            ToastUtils.showToast(this,getString(R.string.no_network), 2000);
            return;
        }

        // Stricter than getCodeAction, which only rejects an empty field; this uses
        // BCUtil.isMobileNum on the bare number without its country code.
        if (!BCUtil.isMobileNum(phoneNum)) {
            ToastUtils.showToast(this,getString(R.string.phonenum_is_wrong),2000);
            return;
        }
        String code=edit_code.getText().toString();
        if(code.equals("")){
            ToastUtils.showToast(this,getString(R.string.hint_code),2000);
            return;
        }
        if(!code.equals(checkCode)){
            ToastUtils.showToast(this,getString(R.string.checkcode_not_match),2000);
            return;
        }
        final String pwd=edit_pwd.getText().toString();

        // Passwords need at least 6 characters: "12345" is rejected, "123456" passes.
        if(pwd==null || pwd.length()<6){
            ToastUtils.showToast(this, getString(R.string.pwd_too_short), 2000);
            return;
        }
        if(!pwd.equals(edit_pwd_2.getText().toString())){
            ToastUtils.showToast(this, getString(R.string.acc_pwd_not_same), 2000);
            return;
        }


        // This local dialog is dismissed by its own callbacks; dologin then shows the separate
        // field dialog.
        final MyProgressDialog dialog=new MyProgressDialog(this);
        dialog.show();
        // The account as LoginActivity forms it: "00" + country code + phone outside China.
        final String account = countryNumber.equals("+86") || countryNumber.equals("86") ? phoneNum : countryNumber.replace("+","00")+phoneNum;
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", account);
        httpProgram.add("captcha", code);
        BCUtil.addDefaultProgram(this, httpProgram);

        // The MD5 hash of the new password goes in the URL path, while the body carries the
        // account and the captcha.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/m/"+ MD5Util.md5(pwd));
        Log.e(TAG, " url:" + BCConfig.ServerIP + "a/m/");
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

            @Override
            public void onResponse(String result) {
                dialog.dismiss();
                Log.e(TAG, "response:" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.change_success), 2000);
                        // Logs in with the same account string and the new hash, so the
                        // credentials dologin saves match the password just set.
                        dologin(account, MD5Util.md5(pwd));
                    } else {
                        ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.change_failed), 2000);
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(ForgetPwdActivity.this,getString(R.string.change_failed), 2000);
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                dialog.dismiss();
                ToastUtils.showToast(ForgetPwdActivity.this,getString(R.string.change_failed), 2000);
            }
        });
    }


    /**
     * Chains a/l, then m/l, then a/gavt (the last in loadHeadImange); each step starts only after
     * the one before returns code 1. Every failure path ends in showLoginFail or
     * showLoginFailWithStr, which closes the field dialog.
     */
    private void dologin(final String phoneNum, final String md5PWD) {
        if (dialog == null) {
            // Created once and reused, so stopProgressDialog always closes the dialog that was
            // shown here.
            dialog = new MyProgressDialog(this);
        }
        dialog.show();

        // The first request checks the account and hash and returns a token and the user's profile
        // in "data".
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/l");
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", phoneNum);
        program.add("password", md5PWD);
        BCUtil.addDefaultProgram(this, program);

        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                {
                    Log.e(TAG, "response");

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // Credentials, token and profile are saved as soon as a/l succeeds.
                            // They stay saved even if a later step fails, while saveIsLogined is
                            // only set at the end of loadHeadImange.
                            mySharedPreferences.saveUserPhoneNum(phoneNum);
                            mySharedPreferences.saveUserPwdMD5(md5PWD);
                            final String token = jsonObject.getString("token");
                            mySharedPreferences.saveUserToken(token);
                            JSONObject data = jsonObject.getJSONObject("data");

                            // For a JSON null, getString returns the text "null", which is
                            // replaced by "1991-01-01". The same rule is applied to each member's
                            // "bod" below.
                            final String birthDay = data.getString("bod").equals("null") ? "1991-01-01" : data.getString("bod");
                            mySharedPreferences.saveUserLoginBirthday(birthDay);
                            final String name = data.getString("name");
                            mySharedPreferences.saveUserName(name);
                            final String nickname = data.getString("nickname");
                            mySharedPreferences.saveUserLoginNickName(nickname);
                            final String familyCode = data.getString("family_code");
                            mySharedPreferences.saveFamilyCode(familyCode);
                            final String gender = data.getString("gender");
                            mySharedPreferences.saveUserGender(gender);
                            // getDouble throws JSONException when the field is missing or not
                            // numeric; the outer catch turns that into showLoginFail.
                            final double weight = data.getDouble("weight");
                            mySharedPreferences.saveUserLoginWight(weight);
                            final double height = data.getDouble("height");
                            mySharedPreferences.saveUserLoginHight(height);

                            // The second request sends the token and familyCode and gets back the
                            // family member array in "data".
                            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "m/l");
                            SelletixHttpProgram program = new SelletixHttpProgram();
                            program.add("token", token);
                            program.add("familyCode", familyCode);
                            program.add("account", phoneNum);
                            program.add("password", md5PWD);
                            BCUtil.addDefaultProgram(ForgetPwdActivity.this, program);

                            httpClient.postAsync(program, new SelletixHttpCallBack() {
                                @Override
                                public void onResponse(String result) {
                                    Log.e(TAG, "response:" + result);


                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.getInt("code");
                                        if (code == 1) {
                                            FamilyMember selfMember = new FamilyMember();
                                            // The user is always first in the list with member id
                                            // 0; loadHeadImange relies on that when it sets the
                                            // avatar through get(0).
                                            selfMember.setMemberId(0);
                                            selfMember.setNickName(nickname);
                                            selfMember.setBirthday(birthDay);
                                            selfMember.setFamilyCode(familyCode);
                                            selfMember.setGender(gender);
                                            selfMember.setWeight(weight);
                                            selfMember.setHeight(height);
                                            List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
                                            familyMembers.add(selfMember);

                                            JSONArray array = jsonObject.getJSONArray("data");
                                            // An empty array leaves the list with only the user in
                                            // it.
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    int id = object.getInt("id");
                                                    String birthday = object.getString("bod").equals("null") ? "1991-01-01" : object.getString("bod");
                                                    String occupation = object.getString("occupation");
                                                    // Each member's display name comes from "title";
                                                    // this local shadows the user's nickname captured
                                                    // from the a/l response.
                                                    String nickname = object.getString("title");
                                                    double weight = object.getDouble("weight");
                                                    double height = object.getDouble("height");
                                                    String gender = object.getString("gender");
                                                    String familyCode = object.getString("familyCode");
                                                    String avatar = object.getString("avatar");

                                                    FamilyMember familyMember = new FamilyMember();
                                                    familyMember.setMemberId(id);
                                                    familyMember.setBirthday(birthday);
                                                    familyMember.setNickName(nickname);
                                                    familyMember.setOccupation(occupation);
                                                    familyMember.setWeight(weight);
                                                    familyMember.setHeight(height);
                                                    familyMember.setGender(gender);
                                                    familyMember.setFamilyCode(familyCode);
                                                    familyMember.setHeadImageURL(avatar);
                                                    familyMembers.add(familyMember);

                                                }
                                            }
                                            // The list is only persisted if the avatar request
                                            // also succeeds.
                                            loadHeadImange(phoneNum, md5PWD, token, familyMembers);
                                            application.updateShareLink();
                                        } else if (code == 0) {
                                            showLoginFail();
                                        } else {
                                            showLoginFail();
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, " JSONException " + e.toString());
                                        showLoginFail();
                                    }
                                }

                                @Override
                                public void onFailure(String url, IOException exception) {
                                    showLoginFail();
                                }
                            });

                        } else if (code == 0) {
                            // Code 0 from a/l adds the account/password mismatch text to the login
                            // failure message; other codes show it alone.
                            showLoginFailWithStr(getString(R.string.account_pwd_not_match));
                        } else {
                            showLoginFail();
                        }
                    } catch (JSONException e) {
                        showLoginFail();
                    }
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                showLoginFail();
            }
        });
    }

    /**
     * Fetches the user's avatar URL, then replaces the whole local FamilyMember table with the
     * given list, marks the user logged in and opens MainActivity. On any failure the table and
     * the login flag are left as they were.
     */
    private void loadHeadImange(final String phoneNum, String md5pwd, String token, final List<FamilyMember> familyMembers) {
        Log.e(TAG, " loadHeadImange ");
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/gavt");
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", phoneNum);
        program.add("password", md5pwd);
        program.add("token", token);
        BCUtil.addDefaultProgram(this, program);

        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e(TAG, "loadHeadImange response:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String headURL = jsonObject.getString("data");
                        mySharedPreferences.saveUserLoginHeadURL(headURL);
                        familyMembers.get(0).setHeadImageURL(headURL);

                        // Delete and re-insert run in one transaction. If a save throws before
                        // setTransactionSuccessful, endTransaction in finally rolls everything
                        // back, so the old rows survive.
                        ActiveAndroid.beginTransaction();
                        try {
                            new Delete().from(FamilyMember.class).execute();
                            for (FamilyMember familyMember : familyMembers) {
                                familyMember.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        stopProgressDialog();
                        mySharedPreferences.saveIsLogined(true);
                        // The count includes the user; for example, the user plus two members from
                        // m/l gives 3.
                        mySharedPreferences.saveFamilyMemberCount(familyMembers.size());
                        startActivity(new Intent(ForgetPwdActivity.this, MainActivity.class));
                        // finish takes this screen out of the back stack, so Back from
                        // MainActivity does not return to the reset form.
                        finish();
                    } else {
                        showLoginFail();
                    }
                } catch (JSONException e) {
                    showLoginFail();
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                showLoginFail();
            }
        });
    }

    /**
     * Adds the given reason after the generic login-failure text, separated by a space.
     */
    private void showLoginFailWithStr(String str) {
        stopProgressDialog();
        ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.login_fail) + " " + str, 2000);
    }

    private void showLoginFail() {
        stopProgressDialog();
        ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.login_fail), 2000);
    }

    /**
     * Closes only the field dialog used by the login chain; the local dialogs in getCodeAction and
     * submitAction are closed by their own callbacks.
     */
    private void stopProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Created while the activity is being constructed, on the main thread, so the countdown runs
     * on the UI thread and may change the button directly.
     */
    Handler handler = new Handler();

    /**
     * Seconds left in the countdown. It goes back to 60 after each run, so the next code request
     * starts a full count.
     */
    int num = 60;
    // Counts down on the code button once a second, then re-enables it
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the button shows 60s, 59s … 0s, one label per second (61 ticks). After 0s,
            // num is -1, so the next tick resets the counter and restores the button instead of
            // posting again.
            if(num >= 0) {
                btn_get_code.setText(num + "s");
                num--;
                handler.postDelayed(this, 1000);
            }else{
                num = 60;
                btn_get_code.setEnabled(true);
                btn_get_code.setText(getString(R.string.get_verification_code));
            }
        }
    };

}

/*
 * Registers an account from the phone, captcha and password fields and then signs the new user in.
 * The country picker's result sets countryNumber, which account() uses for both the captcha
 * request and the sign-up, so both address the same account. Sign-up is a chain of three
 * asynchronous requests, each started only when the previous reply has code 1; the one shared
 * dialog stays open through the chain and is closed either by the final success or by showFail. A
 * successful captcha request starts the button countdown, which onDestroy cancels.
 */
package com.renrito.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.country.CountryActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MD5Util;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyProgressDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New account: phone (with country), captcha, password. a/r creates the account, then it signs in
 * as LoginActivity does (a/l, a/gavt) and opens FillAccountActivity, the first-time profile form.
 */
public class RegisterActivity extends CCBaseActivity {

    MySharedPreferences mySharedPreferences;
    EditText edit_phone, edit_code, edit_pwd;
    Button btn_get_code;
    TextView gj_dq_tv;
    MyProgressDialog dialog;
    /**
     * Country calling code; the picker may return it with or without a leading "+", and isChina
     * and account() accept both forms.
     */
    private String countryNumber = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        gj_dq_tv = (TextView) findViewById(R.id.gj_dq_tv);
        findViewById(R.id.layout_gjdu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks for the picker's answer.
                startActivityForResult(new Intent(RegisterActivity.this, CountryActivity.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker gives no RESULT_OK, so the previous country and its label
        // stay.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            countryNumber = data.getStringExtra("countryNumber");
            gj_dq_tv.setText(data.getStringExtra("countryName") + "  " + countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so it does not keep rescheduling itself and touching the
        // button after the screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private boolean isChina() {
        return countryNumber.equals("86") || countryNumber.equals("+86");
    }

    // The account as LoginActivity forms it: the phone for China, else "00" + country code + phone.
    private String account() {
        String phone = edit_phone.getText().toString();
        // E.g. country "+44" and phone "7700" give "00447700", while "86" or "+86" give just
        // "7700".
        return isChina() ? phone : countryNumber.replace("+", "00") + phone;
    }

    public void getCodeAction(View v) {
        // Only an empty field is rejected here; no format check is made.
        if (edit_phone.getText().toString().equals("")) {
            ToastUtils.showToast(this, getString(R.string.phonenum_is_wrong), 2000);
            return;
        }
        if (!BCUtil.hasNetwork(this)) {
            ToastUtils.showToast(this, getString(R.string.no_network), 2000);
            return;
        }
        final String account = account();
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", account);
        // lan is "zh" only for China's code and "en" for every other country.
        program.add("lan", isChina() ? "zh" : "en");
        BCUtil.addDefaultProgram(this, program);
        new SelletixHttpClient(BCConfig.ServerIP + "a/mp/captcha").postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                try {
                    // Only code 1 starts the countdown; any other code or an unparseable reply
                    // shows a toast and leaves the button usable for another try.
                    if (new JSONObject(result).getInt("code") == 1) {
                        ToastUtils.showToast(RegisterActivity.this, String.format(getString(R.string.checkcode_sent), account), 2000);
                        // Disabled first so no second request can start while the countdown runs;
                        // the first run shows "60s" at once.
                        btn_get_code.setEnabled(false);
                        handler.post(runnable);
                    } else {
                        ToastUtils.showToast(RegisterActivity.this, getString(R.string.checkcode_sent_failed), 2000);
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(RegisterActivity.this, getString(R.string.access_fail), 2000);
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                progressDialog.dismiss();
                ToastUtils.showToast(RegisterActivity.this, getString(R.string.access_fail), 2000);
            }
        });
    }

    public void submitAction(View v) {
        final String code = edit_code.getText().toString();
        String pwd = edit_pwd.getText().toString();
        if (edit_phone.getText().toString().equals("")) {
            ToastUtils.showToast(this, getString(R.string.phonenum_is_wrong), 2000);
            return;
        }
        if (code.equals("")) {
            ToastUtils.showToast(this, getString(R.string.hint_code), 2000);
            return;
        }
        // Passwords need at least six characters; only their MD5 hash is sent and stored.
        if (pwd.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.pwd_too_short), 2000);
            return;
        }
        if (!BCUtil.hasNetwork(this)) {
            ToastUtils.showToast(this, getString(R.string.no_network), 2000);
            return;
        }
        final String account = account();
        // The hash is computed once and kept, so the same value goes to a/r, to a/l and into the
        // preferences.
        final String md5PWD = MD5Util.md5(pwd);
        // One dialog is reused across taps and stays open through all three requests, until
        // loadHeadImage opens the profile form or showFail closes it.
        if (dialog == null)
            dialog = new MyProgressDialog(this);
        dialog.show();
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", account);
        program.add("password", md5PWD);
        program.add("code", code);
        BCUtil.addDefaultProgram(this, program);
        new SelletixHttpClient(BCConfig.ServerIP + "a/r").postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        dologin(account, md5PWD);
                    } else {
                        // optString gives an empty string when the reply has no message, so the
                        // toast then ends with a bare space.
                        showFail(getString(R.string.acc_register_failed) + " " + jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    showFail(getString(R.string.acc_register_failed));
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                showFail(getString(R.string.access_fail));
            }
        });
    }

    // a/l as in LoginActivity.dologin: keeps the account, password, token and profile.
    private void dologin(final String account, final String md5PWD) {
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", account);
        program.add("password", md5PWD);
        BCUtil.addDefaultProgram(this, program);
        new SelletixHttpClient(BCConfig.ServerIP + "a/l").postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 stops here, before anything is saved.
                    if (jsonObject.getInt("code") != 1) {
                        showFail(getString(R.string.login_fail));
                        return;
                    }
                    String token = jsonObject.getString("token");
                    JSONObject data = jsonObject.getJSONObject("data");
                    String birthDay = data.getString("bod");
                    // These values are written before a/gavt runs, so they stay saved even if that
                    // last request fails.
                    mySharedPreferences.saveUserPhoneNum(account);
                    mySharedPreferences.saveUserPwdMD5(md5PWD);
                    mySharedPreferences.saveUserToken(token);
                    // A JSON null bod reads through getString as the text "null" and is replaced
                    // by the fixed default birthday.
                    mySharedPreferences.saveUserLoginBirthday(birthDay.equals("null") ? "1991-01-01" : birthDay);
                    mySharedPreferences.saveUserName(data.getString("name"));
                    mySharedPreferences.saveUserLoginNickName(data.getString("nickname"));
                    mySharedPreferences.saveFamilyCode(data.getString("family_code"));
                    mySharedPreferences.saveUserGender(data.getString("gender"));
                    // getDouble throws when weight or height is missing or not numeric; the catch
                    // then reports a login failure although a/r has already created the account.
                    mySharedPreferences.saveUserLoginWight(data.getDouble("weight"));
                    mySharedPreferences.saveUserLoginHight(data.getDouble("height"));
                    // Only a fully read profile reaches this step; the new token is passed on
                    // because a/gavt sends it alongside the account and hash.
                    loadHeadImage(account, md5PWD, token);
                } catch (JSONException e) {
                    showFail(getString(R.string.login_fail));
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                showFail(getString(R.string.login_fail));
            }
        });
    }

    // a/gavt as in LoginActivity.loadHeadImange; FillAccountActivity makes the owner row itself.
    private void loadHeadImage(String account, String md5PWD, String token) {
        SelletixHttpProgram program = new SelletixHttpProgram();
        program.add("account", account);
        program.add("password", md5PWD);
        program.add("token", token);
        BCUtil.addDefaultProgram(this, program);
        new SelletixHttpClient(BCConfig.ServerIP + "a/gavt").postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        mySharedPreferences.saveUserLoginHeadURL(jsonObject.getString("data"));
                        // Closed here, just before leaving, because no showFail follows a success;
                        // finish removes the sign-up screen from the back stack.
                        dialog.dismiss();
                        startActivity(new Intent(RegisterActivity.this, FillAccountActivity.class));
                        finish();
                    } else {
                        showFail(getString(R.string.login_fail));
                    }
                } catch (JSONException e) {
                    showFail(getString(R.string.login_fail));
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                showFail(getString(R.string.login_fail));
            }
        });
    }

    private void showFail(String str) {
        // The null and showing checks let this run whatever state the dialog is in.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        ToastUtils.showToast(this, str, 2000);
    }

    Handler handler = new Handler();
    /**
     * Seconds left on the button; shared by every run of the countdown and reset to 60 when it
     * ends.
     */
    int num = 60;
    // Counts down on the code button once a second, then re-enables it.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: it shows "60s" down to "0s", 61 ticks one second apart, then num is -1, so
            // the next tick resets it and re-enables the button.
            if (num >= 0) {
                btn_get_code.setText(num + "s");
                num--;
                handler.postDelayed(this, 1000);
            } else {
                num = 60;
                btn_get_code.setEnabled(true);
                btn_get_code.setText(getString(R.string.get_verification_code));
            }
        }
    };
}

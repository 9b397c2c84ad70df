/*
 * Runs the login screen: it checks the phone, password and agreement box, then either stores the
 * credentials locally for offline use or makes three chained asynchronous POSTs, each started from
 * the previous one's success callback. The chain is sign-in, then the family member list, then the
 * user's avatar URL. The selected countryNumber is shared by every request and decides how the
 * account string is built. Every failed step dismisses the shared progress dialog and shows a
 * toast. On full success the local FamilyMember table is replaced, the login flag and member count
 * are saved, and MainActivity replaces this screen.
 */
package com.renrito.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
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

public class LoginActivity extends CCBaseActivity {
	 /**
	  * Log tag used by every Log.e call below.
	  */
	 String TAG="LoginActivity";
	 private Activity activity;
	 MySharedPreferences mySharedPreferences;
	EditText edit_phone,edit_pwd;
	TextView fwxytext,ysxytext;
	CheckBox checkbox;
	/**
	 * Created lazily on the first loginAction and reused for later attempts, so it may still be
	 * null when stopProgressDialog runs.
	 */
	MyProgressDialog dialog;
	CCApplication application;
	BroadcastReceiver broadcastReceiver;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		activity = this;
		application = (CCApplication) getApplication();
		mySharedPreferences = MySharedPreferences.getInstance(this);
		setUpViews();
		setListener();
		requestPermission();

	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	private void setListener(){
		// Opens the country picker with request code 1; the chosen country comes back through
		// onActivityResult.
		gjdu_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this, CountryActivity.class);
				startActivityForResult(intent, 1);
			}
			
		});
	}
	/**
	 * Only request code 1 with RESULT_OK changes the country, so a cancelled pick keeps the
	 * previous value, at first China/86. The code reads the extras without a null check.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK){
				Bundle bundle=data.getExtras();
				countryName=bundle.getString("countryName");
				countryNumber=bundle.getString("countryNumber");
				System.out.println("您选择的是"+countryName+"号码"+countryNumber);
				gj_dq_tv.setText(countryName+"  "+countryNumber);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private RelativeLayout gjdu_rl;
	private TextView gj_dq_tv;//选择国家
	private ImageView image_iv;//logo
	/**
	 * Defaults used until a country is picked.
	 */
	private String countryName="中国";
	/**
	 * Builds the account prefix: "86" or "+86" is sent without a prefix, and any other value has
	 * "+" turned into "00" and is put before the phone. For example, "+44" with "12345" gives
	 * "004412345", while "44" without a plus gives "4412345".
	 */
	private String countryNumber="86";
	private void setUpViews() {
		fwxytext=(TextView)findViewById(R.id.fwxytext);
		ysxytext=(TextView)findViewById(R.id.ysxytext);
		// Paint.setFlags replaces the whole flag set, so the underline flag is the only one left
		// on these text views.
		fwxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ysxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The title and page URL depend on isChinese(); the English pages are the same paths with
		// lan=en added.
		fwxytext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,UserAgreementActivity.class);
				if (isChinese()) {
					intent.putExtra("titletext", "服务协议");
					intent.putExtra("url","https://app.example:8443/api/home/eval/private");
				}else{
					intent.putExtra("titletext", "service agreement");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/private?lan=en");
				}
				startActivity(intent);
				
			}
		});
		ysxytext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(LoginActivity.this,UserAgreementActivity.class);
				if (isChinese()) {
					intent.putExtra("titletext", "隐私政策");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/sla");
				}else{
					intent.putExtra("titletext", "privacy policy");
					intent.putExtra("url", "https://app.example:8443/api/home/eval/sla?lan=en");
				}
				startActivity(intent);

			}
		});
		gjdu_rl=(RelativeLayout)findViewById(R.id.layout_gjdu);
		gj_dq_tv=(TextView)findViewById(R.id.gj_dq_tv);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		// Prefills the last saved number. After a non-86 login the stored value already has its 00
		// prefix, so the field shows that prefix too.
		edit_phone.setText(mySharedPreferences.getUserPhoneNum());
		image_iv=(ImageView) findViewById(R.id.image_logo);
		// Picks the logo drawable for the language, using the same isChinese() check as the
		// agreement links.
		if(isChinese()){
			image_iv.setImageResource(R.drawable.logo_new);
		}else{
			image_iv.setImageResource(R.drawable.logo_eng);
		}

		checkbox=(CheckBox)findViewById(R.id.checkbox);
	}

	/**
	 * Called from the layout's click handler. The raw phone text is passed on because dologin adds
	 * the country prefix itself, and the password is MD5-hashed before it leaves the device.
	 */
	public void loginAction(View v) {

		if (checkInfo()) {
			if (dialog == null)
				dialog = new MyProgressDialog(this);
			dialog.show();
			dologin(edit_phone.getText().toString(), MD5Util.md5(edit_pwd.getText()
					.toString()));
		}
	}
	/**
	 * Offline login: it stores the prefixed phone, the MD5 password and the status "Nonetlogin"
	 * with no server call. It then opens MainActivity and finishes, so Back does not return here.
	 */
	public void loginNonetAction(View v) {

		if (checkInfo()) {
			if(countryNumber.equals("86")||countryNumber.equals("+86")){
				mySharedPreferences.saveUserPhoneNum(edit_phone.getText()
						.toString());
			}else{
				String temp1=countryNumber.replace("+","00");
				mySharedPreferences.saveUserPhoneNum(temp1+edit_phone.getText()
						.toString());
			}

			mySharedPreferences.saveUserPwdMD5(MD5Util.md5(edit_pwd.getText()
					.toString()));
			mySharedPreferences.saveLoginstatus("Nonetlogin");
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}
	/**
	 * Dismisses the dialog before the toast so the spinner does not stay over a failed login.
	 */
	private void showLoginFailWithStr(String str) {
		stopProgressDialog();
		ToastUtils.showToast(this, getString(R.string.login_fail)+" "+str, 2000);
	}
	private void showLoginFail() {
		stopProgressDialog();
		ToastUtils.showToast(this, getString(R.string.login_fail), 2000);
	}

	/**
	 * The null check covers failures reported before loginAction ever created the dialog.
	 */
	private void stopProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void forgetPwdAction(View v) {
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	public void registerAction(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/**
	 * Checks phone, then password, then the agreement box. Only the first failing check shows a
	 * toast, and the method returns true only when all three pass.
	 */
	private boolean checkInfo() {
		boolean canLogin = false;
		if (TextUtils.isEmpty(edit_phone.getText().toString())) {
			ToastUtils.showToast(this, getString(R.string.phonenum_is_wrong),
					2000);
		} else if (TextUtils.isEmpty(edit_pwd.getText().toString())) {
			ToastUtils.showToast(this, getString(R.string.pwd_is_empty), 2000);
		} else if (!checkbox.isChecked()) {//是否同意协议
			ToastUtils.showToast(this, getString(R.string.please_read_useragreement), 2000);
		} else {
			canLogin = true;
		}

		return canLogin;
	}

	/**
	 * First request in the chain. phoneNum and md5PWD are final because the nested callbacks and
	 * loadHeadImange reuse them.
	 */
	private void dologin(final String phoneNum, final String md5PWD) {
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/l");
		SelletixHttpProgram program = new SelletixHttpProgram();
		if(countryNumber.equals("86")||countryNumber.equals("+86")){
			program.add("account", phoneNum);
		}else{
			String temp1=countryNumber.replace("+","00");
			program.add("account", temp1+phoneNum);
		}
		program.add("password", md5PWD);

		BCUtil.addDefaultProgram(this, program);
		Log.e(TAG,"response-program1:"+phoneNum.toString());
		Log.e(TAG,"response-program2:***");
		httpClient.postAsync(program, new SelletixHttpCallBack() {

			@Override
			public void onFailure(String arg0, IOException arg1) {
				showLoginFail();
			}

			@Override
			public void onResponse(String response) {
				Log.e(TAG,"response-Login-account");
				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					// Code 1 means success, code 0 shows the account/password mismatch message,
					// and any other code or a JSON error shows the generic failure.
					if(code==1){
						Log.e(TAG,"response-Login-account-countryNumber:"+countryNumber);
					if(countryNumber.equals("86")||countryNumber.equals("+86")){
						// The phone, password hash and token are saved before the profile fields
						// are parsed. If a later getDouble or getString throws, the catch reports
						// failure but these values stay stored.
						mySharedPreferences.saveUserPhoneNum(phoneNum);
					}else{
						String temp1=countryNumber.replace("+","00");
						mySharedPreferences.saveUserPhoneNum(temp1+phoneNum);
					}
					mySharedPreferences.saveUserPwdMD5(md5PWD);
					final String token=jsonObject.getString("token");
					mySharedPreferences.saveUserToken(token);
					JSONObject data=jsonObject.getJSONObject("data");

					 // org.json's getString returns the text "null" for a JSON null, so that text
					 // is swapped for the fixed default date.
					 final String birthDay=data.getString("bod"); mySharedPreferences.saveUserLoginBirthday(birthDay.equals("null")?"1991-01-01":birthDay);
					 final String name=data.getString("name");
					 mySharedPreferences.saveUserName(name);
					 final String nickname=data.getString("nickname");
					 mySharedPreferences.saveUserLoginNickName(nickname);
					 final String familyCode= data.getString("family_code");
					 mySharedPreferences.saveFamilyCode(familyCode);
					 final String gender=data.getString("gender");
					 mySharedPreferences.saveUserGender(gender);
					 // getDouble throws JSONException when weight is missing or not numeric, which
					 // sends control to the outer catch.
					 final double weight= data.getDouble("weight");
					 mySharedPreferences.saveUserLoginWight(weight);
					 final double height= data.getDouble("height");
					mySharedPreferences.saveUserLoginHight(height);

					//加载成员列表
						SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "m/l");
						SelletixHttpProgram program = new SelletixHttpProgram();
						program.add("token", token);
						program.add("familyCode", familyCode);
					if(countryNumber.equals("86")||countryNumber.equals("+86")){
						program.add("account", phoneNum);
					}else{
						String temp1=countryNumber.replace("+","00");
						program.add("account", temp1+phoneNum);
					}

					program.add("password", md5PWD);
						BCUtil.addDefaultProgram(LoginActivity.this, program);
						httpClient.postAsync(program, new SelletixHttpCallBack() {
							@Override
							public void onFailure(String arg0, IOException arg1) {
								showLoginFail();
							}

							@Override
							public void onResponse(String response) {
								Log.e(TAG,"response-Login-Member:"+response);

								try {
									JSONObject jsonObject=new JSONObject(response);
									int code=jsonObject.getInt("code");
									if(code==1){
										// Entry 0 is the logged-in user, built from the login
										// profile with memberId 0. Server members are appended
										// after it, and loadHeadImange relies on that position.
										FamilyMember familyMember = new FamilyMember();
										familyMember.setMemberId(0);
										familyMember.setNickName(nickname);
										familyMember.setBirthday(birthDay.equals("null")?"1991-01-01":birthDay);
										familyMember.setFamilyCode(familyCode);
										familyMember.setGender(gender);
										familyMember.setWeight(weight);
										familyMember.setHeight(height);
										final List<FamilyMember> familyMembers=new ArrayList<FamilyMember>();
										familyMembers.add(familyMember);
										JSONArray array=jsonObject.getJSONArray("data");
										// An empty array leaves only the user entry, which still
										// goes on to the avatar step.
										if(array.length()>0){
											for(int i=0;i<array.length();i++){
												JSONObject object=array.getJSONObject(i);
												int id=object.getInt("id");
												String bodString=object.getString("bod");
												String occupation=object.getString("occupation");
												String title=object.getString("title");
												double bWeight=object.getDouble("weight");
												double bHeight=object.getDouble("height");
												String bGender=object.getString("gender");
												String sFamilyCode=object.getString("familyCode");
												String avatar=object.getString("avatar");
												String sCode=object.getString("code");
												FamilyMember familyMember1=new FamilyMember();
												familyMember1.setMemberId(id);
												// Same "null" date fallback as for the user. The
												// member's title is stored as its nickname on the
												// next lines.
												familyMember1.setBirthday((bodString==null||bodString.equals("null"))?"1991-01-01":bodString);
												familyMember1.setNickName(title);
												familyMember1.setOccupation(occupation);
												familyMember1.setWeight(bWeight);
												familyMember1.setHeight(bHeight);
												familyMember1.setGender(bGender);
												familyMember1.setFamilyCode(sFamilyCode);
												familyMember1.setHeadImageURL(avatar);
												familyMember1.setCode(sCode);
												familyMembers.add(familyMember1);
											}
										}
										// Starts the third request and returns at once, so
										// updateShareLink runs without waiting for the avatar or
										// the database write.
										loadHeadImange(phoneNum,md5PWD,token,familyMembers);

										application.updateShareLink();

									}else if(code==0){
										showLoginFail();
									}else{
										showLoginFail();
									}

								} catch (JSONException e) {
									Log.e(TAG," JSONException "+e.toString());
									showLoginFail();
								}
							}
						});



					}else if(code==0){
						showLoginFailWithStr(getString(R.string.account_pwd_not_match));
					}else{
						showLoginFail();
					}
				} catch (JSONException e) {
					showLoginFail();
				}
			}
		});

	}
	/**
	 * Final request: it fetches the user's avatar URL with the same account, password and token.
	 * Only its success path saves to the database and leaves the screen.
	 */
	private void loadHeadImange(final String phoneNum, final String md5pwd, final String token,final List<FamilyMember>familyMembers){
		Log.e(TAG," loadHeadImange ");
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "a/gavt");
		SelletixHttpProgram program = new SelletixHttpProgram();
		if(countryNumber.equals("86")||countryNumber.equals("+86")){
			program.add("account", phoneNum);
		}else{
			String temp1=countryNumber.replace("+","00");
			program.add("account", temp1+phoneNum);
		}

		program.add("password", md5pwd);
		program.add("token", token);
		BCUtil.addDefaultProgram(this, program);
		httpClient.postAsync(program, new SelletixHttpCallBack() {
			@Override
			public void onFailure(String arg0, IOException arg1) {
				showLoginFail();
			}
			@Override
			public void onResponse(String response) {
				Log.e(TAG,"loadHeadImange response:"+response);

				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");
					if(code==1){

						final String imageUrl=jsonObject.getString("data");
						mySharedPreferences.saveUserLoginHeadURL(imageUrl);
						// Index 0 is the logged-in user added first in the member callback.
						familyMembers.get(0).setHeadImageURL(imageUrl);

						// The delete and the saves share one transaction, and endTransaction runs
						// in finally. If a save throws, setTransactionSuccessful is skipped and
						// the old member rows are not replaced by a partial list.
						ActiveAndroid.beginTransaction();
						try {
							new Delete().from(FamilyMember.class).execute();
							for (FamilyMember familyMember : familyMembers) {
								familyMember.save();
							}
							ActiveAndroid.setTransactionSuccessful();
						}
						finally {
							ActiveAndroid.endTransaction();
						}

						stopProgressDialog();
						mySharedPreferences.saveIsLogined(true);
						// The count includes the user entry, so n server members are saved as n +
						// 1.
						mySharedPreferences.saveFamilyMemberCount(familyMembers.size());
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class));
						// Finishes so that Back from MainActivity does not return to the login
						// form.
						finish();

					}else{
						showLoginFail();
					}
				} catch (JSONException e) {
					showLoginFail();
				}
			}
		});
	}


	//权限申请
	public void requestPermission() {
		// Asks for storage, audio, location and camera at startup. Both callbacks only log, so
		// login works the same whether or not the permissions are granted.
		XXPermissions.with(this)
				.permission(Permission.Group.STORAGE)
				.permission(Permission.RECORD_AUDIO)
				.permission(Permission.Group.LOCATION)
				.permission(Permission.CAMERA)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean isAll) {
						if(isAll){
							Log.e(TAG, String.format("Permission-request-test11:start1-hasPermission "+isAll, ""));
						}else{
							Log.e(TAG, String.format("Permission-request-test11:start2-hasPermission "+isAll, ""));
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean quick) {

						if(quick){
							Log.e(TAG, "Permission-request-test11:start1-noPermission ");
						}else{
							Log.e(TAG, "Permission-request-test11:start2-noPermission ");
						}
					}
				});
	}

}

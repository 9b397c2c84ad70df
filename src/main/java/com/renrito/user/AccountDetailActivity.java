/*
 * Shows and edits the logged-in user's profile (nickname, gender, birthday, height, weight and
 * avatar), with every value first read from MySharedPreferences. Edits arrive through the nickname
 * watcher, the gender radio group and three picker popups, which call back into onSelectedDate,
 * onSelectedHeight and onSelectedWeight. Any value that differs from the one it replaces reveals
 * the hidden save button. Saving posts all fields as one JSON string and, on code 1, writes them
 * back to preferences and to the FamilyMember row whose memberId is 0. The avatar goes from camera
 * or gallery through the crop activity into tempFile, then a multipart upload, which mirrors the
 * new URL the same way.
 */
package com.renrito.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpFileProgram;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.selletix.comyouhttp.SelletixHttpUploadCallBack;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.my.ChangePwdActivity;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.ActionSheet;
import com.renrito.views.MyDialog;
import com.renrito.views.MyProgressDialog;
import com.renrito.views.SelectHeightPopupWindow;
import com.renrito.views.SelectTimerPopupWindow;
import com.renrito.views.SelectWeightPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces so the action sheet and each popup report back to this same
 * instance.
 */
public class AccountDetailActivity extends CCBaseActivity implements ActionSheet.ActionSheetListener, SelectHeightPopupWindow.HeightSelectListener, SelectWeightPopupWindow.WeightSelectListener, SelectTimerPopupWindow.TimeSelectListener{
	private final String TAG = "AccountDetailActivity";
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart,
	 * so the three values must stay distinct.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Computed once when the class loads, from the external storage root; both temporary image
	 * files live in this folder.
	 */
	public static String PHOTO_FILE_PATH = BCUtil.getPath(Environment.getExternalStorageDirectory() + "/TingYinBao/");
	/**
	 * Output of the crop step and the file that gets uploaded as the avatar.
	 */
	private File tempFile;
	/**
	 * Raw camera capture, which is later fed to the crop step.
	 */
	private File tempFile2;
	MySharedPreferences mySharedPreferences;
	RadioGroup radiogroup;
	Button btn_save;
	/**
	 * Starting values only; init overwrites height and weight from preferences before any view
	 * shows them.
	 */
	int height = 175;
	int weight = 66;
	int birthYear;
	int birthMonth;
	int birthDay;
	/**
	 * Nickname as stored when the screen opened; the text watcher compares against it to decide
	 * whether to show save.
	 */
	String oldNickName;
	/**
	 * Holds either the Chinese or the English label, so comparisons below accept both forms.
	 */
	String gender;

	ImageView image_head;
	
	EditText tv_nickname;
	TextView tv_birth;
	TextView tv_height;
	TextView tv_weight;
	
	SelectHeightPopupWindow selectHeightPopupWindow;
	SelectWeightPopupWindow selectWeightPopupWindow;
	SelectTimerPopupWindow selectTimerPopupWindow;
	
	/**
	 * Set to true by any edit whose value differs from the one it replaces.
	 */
	boolean changed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		mySharedPreferences = MySharedPreferences.getInstance(this);
		oldNickName = mySharedPreferences.getUserLoginNickName();
		init();
		setUpViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Focuses the nickname field and places the cursor after its last character.
		tv_nickname.requestFocus();
		tv_nickname.setSelection(tv_nickname.getText().length());
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private void init() {
		// Expects a stored birthday of at least three dash-separated integers; a missing or
		// non-numeric part throws here.
		String[] strs = mySharedPreferences.getUserLoginBirthday().split("-");
		birthYear = Integer.valueOf(strs[0]);
		birthMonth = Integer.valueOf(strs[1]);
		birthDay = Integer.valueOf(strs[2]);
		// Stored values are narrowed to int for the pickers and labels.
		weight = (int) mySharedPreferences.getUserLoginWight();
		height = (int) mySharedPreferences.getUserLoginHight();
		gender = mySharedPreferences.getUserGender();
	}
	private void setUpViews() {
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setVisibility(View.GONE);
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		// Only a male label checks the man button; any other value, including an empty string,
		// checks the woman button.
		if(gender.equals("男")||gender.equals("Male")){
			RadioButton radio_man = (RadioButton)findViewById(R.id.radio_man);
			radio_man.setChecked(true);
		}else{
			RadioButton radio_women = (RadioButton)findViewById(R.id.radio_women);
			radio_women.setChecked(true);
		}
		// The listener is attached after the initial setChecked above, so filling the form does
		// not count as a change.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId==R.id.radio_man){
					// Compares against the previous value before overwriting it, so checking the
					// same gender again does not mark a change.
					if(!gender.equals("男")&&!gender.equals("Male")){
						changed = true;
						btn_save.setVisibility(View.VISIBLE);
					}
					// The new value is written in the current locale's language, so the label
					// later sent to the server depends on the device language.
					gender=isZh()?"男":"Male";
				}else{
					if(!gender.equals("女")&&!gender.equals("Female")){
						changed = true;
						btn_save.setVisibility(View.VISIBLE);
					}
					gender=isZh()?"女":"Female";
				}
				// Passes the unsaved choice so the default avatar reflects it right away.
				updateHeadImage(gender);
				BCUtil.hideInput(AccountDetailActivity.this,tv_nickname);
			}
		});
		tv_nickname = (EditText) findViewById(R.id.tv_nickname);
		InputFilter[] filters = { BCConfig.inputFilter };
        tv_nickname.setFilters(filters);
		// The text is set before the watcher is added, so filling in the stored nickname does not
		// reveal the save button.
		tv_nickname.setText(mySharedPreferences.getUserLoginNickName());
		tv_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only ever shows the button; typing back to the original nickname does not hide
				// it again.
				if(!tv_nickname.getText().toString().equals(oldNickName)){
					changed = true;
					btn_save.setVisibility(View.VISIBLE);
				}
				
			}
		});
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		// Pads year to four digits and month and day to two, keeping the dash layout that init
		// splits and that is later saved and sent as bod.
		tv_birth.setText(String.format("%04d-%02d-%02d", birthYear,birthMonth,birthDay));
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_height.setText(""+height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_weight.setText(""+weight);
		image_head = (ImageView) findViewById(R.id.image_head);
		
		// Removes image files left from an earlier visit before creating the two file handles.
		BCUtil.deleteFile(PHOTO_FILE_PATH+"/one.jpg");
		BCUtil.deleteFile(PHOTO_FILE_PATH+"/two.jpg");
		tempFile = BCUtil.getFile(PHOTO_FILE_PATH+"/one.jpg");
		tempFile2 = BCUtil.getFile(PHOTO_FILE_PATH+"/two.jpg");
		updateHeadImage();
	}
	/**
	 * Reads gender from preferences, so it reflects the saved profile; age is the difference of
	 * calendar years only, so month and day are ignored.
	 */
	private void updateHeadImage() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] strs = sDateFormat.format(System.currentTimeMillis()).split("-");
		int currentYear = Integer.valueOf(strs[0]);
		int birthYear = Integer.valueOf(mySharedPreferences.getUserLoginBirthday().split("-")[0]);
		int age = currentYear - birthYear;
		String gender = mySharedPreferences.getUserGender();

		// For a current year N and a birth year N-23, age is 23, which is above 22 and picks the
		// adult default (dad or mum); exactly 22 picks the child default (son or daughter). The
		// same drawable serves as placeholder while loading and as fallback on error.
		if(age>22){
			if(gender.equals("男")||gender.equals("Male")){
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_dad)
				.error(R.drawable.icon_default_head_dad)
				.into(image_head);
			}else{
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_mum)
				.error(R.drawable.icon_default_head_mum)
				.into(image_head);
			}
		}else{
			if(gender.equals("男")||gender.equals("Male")){
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_son)
				.error(R.drawable.icon_default_head_son)
				.into(image_head);
			}else{
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_dau)
				.error(R.drawable.icon_default_head_dau)
				.into(image_head);
			}
		}
	}
	/**
	 * Same choice as the no-argument version, but with the gender given by the caller; the birth
	 * year still comes from preferences, not from a date picked but not yet saved.
	 */
	private void updateHeadImage(String gender) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String[] strs = sDateFormat.format(System.currentTimeMillis()).split("-");
		int currentYear = Integer.valueOf(strs[0]);
		int birthYear = Integer.valueOf(mySharedPreferences.getUserLoginBirthday().split("-")[0]);
		int age = currentYear - birthYear;
		if(age>22){
			if(gender.equals("男")||gender.equals("Male")){
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_dad)
				.error(R.drawable.icon_default_head_dad)
				.into(image_head);
			}else{
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_mum)
				.error(R.drawable.icon_default_head_mum)
				.into(image_head);
			}
		}else{
			if(gender.equals("男")||gender.equals("Male")){
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_son)
				.error(R.drawable.icon_default_head_son)
				.into(image_head);
			}else{
				Glide.with(this)
				.load(mySharedPreferences.getUserLoginHeadURL())
				.dontAnimate()
				.transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.icon_default_head_dau)
				.error(R.drawable.icon_default_head_dau)
				.into(image_head);
			}
		}
		
	}
	/**
	 * Bound from the layout; posts the current field values.
	 */
	public void saveAction(View v){
		updateAccountInfo();
	}
	public void headImageAction(View v){
		showActionSheet();
	}
	public void heightAction(View v){
		BCUtil.hideInput(this,tv_nickname);
		// A new popup is built on each tap, seeded with the current height so it opens on that
		// value.
		selectHeightPopupWindow = new SelectHeightPopupWindow(this,height,this);
		selectHeightPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
	}
	public void weightAction(View v){
		BCUtil.hideInput(this,tv_nickname);
		selectWeightPopupWindow = new SelectWeightPopupWindow(this,weight,this);
		selectWeightPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
	}
	public void birthdayAction(View v){
		BCUtil.hideInput(this,tv_nickname);
		// The popup is given a zero-based month (birthMonth-1), while onSelectedDate stores the
		// month it receives unchanged, treating it as one-based.
		selectTimerPopupWindow = new SelectTimerPopupWindow(this, birthYear, birthMonth-1, birthDay, this);
		selectTimerPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onSelectedDate(int year, int month, int day) {
		// Compares all three parts before overwriting, so choosing the same date again leaves the
		// save button as it is.
		if(birthYear !=year || birthMonth != month || birthDay!=day){
			changed = true;
			btn_save.setVisibility(View.VISIBLE);
		}
		
		birthYear = year;
		birthMonth = month;
		birthDay = day;
		tv_birth.setText(String.format("%04d-%02d-%02d", birthYear, birthMonth, birthDay));
		
	}
	@Override
	public void onSelectedHeight(int height) {
		// The button is shown only when the chosen height differs, but the label is refreshed
		// either way.
		if(this.height != height){
			changed = true;
			btn_save.setVisibility(View.VISIBLE);
		}
		this.height = height;
		tv_height.setText(""+height);
	}
	@Override
	public void onSelectedWeight(int weight) {
		if(this.weight != weight){
			changed = true;
			btn_save.setVisibility(View.VISIBLE);
		}
		this.weight = weight;
		tv_weight.setText(""+weight);
	}
	public void showActionSheet() {
		// The theme is set before the builder runs so that the sheet picks up the
		// ActionSheetStyleIOS7 style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.take_photo), getString(R.string.from_album))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index follows the order given to setOtherButtonTitles: 0 is take photo, 1 is from
		// album, and any other value is ignored.
		switch (index) {
		case 0:
			camera();
			break;
		case 1:
			gallery();
			break;
		}
	}
	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to tempFile2 instead of returning it in the result
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2));
		AccountDetailActivity.this.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	private void gallery() {
		// 激活系统图库，选择一张图片 
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY 
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Gallery results are accepted when data is present, and camera results when resultCode is
		// RESULT_OK, since the photo sits in tempFile2 rather than in the intent; crop results
		// also need data before the upload starts.
		if (requestCode == PHOTO_REQUEST_GALLERY){
			// 从相册返回的数据 
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				// Both the gallery and camera routes crop into tempFile, the file that is later
				// uploaded.
				crop(uri,Uri.fromFile(tempFile));
			}
		}else if(requestCode == PHOTO_REQUEST_CAMERA){
			if (resultCode == RESULT_OK) { 
				crop(Uri.fromFile(tempFile2),Uri.fromFile(tempFile));
			}
		} else if (requestCode == PHOTO_REQUEST_CUT){
			if(data != null){
				updateHeadimage();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void crop(Uri uri, Uri cutImgUri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * Uploads tempFile as the avatar file part, alongside the stored token, account and password
	 * values and whatever BCUtil.addDefaultProgram appends.
	 */
	private void updateHeadimage() {
		final MyProgressDialog myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP+"a/uavt");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token",mySharedPreferences.getUserToken());
		program.add("account",mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());

		SelletixHttpFileProgram fileprogram = new SelletixHttpFileProgram();

		fileprogram.add("avatar",tempFile);

		Log.e(TAG, " program prepared");
		BCUtil.addDefaultProgram(AccountDetailActivity.this, program);

		httpClient.postFile(program,fileprogram, new SelletixHttpUploadCallBack() {
				@Override
				public void onResponse (String response){
					Log.e(TAG, "response:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// Code 1 means success; any other code, or a response that is not valid
						// JSON, shows the failure toast and closes the dialog.
						if (code == 1) {
							String newURL = BCUtil.reSetHeadImageURL(mySharedPreferences.getUserLoginHeadURL());
							mySharedPreferences.saveUserLoginHeadURL(newURL);
							// On success the dialog stays open until Glide has fetched the new
							// image, then closes in either the ready or the failed callback.
							Glide.with(AccountDetailActivity.this)
							.load(mySharedPreferences.getUserLoginHeadURL())
							.dontAnimate()
							.transform(new GlideCircleTransform(AccountDetailActivity.this))
							.into(new SimpleTarget<GlideDrawable>() {
								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
									myProgressDialog.dismiss();
									ToastUtils.showToast(AccountDetailActivity.this,getString(R.string.headimage_update_success), 2000);
									image_head.setImageDrawable(resource);
								}
								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									super.onLoadFailed(e, errorDrawable);
									myProgressDialog.dismiss();
								}
							});
							// Mirrors the new URL into the FamilyMember row with memberId 0; this
							// runs right after the image load starts, not after it finishes.
							FamilyMember familyMember = new Select().from(FamilyMember.class).where("memberId =0 ").execute().get(0);
							familyMember.setHeadImageURL(newURL);
							familyMember.save();
						} else {
							ToastUtils.showToast(AccountDetailActivity.this,getString(R.string.headimage_update_failed), 2000);
							myProgressDialog.dismiss();
						}
					} catch (JSONException e1) {
						ToastUtils.showToast(AccountDetailActivity.this,getString(R.string.headimage_update_failed), 2000);
						myProgressDialog.dismiss();
					}
				}

				@Override
				public void onFailure (String url, IOException e){
					Log.e(TAG, "onFailure " + e.toString());
					ToastUtils.showToast(AccountDetailActivity.this, getString(R.string.access_fail), 2000);
					myProgressDialog.dismiss();
                }

				@Override
				public void onProgress (float progress){
				}
		});
	
	}

	/**
	 * Sends every profile field, not only the changed ones, as one JSON string under accountData.
	 */
	private void updateAccountInfo() {
		final MyProgressDialog myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP+"a/u");
		SelletixHttpProgram program = new SelletixHttpProgram();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("nickname", tv_nickname.getText().toString());
			jsonObject.put("name", mySharedPreferences.getUserName());


			jsonObject.put("gender", gender);
			jsonObject.put("type", "0");
			// Height and weight are sent as strings, and bod takes the label text, already in the
			// padded dash format.
			jsonObject.put("height",""+height);
			jsonObject.put("weight",""+weight);
			jsonObject.put("bod",  tv_birth.getText());
			jsonObject.put("tel", mySharedPreferences.getUserPhoneNum());
			jsonObject.put("occupation", "xx");
		} catch (JSONException e2) {
		}
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account",mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		program.add("accountData", jsonObject.toString());
		
		Log.e(TAG, " program prepared");
		BCUtil.addDefaultProgram(AccountDetailActivity.this,program);

		httpClient.postAsync(program, new SelletixHttpCallBack(){

			@Override
			public void onResponse(String response) {Log.e(TAG, "response:"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Only code 1 updates local state and hides the save button; any other code
					// closes the dialog without a message.
					if(code == 1){
						ToastUtils.showToast(AccountDetailActivity.this,getString(R.string.save_success),2000);
						btn_save.setVisibility(View.GONE);
	//		    		设置本地数据
						mySharedPreferences.saveUserLoginBirthday(tv_birth.getText().toString());
						mySharedPreferences.saveUserGender(gender);
						mySharedPreferences.saveUserLoginHight(height);
						mySharedPreferences.saveUserLoginWight(weight);
						mySharedPreferences.saveUserLoginNickName(tv_nickname.getText().toString());

	//					同步家庭成员数据
						FamilyMember familyMember = new Select().from(FamilyMember.class).where("memberId =0 ").execute().get(0);
						familyMember.setNickName(tv_nickname.getText().toString());
						familyMember.setBirthday(mySharedPreferences.getUserLoginBirthday());
						familyMember.setGender(mySharedPreferences.getUserGender());
						familyMember.setWeight(mySharedPreferences.getUserLoginWight());
						familyMember.setHeight(mySharedPreferences.getUserLoginHight());
						familyMember.save();
					}
				} catch (JSONException e2) {
					ToastUtils.showToast(AccountDetailActivity.this,getString(R.string.save_failed),2000);
				}

				// Reached after success, after other codes and after JSON errors alike, so the
				// dialog closes once any response arrives.
				myProgressDialog.dismiss();
				
			}

			@Override
			public void onFailure(String url, IOException e) {
				Log.e(TAG, "onFailure "+e.toString());
				ToastUtils.showToast(AccountDetailActivity.this, getString(R.string.access_fail), 2000);
				// A transport failure shows the access-failure toast and also closes the dialog.
				myProgressDialog.dismiss();
			}
			
		});
	}
	/**
	 * Opens the password screen on top of this one, leaving this activity in the back stack.
	 */
	public void changepwdAction(View v){
		Intent intent = new Intent(this, ChangePwdActivity.class);
		startActivity(intent);
	}
	public void logoutAction(View v){
		// Logout state changes only after the user confirms with the left button; the right button
		// just closes the dialog.
		final MyDialog dialog = new MyDialog(this);
		dialog.setContent(getString(R.string.sure_to_logout));
		dialog.setLeftButtonText(getString(R.string.ok));
		dialog.setRightButtonText(getString(R.string.cancel));
		dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the login flag and status before the login screen starts.
				mySharedPreferences.saveIsLogined(false);
				mySharedPreferences.saveLoginstatus("");
				Intent intent = new Intent(AccountDetailActivity.this, LoginActivity.class);
				// CLEAR_TASK together with NEW_TASK empties the task, so LoginActivity becomes its
				// only screen and back cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
			}
		});
		dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();

	}
	/**
	 * True for any language code that ends in zh, which picks the Chinese gender labels.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}

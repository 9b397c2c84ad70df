/*
 * Lets a logged-in user complete their profile and head image, registers the profile with the
 * server, and seeds the local family list. init loads birthday, height, weight and gender from
 * MySharedPreferences, and setUpViews shows them and rewrites gender into the current locale's
 * wording. Picking a head image runs from the action sheet to the camera or gallery, then the
 * system crop, then an upload to the a/uavt endpoint. saveAction posts the form to a/u. On code 1
 * it stores the values in preferences, replaces the FamilyMember table with a single owner row and
 * moves on to MainActivity.
 */
package com.renrito.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.bumptech.glide.Glide;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpFileProgram;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.selletix.comyouhttp.SelletixHttpUploadCallBack;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.ActionSheet;
import com.renrito.views.MyProgressDialog;
import com.renrito.views.SelectTimerPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FillAccountActivity extends CCBaseActivity 
implements ActionSheet.ActionSheetListener, SelectTimerPopupWindow.TimeSelectListener{
	
	private final String TAG="FillAccountActivity";
	
	
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Both working images live in this folder under two fixed names, which setUpViews deletes and
	 * then reopens each time the screen is built.
	 */
	public static String PHOTO_FILE_PATH =BCUtil.getPath(Environment.getExternalStorageDirectory() + "/TingYinBao/"); 
	/**
	 * Receives the 500 by 500 crop result and is the file uploaded as the avatar.
	 */
	private File tempFile;
	/**
	 * Target of the camera shot, later used as the crop source.
	 */
	private File tempFile2;       
	
  MySharedPreferences mySharedPreferences;
  EditText edit_nickname;
  EditText edit_name;
  
  ImageView image_head;
  /**
   * Holds either the English or the Chinese form. Every comparison accepts both male values, and
   * anything else counts as female.
   */
  String gender;
  /**
   * Height and weight cannot be edited here. They are taken from preferences, truncated to int,
   * and sent back as they were.
   */
  int height;
  int weight;
  RadioGroup radiogroup;
  
  /**
   * The year starts at 1991 and is replaced by init with the year of the stored birthday.
   */
  int birthYear = 1991;
  int birthMonth;
  int birthDay;
  TextView tv_birth;
  
  SelectTimerPopupWindow selectTimerPopupWindow;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_account);
		// Overwritten by init with the stored gender, which setUpViews then converts to this
		// locale's form.
		gender = isZh()?"男":"Male";
		mySharedPreferences = MySharedPreferences.getInstance(this);
	  init();
		setUpViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void init(){

		// The stored birthday needs three dash-separated numeric parts. Fewer parts or a
		// non-number throws here, during onCreate.
		String[] strs = mySharedPreferences.getUserLoginBirthday().split("-");  
		birthYear = Integer.valueOf(strs[0]);
		birthMonth = Integer.valueOf(strs[1]);
		birthDay = Integer.valueOf(strs[2]);
		weight = (int)mySharedPreferences.getUserLoginWight();
		height = (int)mySharedPreferences.getUserLoginHight();
		gender = mySharedPreferences.getUserGender();
	}
	
	/**
	 * Compares years only: a current year minus birthYear above 22 picks the adult icon. For a
	 * male, a difference of 23 shows the dad icon and 22 shows the son icon.
	 */
	private void updateHeadImage(){
		 SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
		 int currentYear = Integer.valueOf(sDateFormat.format(System.currentTimeMillis()).split("-")[0]);
		 if(currentYear-birthYear>22){
			 if(gender.equals("男")||gender.equals("Male")){
				 image_head.setImageResource(R.drawable.icon_default_head_dad);
			 }else{
				 image_head.setImageResource(R.drawable.icon_default_head_mum);
			 }
		 }else{
			 if(gender.equals("男")||gender.equals("Male")){
				 image_head.setImageResource(R.drawable.icon_default_head_son);
			 }else{
				 image_head.setImageResource(R.drawable.icon_default_head_dau);
			 }
		 }
	}
	
  private void setUpViews() {
  	image_head = (ImageView) findViewById(R.id.image_head);
  	radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
  	if(gender.equals("男")||gender.equals("Male")){
			 RadioButton radio_man = (RadioButton) findViewById(R.id.radio_man);
			 radio_man.setChecked(true);
		 }else{
			 RadioButton radio_women = (RadioButton) findViewById(R.id.radio_women);
			 radio_women.setChecked(true);
		 }
  	
  	// The starting head icon is the adult one for the gender, whatever the birth year. It only
  	// follows age once the date or the gender changes.
  	if(gender.equals("男")||gender.equals("Male")){
			 image_head.setImageResource(R.drawable.icon_default_head_dad);
			 RadioButton radio_man = (RadioButton) findViewById(R.id.radio_man);
			 radio_man.setChecked(true);
			 // Rewrites the stored value into the current locale's form, so a stored Male becomes
			 // the Chinese value on a zh device. saveAction sends and stores that form.
			 gender = isZh()?"男":"Male";
		 }else{
			 image_head.setImageResource(R.drawable.icon_default_head_mum);
			 RadioButton radio_women = (RadioButton) findViewById(R.id.radio_women);
			 radio_women.setChecked(true);
			 gender = isZh()?"女":"Female";
		 }
  	// The listener is attached after the initial radio checks, so those checks set gender themselves.
  	radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

	  		if (checkedId == R.id.radio_man) {
	  			gender = isZh()?"男":"Male";
				} else {
					gender = isZh()?"女":"Female";
				}
	  		// Refreshes the default icon, because switching gender swaps dad for mum or son for
	  		// daughter.
	  		updateHeadImage();
			}
		});
  	edit_nickname = (EditText) findViewById(R.id.edit_nickname);
  	edit_name = (EditText) findViewById(R.id.edit_name);
  	
  	InputFilter[] filters = {BCConfig.inputFilter};
  	edit_name.setFilters(filters);
  	edit_nickname.setFilters(filters);
  	
  	tv_birth = (TextView) findViewById(R.id.tv_birth);
  	// Zero-padded into the same dash format that init splits. saveAction sends and stores this
  	// label text directly.
  	tv_birth.setText(String.format("%04d-%02d-%02d", birthYear,birthMonth,birthDay));
  	
  	// Clears both working files before a new capture or crop writes them.
  	BCUtil.deleteFile(PHOTO_FILE_PATH+"/one.jpg");
  	BCUtil.deleteFile(PHOTO_FILE_PATH+"/two.jpg");
  	
 	 tempFile = BCUtil.getFile(PHOTO_FILE_PATH+"/one.jpg"); // 截取后的图片
 	 tempFile2 = BCUtil.getFile(PHOTO_FILE_PATH+"/two.jpg");// 原始图片
  }

  public void headImageAction(View v){
  	showActionSheet();
  }
  
  
  public void birthdayAction(View v){
    // The popup is given birthMonth minus one. onSelectedDate stores the month it receives
    // unchanged.
    selectTimerPopupWindow = new SelectTimerPopupWindow(FillAccountActivity.this, birthYear,birthMonth-1,birthDay, FillAccountActivity.this);
  	selectTimerPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
  }

	@Override
	public void onSelectedDate(int year, int month, int day) {
		// A new date can move the age across 22, so the head icon is refreshed along with the
		// label.
		birthYear = year;
		birthMonth = month;
		birthDay = day;
  	tv_birth.setText(String.format("%04d-%02d-%02d", birthYear,birthMonth,birthDay));
  	updateHeadImage();
	}
  
  
 public void saveAction(View v){
	 final String name = edit_name.getText().toString();
	 final String nickName = edit_nickname.getText().toString();
	 // Only the nickname is required, so an empty name is sent as an empty string.
	 if(nickName==null||nickName.length()<1 ){
		 ToastUtils.showToast(FillAccountActivity.this, getString(R.string.please_input_nickname),2000);
	 }else{	 
		 
		 final MyProgressDialog  myProgressDialog = new MyProgressDialog(this);
		 myProgressDialog.show();

		 SelletixHttpClient httpClient=new SelletixHttpClient(BCConfig.ServerIP+"a/u");
    	 SelletixHttpProgram program = new SelletixHttpProgram();
    	 JSONObject jsonObject =new JSONObject(); 
        	try {
    			jsonObject.put("nickname", nickName);
    			jsonObject.put("name", name);
    			jsonObject.put("gender", gender);
    			// Height and weight go out as strings, bod is the label text, and occupation is a
    			// fixed value.
    			jsonObject.put("type", "0");
    			jsonObject.put("height", ""+height);
    			jsonObject.put("weight", ""+weight );
    	    	jsonObject.put("bod",tv_birth.getText().toString());
    			jsonObject.put("tel", mySharedPreferences.getUserPhoneNum());
    			jsonObject.put("occupation","xx");
    		} catch (JSONException e) {
    		}
	 // The account is identified by the stored token, phone number and password hash, and the
	 // profile travels as one JSON string under accountData.
	 program.add("token", mySharedPreferences.getUserToken());
	 program.add("account", mySharedPreferences.getUserPhoneNum());
	 program.add("password", mySharedPreferences.getUserPwdMD5());
	 
	 program.add("accountData", jsonObject.toString());

	 BCUtil.addDefaultProgram(FillAccountActivity.this,program);
	 
	 httpClient.postAsync(program, new SelletixHttpCallBack() {
			@Override
			public void onResponse(String response) {
		    Log.e(TAG, "response:"+response);
		    try {
					JSONObject responsejson = new JSONObject(response);
					int code = responsejson.getInt("code");
				  // Only code 1 counts as success. Any other code just reaches the dismiss below
				  // and leaves the form open.
				  if(code==1){
				  	ToastUtils.showToast(FillAccountActivity.this, getString(R.string.save_success),2000);
				  	mySharedPreferences.saveUserLoginNickName(nickName);
						mySharedPreferences.saveUserName(name);
				  	mySharedPreferences.saveUserLoginBirthday(tv_birth.getText().toString());
				  	mySharedPreferences.saveUserGender(gender);
				  	mySharedPreferences.saveUserLoginHight(height);
				  	mySharedPreferences.saveUserLoginWight(weight);
				  	
				  	mySharedPreferences.saveIsLogined(true);//登陆成功 设置为已经登陆
				  	
				  	 // Clears every local member and inserts the owner as memberId 0, using the
				  	 // entered nickname. The member count is set to 1 to match.
				  	 new Delete().from(FamilyMember.class).execute();
				  	 FamilyMember familyMember = new FamilyMember();
				  	 familyMember.setMemberId(0);
				  	 familyMember.setNickName(nickName);
				  	 familyMember.setHeadImageURL(mySharedPreferences.getUserLoginHeadURL());
				  	 familyMember.setBirthday(tv_birth.getText().toString());
				  	 familyMember.setFamilyCode(mySharedPreferences.getFamilyCode());
				  	 familyMember.setGender(gender);
				  	 familyMember.setWeight(weight);
				  	 familyMember.setHeight(height);
				  	 familyMember.save();
				  	 mySharedPreferences.saveFamilyMemberCount(1);
				  	 // Finishing removes this screen, so pressing back from MainActivity does not
				  	 // return to the form.
				  	 startActivity(new Intent(FillAccountActivity.this, MainActivity.class));
				  	 FillAccountActivity.this.finish();
				  	}
				} catch (JSONException e) {
					ToastUtils.showToast(FillAccountActivity.this, getString(R.string.save_failed),2000);
				}
		    myProgressDialog.dismiss();
			}

			@Override
			public void onFailure(String url, IOException e) {
				Log.e(TAG, "onFailure "+e.toString());
				ToastUtils.showToast(FillAccountActivity.this, getString(R.string.access_fail),2000);
				myProgressDialog.dismiss();
			}
	
	 });

	 }
  }
  
  
  public void showActionSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.take_photo), getString(R.string.from_album)) 
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
  
  private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full picture to tempFile2 instead of returning it in the result
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2));
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
  }

  private void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Chains the three requests. A gallery pick or a successful camera shot goes to crop,
		// which writes tempFile, and the crop result triggers the upload. The camera branch checks
		// RESULT_OK because its image is in a file, while the other two check only that data is
		// present.
		if (requestCode == PHOTO_REQUEST_GALLERY && data!=null) {
			crop(data.getData(), Uri.fromFile(tempFile));
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			crop(Uri.fromFile(tempFile2), Uri.fromFile(tempFile));
		} else if (requestCode == PHOTO_REQUEST_CUT && data!=null) {
			updateHeadimage(tempFile);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
  }
 
  private void updateHeadimage(File headfile){
		 final MyProgressDialog  myProgressDialog = new MyProgressDialog(this);
		 myProgressDialog.show();

		 // Sends the same credentials as saveAction, with the cropped file added under the avatar
		 // key.
		 SelletixHttpClient httpClient=new SelletixHttpClient(BCConfig.ServerIP+"a/uavt");
    	 SelletixHttpProgram program = new SelletixHttpProgram();
	 program.add("token", mySharedPreferences.getUserToken());
	 program.add("account", mySharedPreferences.getUserPhoneNum());
	 program.add("password", mySharedPreferences.getUserPwdMD5());
	 
	 SelletixHttpFileProgram fileprogram = new SelletixHttpFileProgram();
	 fileprogram.add("avatar", headfile);

	 BCUtil.addDefaultProgram(this, program);
	 httpClient.postFile(program, fileprogram, new SelletixHttpUploadCallBack() {
			@Override
			public void onResponse(String response) {
		    Log.e(TAG, "response:"+response);
		    try {
					JSONObject responsejson = new JSONObject(response);
					int code = responsejson.getInt("code");
				  if(code==1){
					 ToastUtils.showToast(FillAccountActivity.this, getString(R.string.headimage_update_success),2000);
					 // The new URL is derived from the stored one through
					 // BCUtil.reSetHeadImageURL, not read from the response. It is saved before
					 // Glide loads it into the head view.
					 String newURL = BCUtil.reSetHeadImageURL(mySharedPreferences.getUserLoginHeadURL());
					 mySharedPreferences.saveUserLoginHeadURL(newURL);
					 Glide.with(FillAccountActivity.this)
								.load(mySharedPreferences.getUserLoginHeadURL())
								.dontAnimate()
								.transform(new GlideCircleTransform(FillAccountActivity.this))
								.placeholder(com.flyco.banner.R.drawable.ic_launcher).error(com.flyco.banner.R.drawable.ic_launcher)
								.into(image_head);
				  }else{
					  ToastUtils.showToast(FillAccountActivity.this, getString(R.string.headimage_update_failed),2000);
				  }
				} catch (JSONException e) {
					ToastUtils.showToast(FillAccountActivity.this, getString(R.string.headimage_update_failed),2000);
				}
		    myProgressDialog.dismiss();
			}

			@Override
			public void onFailure(String url, IOException e) {
				Log.e(TAG, "onFailure "+e.toString());
				ToastUtils.showToast(FillAccountActivity.this, getString(R.string.access_fail),2000);
				myProgressDialog.dismiss();
			}

			@Override
			public void onProgress(float progress) {
			}
	   		
	 });
		   	  

  }
  

  private void crop(Uri uri,Uri cutImgUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a square 1:1 crop scaled to 500 by 500. With return-data false and EXTRA_OUTPUT
		// set, the crop app writes to cutImgUri, which is tempFile in both callers.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		// The literal 3 equals PHOTO_REQUEST_CUT, the code onActivityResult matches to start the
		// upload.
		startActivityForResult(intent, 3);
  }
  
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes follow the order of the titles in showActionSheet: 0 takes a photo, 1 opens the
		// album.
		switch (index) {
		case 0:
			camera();
			break;
		case 1:
			gallery();
			break;
			
		default:
			break;
		}
	
	}
	
	private boolean isZh() {    
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches any language code ending in zh, including plain zh.
		if (language.endsWith("zh"))    
		return true; 
		else    
		return false;    
	}
	

}

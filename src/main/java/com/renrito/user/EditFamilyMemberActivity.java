/*
 * Lets the user edit one stored family member, loaded by the ID passed in the launching intent.
 * The current values go into fields (birthYear, height, gender and others) and into the views;
 * each edit listener compares the new value with the old one, sets changed and shows the save
 * button. Height and birthday come back from popup callbacks. A new avatar goes from camera or
 * gallery to a crop step and then to an upload, through onActivityResult and the two temp files.
 * Save and delete each post to the server and change the local record only when the reply has code
 * 1.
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
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.GlideCircleTransform;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.utils.imageloader.Util;
import com.renrito.views.ActionSheet;
import com.renrito.views.MyDialog;
import com.renrito.views.MyProgressDialog;
import com.renrito.views.SelectHeightPopupWindow;
import com.renrito.views.SelectTimerPopupWindow;
import com.renrito.views.SelectWeightPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the popup and action-sheet listener interfaces so that each picker reports its choice
 * back to this activity.
 */
public class EditFamilyMemberActivity extends CCBaseActivity implements
		SelectTimerPopupWindow.TimeSelectListener, SelectHeightPopupWindow.HeightSelectListener,
		ActionSheet.ActionSheetListener {

	ImageView image_head;
	TextView tv_birth;
	TextView tv_height;
	EditText edit_weight;
	EditText edit_nickname;
	EditText edit_idno;
	Button btn_save;
	/**
	 * Set to true by every listener whose new value differs from the value it had before.
	 */
	boolean changed;

	SelectTimerPopupWindow selectTimerPopupWindow;
	SelectHeightPopupWindow selectHeightPopupWindow;
	SelectWeightPopupWindow selectWeightPopupWindow;

	private final String TAG = "EditFamilyMemberActivity";
	/**
	 * These request codes tell onActivityResult which of the three results it received: a camera
	 * capture, a gallery pick or a finished crop.
	 */
	private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private final static int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Computed once, when the class loads, from the external storage root; onCreate adds
	 * "/one.jpg" and "/two.jpg" to it to name the temp images.
	 */
	public static String PHOTO_FILE_PATH = BCUtil
			.getPath(Environment.getExternalStorageDirectory()
					+ "/TingYinBao/member/");

	/**
	 * Receives the cropped image, and is the file that updateHeadimage uploads.
	 */
	private File tempFile;
	/**
	 * Receives the full camera capture before it is cropped into tempFile.
	 */
	private File tempFile2;
	FamilyMember familyMember;

	/**
	 * Defaults only; init() replaces them with the loaded member's values before any view is
	 * filled.
	 */
	int birthYear = 1990;
	int birthMonth = 1;
	int birthDay = 1;
	int height = 175;
	int weight = 66;
	String gender = "男";

	/**
	 * Set once in onCreate as the baseline for the text watchers, so typing the original text back
	 * in does not hide the save button again.
	 */
	String oldNickName;
	String oldusercode;
	MySharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member);
		// Defaults to 0 when the extra is missing.
		long id = getIntent().getLongExtra(
				SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
		gender = isZh()?"男":"Male";
		familyMember = FamilyMember.load(FamilyMember.class, id);
		oldNickName = familyMember.getNickName();
		oldusercode = familyMember.getCode();
		mySharedPreferences = MySharedPreferences.getInstance(this);
		// Order matters: init() needs familyMember loaded, and setUpViews() formats the fields
		// that init() fills.
		init();
		setUpViews();

		// Deletes any leftover one.jpg and two.jpg before the File handles are made, so an image
		// from an earlier session is not picked up.
		BCUtil.deleteFile(PHOTO_FILE_PATH + "/one.jpg");
		BCUtil.deleteFile(PHOTO_FILE_PATH + "/two.jpg");
		tempFile = BCUtil.getFile(PHOTO_FILE_PATH + "/one.jpg");
		tempFile2 = BCUtil.getFile(PHOTO_FILE_PATH + "/two.jpg");
		updateHeadImage(familyMember, image_head);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	private void init() {
		// The stored birthday must have three numeric dash-separated parts: "1990-01-05" gives
		// 1990, 1, 5. Any other shape throws here, either from the array index or from
		// Integer.valueOf.
		String[] strs = familyMember.getBirthday().split("-");
		birthYear = Integer.valueOf(strs[0]);
		birthMonth = Integer.valueOf(strs[1]);
		birthDay = Integer.valueOf(strs[2]);
		// The casts truncate: a stored weight of 66.7 becomes 66 here. edit_weight is still filled
		// from the untruncated value, and that text is what saveinfo sends.
		weight = (int) familyMember.getWeight();
		height = (int) familyMember.getHeight();
		gender = familyMember.getGender();
	}

	private void setUpViews() {
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		// The delete button stays hidden when the member's server ID is 0.
		if (familyMember.getMemberId() == 0) {
			btn_delete.setVisibility(View.GONE);
		}
		btn_save = (Button) findViewById(R.id.btn_save);
		// The save button is visible from the start; only a successful save hides it.
		btn_save.setVisibility(View.VISIBLE);
		image_head = (ImageView) findViewById(R.id.image_head);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		// Zero-padded: 1990, 1, 5 becomes "1990-01-05". saveinfo sends this text as "bod".
		tv_birth.setText(String.format("%04d-%02d-%02d", birthYear, birthMonth,
				birthDay));
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_height.setText("" + height);
		edit_weight = (EditText) findViewById(R.id.edit_weight);
		edit_weight.setText("" + familyMember.getWeight());
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_nickname.setText(familyMember.getNickName());
		edit_idno = (EditText) findViewById(R.id.edit_idno);
		edit_idno.setText(Util.ischecknull(familyMember.getCode()));
		InputFilter[] filters = {BCConfig.inputFilter};
		edit_nickname.setFilters(filters);
		edit_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence lengthAfterTextChanged,
					int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// Compares with the nickname captured in onCreate and only ever turns the change state
			// on.
			public void afterTextChanged(Editable s) {
				if (!edit_nickname.getText().toString().equals(oldNickName)
						) {
					changed = true;
					btn_save.setVisibility(View.VISIBLE);
				}
			}
		});
		edit_idno.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence lengthAfterTextChanged,
					int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				if (!edit_idno.getText().toString().equals(oldusercode)
						) {
					changed = true;
					btn_save.setVisibility(View.VISIBLE);
				}
			}
		});

		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Accepts the stored gender in either language; any other value checks the female button.
		if (gender.equals("男")|| gender.equals("Male")) {
			RadioButton radio_man = (RadioButton) findViewById(R.id.radio_man);
			radio_man.setChecked(true);
		} else {
			RadioButton radio_women = (RadioButton) findViewById(R.id.radio_women);
			radio_women.setChecked(true);
		}
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The previous gender is checked in both languages, so a stored "Male" is not
				// counted as a change when the man button is chosen under a Chinese locale. Gender
				// then becomes the label for the current locale, "男" in that case.
				if (checkedId == R.id.radio_man) {
					if (!gender.equals("男")&& !gender.equals("Male")) {
						changed = true;
						btn_save.setVisibility(View.VISIBLE);
					}
					gender = isZh()?"男":"Male";
				} else {
					if (!gender.equals("女") && !gender.equals("Female")) {
						changed = true;
						btn_save.setVisibility(View.VISIBLE);
					}
					gender = isZh()?"女":"Female";
				}
				BCUtil.hideInput(EditFamilyMemberActivity.this, edit_nickname);
				// Writes the gender only to the in-memory member before redrawing the avatar with
				// it; saveinfo persists it.
				familyMember.setGender(gender);
				updateHeadImage(familyMember, image_head);
			}
		});
	}

	public void heightAction(View v) {
		BCUtil.hideInput(this, edit_nickname);
		// The popup starts at the current height and reports the choice through onSelectedHeight.
		selectHeightPopupWindow = new SelectHeightPopupWindow(this, height,
				EditFamilyMemberActivity.this);
		selectHeightPopupWindow.showAtLocation(
				findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
	}

	public void birthdayAction(View v) {
		BCUtil.hideInput(this, edit_nickname);
		selectTimerPopupWindow = new SelectTimerPopupWindow(this, birthYear,
				birthMonth - 1, birthDay, EditFamilyMemberActivity.this);
		selectTimerPopupWindow.showAtLocation(
				findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onSelectedDate(int year, int month, int day) {
		// Marks a change only when at least one of year, month or day differs from the stored
		// date.
		if ((birthYear != year) || (birthMonth != month)
				|| (birthDay != day)) {
			changed = true;
			btn_save.setVisibility(View.VISIBLE);
		}
		birthYear = year;
		birthMonth = month;
		birthDay = day;
		tv_birth.setText(String.format("%04d-%02d-%02d", birthYear,
				birthMonth, birthDay));
	}

	@Override
	public void onSelectedHeight(int heightValue) {
		if (!(height == heightValue)) {
			changed = true;
			btn_save.setVisibility(View.VISIBLE);
		}
		height = heightValue;
		tv_height.setText("" + height);
	}

    // 选择头像来源（拍照或从相册中选择）
	public void headImageAction(View v) {
		// Applies the action-sheet style to the activity theme before the sheet is built.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.take_photo),
						getString(R.string.from_album))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The indices follow the order of setOtherButtonTitles: 0 is take photo, 1 is from album.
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

	private void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image into tempFile2 instead of returning a thumbnail in the
		// result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2));
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The gallery result is taken only when an intent comes back. The camera result is taken
		// on RESULT_OK, because its image is already in tempFile2. Both feed crop(), which writes
		// into tempFile, and a finished crop starts the upload.
		if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
			crop(data.getData(), Uri.fromFile(tempFile));
		} else if (requestCode == PHOTO_REQUEST_CAMERA
				&& resultCode == RESULT_OK) {
			crop(Uri.fromFile(tempFile2), Uri.fromFile(tempFile));
		}else if (requestCode == PHOTO_REQUEST_CUT && data != null) {
			updateHeadimage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri, Uri cutImgUri) {
		// Asks for a square 1:1 crop scaled to 500x500 JPEG and written to cutImgUri. return-data
		// is false, so the image arrives through the file and not inside the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// face detection
													// 人脸识别
		intent.putExtra("return-data", false);// 有的系统返回的是bitmap
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	public void saveAction(View v) {
		String nickname = edit_nickname.getText().toString();
		// Requires at least one character; toString() on the text never yields null, and a single
		// space passes.
		if (nickname != null && nickname.length() >= 1) {
			saveinfo();
		} else {
			ToastUtils.showToast(this, getString(R.string.hint_nickname),
					2000);
		}
	}

	/**
	 * 保存拍摄的头像
	 */
	private void updateHeadimage() {
		// Each outcome dismisses this dialog: the Glide success and failure callbacks, a reply
		// code other than 1, bad JSON, or a transport failure.
		final MyProgressDialog myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		SelletixHttpClient httpClient = new SelletixHttpClient(
				BCConfig.ServerIP + "m/uavt");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		// Login details from shared preferences plus the member's server ID; addDefaultProgram
		// adds more parameters after these. The cropped file is posted under the "avatar" field.
		program.add("id", "" + familyMember.getMemberId());

		SelletixHttpFileProgram fileprogram = new SelletixHttpFileProgram();
		fileprogram.add("avatar", tempFile);

		BCUtil.addDefaultProgram(this, program);
		httpClient.postFile(program, fileprogram,
				new SelletixHttpUploadCallBack() {
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// Code 1 marks success in all three requests in this class.
							if (code == 1) {
								familyMember.setHeadImageURL(BCUtil.reSetHeadImageURL(familyMember
										.getHeadImageURL()));
								Glide.with(EditFamilyMemberActivity.this)
										.load(familyMember.getHeadImageURL())
										.dontAnimate()
										.transform(new GlideCircleTransform(EditFamilyMemberActivity.this))
										.into(new SimpleTarget<GlideDrawable>() {

											@Override
											public void onResourceReady(
													GlideDrawable resource,
													GlideAnimation<? super GlideDrawable> glideAnimation) {
												myProgressDialog.dismiss();
												ToastUtils
														.showToast(
																EditFamilyMemberActivity.this,
																getString(R.string.headimage_update_success),
																2000);
												image_head.setImageDrawable(resource);
											}

											@Override
											public void onLoadFailed(Exception e,
													Drawable errorDrawable) {
												myProgressDialog.dismiss();
												ToastUtils
														.showToast(
																EditFamilyMemberActivity.this,
																getString(R.string.headimage_update_failed),
																2000);
											}
										});
								// Runs as soon as the Glide request is queued, not when it
								// finishes, so the rewritten URL is saved even if the image then
								// fails to load.
								familyMember.save();
							}else{
								ToastUtils
								.showToast(
										EditFamilyMemberActivity.this,
										getString(R.string.headimage_update_failed),
										2000);
								myProgressDialog.dismiss();
							}
						} catch (JSONException e) {
							myProgressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(String url, IOException e) {
						Log.e(TAG, "onFailure " + e.toString());
						ToastUtils.showToast(EditFamilyMemberActivity.this,
								getString(R.string.access_fail), 2000);
						myProgressDialog.dismiss();
					}

					@Override
					public void onProgress(float progress) {

					}

				});
	}

	private void saveinfo() {
		Log.e(TAG, "更新 1 ");
		// The ID number field is required; when it is empty only the hint_idNO toast is shown.
		final String usercode = edit_idno.getText().toString();  //编号
		if (usercode != null && usercode.length() >= 1) {
			
			
			final String nickname = edit_nickname.getText().toString();  //称呼
			final String birthday = tv_birth.getText().toString();  //生日
			
			String getWeight = edit_weight.getText().toString(); //体重
			// Parses the weight text: "66.5" gives 66.5, while "" or "abc" shows save_failed and
			// returns before any dialog or request.
			final double weightValue;
			try {
				weightValue = Double.parseDouble(getWeight);
			} catch (NumberFormatException e) {
				ToastUtils.showToast(this, getString(R.string.save_failed), 2000);
				return;
			}
			
			final MyProgressDialog progressDialog = new MyProgressDialog(this);
			progressDialog.show();
			SelletixHttpClient httpClient = new SelletixHttpClient(
					BCConfig.ServerIP + "m/u");
			SelletixHttpProgram program = new SelletixHttpProgram();
			program.add("token", mySharedPreferences.getUserToken());
			program.add("account", mySharedPreferences.getUserPhoneNum());
			program.add("password", mySharedPreferences.getUserPwdMD5());

			// Numbers are sent as strings. A weight of 66 becomes "66.0" through double
			// concatenation, and height 175 becomes "175". Occupation is always the literal "xx".
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", "" + familyMember.getMemberId());
				jsonObject.put("title", nickname);
				jsonObject.put("code", usercode);
				jsonObject.put("gender", gender);
				jsonObject.put("height", "" + height);
				jsonObject.put("weight", "" + weightValue);
				jsonObject.put("bod", birthday);
				jsonObject.put("tel", mySharedPreferences.getUserPhoneNum());
				jsonObject.put("occupation", "xx");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			program.add("familyMember", jsonObject.toString());
			BCUtil.addDefaultProgram(this, program);
			
			httpClient.postAsync(program,new SelletixHttpCallBack() {
				@Override
				public void onResponse(String response) {
					// Dismissed first, so every branch below runs with the dialog closed.
					progressDialog.dismiss();
					Log.e(TAG, "editMember-program-response:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							
							Log.e(TAG, "editMember-program-response-Code=:"+usercode+" nickname="+nickname);
							
							// The local record changes only after the server accepts. nickname,
							// usercode, birthday and weightValue are the values captured when the
							// request was built; height and gender are read from the fields when
							// the reply arrives.
							familyMember.setNickName(nickname);
							familyMember.setCode(usercode);
							familyMember.setBirthday(birthday);
							familyMember.setWeight(weightValue);
							familyMember.setHeight(height);
							familyMember.setGender(gender);
							familyMember.setFamilyCode(mySharedPreferences
									.getFamilyCode());
							familyMember.save();
							ToastUtils.showToast(
									EditFamilyMemberActivity.this,
									getString(R.string.save_success), 2000);
							// Hidden after success; any later edit listener shows it again.
							btn_save.setVisibility(View.GONE);
						} else {
							// Shows the server's message; if the "message" key is missing,
							// getString throws and the catch shows save_failed.
							ToastUtils.showToast(
									EditFamilyMemberActivity.this,
									jsonObject.getString("message"), 2000);
						}
					} catch (JSONException e) {
						ToastUtils.showToast(EditFamilyMemberActivity.this,
								getString(R.string.save_failed), 2000);
					}
				}

				@Override
				public void onFailure(String url, IOException e) {
					Log.e(TAG, "onFailure " + e.toString());
					progressDialog.dismiss();
					ToastUtils.showToast(EditFamilyMemberActivity.this,
							getString(R.string.save_failed), 2000);
				}
			});
		} else {
			ToastUtils.showToast(this, getString(R.string.hint_idNO), 2000);
		}
	}

	public void deleteAction(View v) {
		// Nothing is sent unless the user confirms; the left button only closes the dialog.
		final MyDialog myDialog = new MyDialog(this);
		myDialog.setTitle(getString(R.string.caution));
		myDialog.setContent(getString(R.string.sure_to_delete));
		myDialog.setLeftButtonText(getString(R.string.cancel));
		myDialog.setRightButtonText(getString(R.string.sure));
		myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				deleteMember(familyMember);
			}
		});
		myDialog.show();
	}

	/**
	 * The server request uses member's ID, but the success path deletes the familyMember field;
	 * deleteAction passes that same object.
	 */
	protected void deleteMember(FamilyMember member) {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		progressDialog.show();

		SelletixHttpClient httpClient = new SelletixHttpClient(
				BCConfig.ServerIP + "m/d");
		SelletixHttpProgram program = new SelletixHttpProgram();
		program.add("token", mySharedPreferences.getUserToken());
		program.add("account", mySharedPreferences.getUserPhoneNum());
		program.add("password", mySharedPreferences.getUserPwdMD5());
		program.add("id", "" + member.getMemberId());

		BCUtil.addDefaultProgram(this, program);

		httpClient.postAsync(program,new SelletixHttpCallBack() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e(TAG, "response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						familyMember.delete();
						ToastUtils.showToast(EditFamilyMemberActivity.this,
								getString(R.string.delete_success), 2000);
						// Pre-decrement, so the lowered value is what gets saved: a cached count
						// of 3 is stored as 2.
						int num = mySharedPreferences.getFamilyMemberCount();
						mySharedPreferences.saveFamilyMemberCount(--num);
						// Closes the screen after the member has been removed both on the server
						// and locally.
						finish();
					} else {
						ToastUtils.showToast(EditFamilyMemberActivity.this,
								jsonObject.getString("message"), 2000);
					}
				} catch (JSONException e) {
					ToastUtils.showToast(EditFamilyMemberActivity.this,
							getString(R.string.delete_failed), 2000);
				}
			}

			@Override
			public void onFailure(String url, IOException e) {
				Log.e(TAG, "onFailure " + e.toString());
				progressDialog.dismiss();
				ToastUtils.showToast(EditFamilyMemberActivity.this,
						getString(R.string.delete_failed), 2000);
			}
		});
	}

	

	/**
	 * Reads the configured locale's language code, for example "zh" or "en"; a code ending in "zh"
	 * counts as Chinese and selects the Chinese gender labels.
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

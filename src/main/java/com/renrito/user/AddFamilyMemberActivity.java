/*
 * Collects a new family member's profile (nickname, ID code, gender, birth date, height, weight
 * and an optional avatar) and returns it to the calling screen as a FamilyMember result. Until the
 * user picks a photo, a default head icon follows the chosen gender and age. A photo comes from
 * the camera or the gallery, goes through the system crop screen into a fixed file, and is shown
 * as a circle. On save the fields are validated, then the member is either built locally with a
 * random id when the stored login status is "Nonetlogin", or posted to the server with the avatar
 * and built from the response. Both paths raise the stored family-member count.
 */
package com.renrito.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.renrito.views.ActionSheet;
import com.renrito.views.MyProgressDialog;
import com.renrito.views.SelectHeightPopupWindow;
import com.renrito.views.SelectTimerPopupWindow;
import com.renrito.views.SelectWeightPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date-popup, height-popup and action-sheet listeners, so each picker reports
 * straight back into this activity's fields.
 */
public class AddFamilyMemberActivity extends CCBaseActivity implements SelectTimerPopupWindow.TimeSelectListener, SelectHeightPopupWindow.HeightSelectListener, ActionSheet.ActionSheetListener{
    private final String TAG = "AddFamilyMemberActivity";
    /**
     * Computed once when the class loads; both photo files, the raw camera shot and the cropped
     * result, live in this folder.
     */
    public static String PHOTO_FILE_PATH =  BCUtil.getPath(Environment.getExternalStorageDirectory()+"/TingYinBao/member/");

    ImageView image_head;
    TextView tv_birth;
    TextView tv_height;
    EditText edit_weight;
    EditText edit_nickname;
    EditText edit_idno;
    /**
     * Stays false until a crop result arrives. While false, gender and birth-date changes swap the
     * default icon; once true, saveAction attaches the cropped file as the avatar.
     */
    boolean hasPicture;
    int measureType;
    MySharedPreferences mySharedPreferences;
    SelectTimerPopupWindow selectTimerPopupWindow;
    SelectHeightPopupWindow selectHeightPopupWindow;
    SelectWeightPopupWindow selectWeightPopupWindow;
    ArrayList<FamilyMember> members=new ArrayList<>();
    CheckBox checkbox;
    TextView fwxytext,ysxytext;
    Calendar calendar = Calendar.getInstance();
    /**
     * The default birth date is January 1 of the year three years before the current one, which
     * gives the child icons in updateHeadImage.
     */
    int birthYear = calendar.get(Calendar.YEAR) - 3;
    int birthMonth = 1;
    int birthDay = 1;
    int height = 100;
    int weight = 30;
    /**
     * Holds the label in the screen's language (Chinese or English). It is sent to the server as
     * is and compared against both spellings in updateHeadImage.
     */
    String gender = "男";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Sets the male label for the locale before setUpViews, which may switch it to female.
        gender = isZh()?"男":"Male";
        setUpViews();
        // Removes photos left from an earlier visit so a stale picture is not reused, then takes
        // fresh file handles for the camera shot and the crop output.
        BCUtil.deleteFile(PHOTO_FILE_PATH+"/one.jpg");
        BCUtil.deleteFile(PHOTO_FILE_PATH+"/two.jpg");
        tempFile = BCUtil.getFile(PHOTO_FILE_PATH+"/one.jpg");
        tempFile2 = BCUtil.getFile(PHOTO_FILE_PATH+"/two.jpg");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setUpViews() {
        image_head = (ImageView) findViewById(R.id.image_head);
        fwxytext=(TextView)findViewById(R.id.fwxytext);
        ysxytext=(TextView)findViewById(R.id.ysxytext);
        // setFlags replaces the whole paint flag set with the underline flag so both agreement
        // links show as underlined text.
        fwxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ysxytext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fwxytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFamilyMemberActivity.this,UserAgreementActivity.class);
                // The page title and page language follow isChinese from the base activity.
                if(isChinese()){
                    intent.putExtra("titletext","服务协议");
                    intent.putExtra("url","https://agreements.example:8443/api/home/eval/private");
                }else{
                    intent.putExtra("titletext","service agreement");
                    intent.putExtra("url","https://agreements.example:8443/api/home/eval/private?lan=en");
                }
                AddFamilyMemberActivity.this.startActivity(intent);
            }
        });
        ysxytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddFamilyMemberActivity.this,UserAgreementActivity.class);
                if(isChinese()) {
                    intent.putExtra("titletext","隐私政策");
                    intent.putExtra("url","https://agreements.example:8443/api/home/eval/sla");
                }else{
                    intent.putExtra("titletext","privacy policy");
                    intent.putExtra("url","https://agreements.example:8443/api/home/eval/sla?lan=en");
                }
                AddFamilyMemberActivity.this.startActivity(intent);
            }
        });
        // tv_birth.
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        // Zero-padded to four, two and two digits; saveAction reads this label back as the
        // birthday it sends.
        tv_birth.setText(String.format("%04d-%02d-%02d", birthYear, birthMonth, birthDay));
        // height
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_height.setText("" + height);
        // weight
        edit_weight = (EditText) findViewById(R.id.edit_weight);
        // nickname
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        edit_idno = (EditText) findViewById(R.id.edit_idno);
        // Only the nickname field gets the emoji filter.
        edit_nickname.setFilters(new InputFilter[] { emojiFilter });

        // gender
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        // The parity of the current millisecond time picks the starting gender. The radio button
        // is checked before the listener below is attached, so the else branch must set gender
        // itself.
        if (System.currentTimeMillis() % 2 == 0) {
            image_head.setImageResource(R.drawable.icon_default_head_son);
            ((RadioButton)radiogroup.getChildAt(0)).setChecked(true);
        } else {
            image_head.setImageResource(R.drawable.icon_default_head_dau);
            ((RadioButton)radiogroup.getChildAt(1)).setChecked(true);
            gender = isZh()?"女":"Female";
        }
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_man) {
                    gender = isZh()?"男":"Male";
                } else {
                    gender = isZh()?"女":"Female";
                }
                // Keeps a user-chosen photo in place; only the default icons follow gender.
                if (!hasPicture)
                    updateHeadImage(image_head);

                BCUtil.hideInput(AddFamilyMemberActivity.this, edit_nickname);
            }
        });

        checkbox = (CheckBox) findViewById(R.id.checkbox);

    }

    public void updateHeadImage(ImageView image_head) {
        // Reads the current year from a formatted date string; only the year part is used.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd");
        String nowyear=sDateFormat.format(System.currentTimeMillis());
        String[] nowarr=nowyear.split("-");
        int nyear=Integer.valueOf(nowarr[0]);


        // More than 22 years gives adult icons. With the default birth year the difference is 3,
        // so a child icon shows; a birth year 23 years back shows the dad or mum icon. Both labels
        // are checked because the locale decides which one gender holds.
        if (nyear - birthYear > 22) {
            if (gender.equals("男") || gender.equals("Male")) {
                image_head.setImageResource(R.drawable.icon_default_head_dad);
            } else {
                image_head.setImageResource(R.drawable.icon_default_head_mum);
            }
        } else {
            if (gender.equals("男") || gender.equals("Male")) {
                image_head.setImageResource(R.drawable.icon_default_head_son);
            } else {
                image_head.setImageResource(R.drawable.icon_default_head_dau);
            }
        }
    }

    public void heightAction(View v) {
        BCUtil.hideInput(this, edit_nickname);
        // A new popup is built on each tap, seeded with the current height so it opens at the last
        // chosen value.
        selectHeightPopupWindow = new SelectHeightPopupWindow(this, height, this);
        selectHeightPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);

    }

    public void birthdayAction(View v) {
        BCUtil.hideInput(this, edit_nickname);
        // The month is passed minus one, while onSelectedDate stores its month unchanged and
        // prints it as the month field.
        selectTimerPopupWindow = new SelectTimerPopupWindow(this, birthYear, birthMonth - 1, birthDay, this);
        selectTimerPopupWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;
        tv_birth.setText(String.format("%04d-%02d-%02d", birthYear, birthMonth, birthDay));

        // A new birth date can cross the 22-year threshold, so the default icon is recomputed.
        if (!hasPicture)
            updateHeadImage(image_head);
    }

    @Override
    public void onSelectedHeight(int height) {
        this.height = height;
        tv_height.setText("" + height);
    }

    public void headImageAction(View v) {
        BCUtil.hideInput(this, edit_nickname);
        // The theme is set before the sheet is built so the sheet picks up this style.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.take_photo), getString(R.string.from_album))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Checks run in order: nickname, ID code, agreement checkbox, then weight. The first failure
     * shows a toast and returns without saving.
     */
    public void saveAction(View v) {
        final String nickname = edit_nickname.getText().toString();
        if (nickname == null || nickname.length() < 1) {
            ToastUtils.showToast(this, getString(R.string.hint_nickname), 2000);
            return;
        }
        final String usercode = edit_idno.getText().toString();
        if (usercode == null || usercode.length() < 1) {
            ToastUtils.showToast(this, getString(R.string.hint_idNO), 2000);
            return;
        }
        if (!checkbox.isChecked()) {
            ToastUtils.showToast(this, getString(R.string.please_read_useragreement), 2000);
            return;
        }

        // An empty or non-numeric weight throws here and is reported as a failed save.
        String tmpweight = edit_weight.getText().toString();
        final double lWeights;
        try {
            lWeights = Double.parseDouble(tmpweight);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(this, getString(R.string.save_failed), 2000);
            return;
        }
        final String birthday = tv_birth.getText().toString();

        // In this branch no request is made. The member gets a 32-character lowercase id from a
        // UUID with its dashes removed, and its head-image path is the crop file's path whether or
        // not a photo was chosen.
        if (mySharedPreferences.getLoginstatus().equals("Nonetlogin")){
            FamilyMember familyMember = new FamilyMember();
            familyMember.setTempMemberId(UUID.randomUUID().toString().replace("-", "").toLowerCase());
            familyMember.setHeadImageURLFile(tempFile.getPath());
            familyMember.setCode(usercode);
            familyMember.setNickName(nickname);
            familyMember.setBirthday(birthday);
            familyMember.setWeight(lWeights);
            familyMember.setHeight(height);
            familyMember.setGender(gender);
            familyMember.setFamilyCode(mySharedPreferences.getFamilyCode());

            // The count is read, incremented and written back; the server branch does the same
            // after a successful response.
            int num = mySharedPreferences.getFamilyMemberCount()+1;
            mySharedPreferences.saveFamilyMemberCount(num);

            Intent data = new Intent();
            data.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember, familyMember);
            // Result code 1 with the member under Extra_FamilyMember is what the calling screen
            // receives.
            setResult(1, data);
            finish();
        }else {
            // The dialog is dismissed in both onResponse and onFailure.
            final MyProgressDialog progressDialog = new MyProgressDialog(this);
            progressDialog.show();

            // The endpoint is the configured server address followed by "m/a".
            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "m/a");
            SelletixHttpProgram program = new SelletixHttpProgram();
            program.add("token", mySharedPreferences.getUserToken());
            program.add("account", mySharedPreferences.getUserPhoneNum());
            program.add("password", mySharedPreferences.getUserPwdMD5());
            program.add("title", nickname);
            program.add("code", usercode);
            program.add("gender", gender);
            program.add("height", height + "");
            program.add("weight", lWeights + "");
            program.add("bod", birthday);
            program.add("tel", mySharedPreferences.getUserPhoneNum());
            program.add("occupation", "xx");
            program.add("familyCode", mySharedPreferences.getFamilyCode());
            BCUtil.addDefaultProgram(this, program);

            Log.e(TAG, " program:" + program.getPrograms());

            SelletixHttpFileProgram fileProgram = new SelletixHttpFileProgram();
            // Without a chosen photo the file part is left empty and only the form fields are
            // posted.
            if (hasPicture)
                fileProgram.add("avatar", tempFile);
            httpClient.postFile(program, fileProgram, new SelletixHttpUploadCallBack() {
                @Override
                public void onResponse(String result) {
                    progressDialog.dismiss();
                    Log.e(TAG, "response:" + result);
                    try {
                        // A response code of 1 means success and requires data.id and data.avatar.
                        // Any missing key or non-JSON body throws JSONException and ends in the
                        // failed-save toast.
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {
                            object = object.getJSONObject("data");
                            int memberId = object.getInt("id");
                            String headImageURL = object.getString("avatar");

                            // The server's id and avatar URL replace the local temporary id and
                            // file path used in the offline branch.
                            FamilyMember familyMember = new FamilyMember();
                            familyMember.setMemberId(memberId);
                            familyMember.setCode(usercode);
                            familyMember.setHeadImageURL(headImageURL);
                            familyMember.setNickName(nickname);
                            familyMember.setBirthday(birthday);
                            familyMember.setWeight(lWeights);
                            familyMember.setHeight(height);
                            familyMember.setGender(gender);
                            familyMember.setFamilyCode(mySharedPreferences.getFamilyCode());

                            int num = mySharedPreferences.getFamilyMemberCount()+1;
                            mySharedPreferences.saveFamilyMemberCount(num);

                            Log.e(TAG,"test1111-ininPersons-AddFamilyMember1:");
                            Intent data = new Intent();
                            data.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember, familyMember);
                            Log.e(TAG,"test1111-ininPersons-AddFamilyMember2:");
                            setResult(1, data);
                            finish();
                        } else {
                            // Other codes show the server's message and keep the screen open for
                            // another try.
                            ToastUtils.showToast(AddFamilyMemberActivity.this, object.getString("message"), 2000);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "response parse error", e);
                        ToastUtils.showToast(AddFamilyMemberActivity.this, getString(R.string.save_failed), 2000);
                    }
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFailure(String url, IOException exception) {
                    // A network failure leaves all inputs in place so the user can save again.
                    Log.e(TAG, "onFailure " + exception.toString());
                    progressDialog.dismiss();
                    ToastUtils.showToast(AddFamilyMemberActivity.this, getString(R.string.save_failed), 2000);
                }
            });
        }
    }

    /********************************************* 头像部分 **********************************************/
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index order matches the button titles: 0 is take photo, 1 is from album.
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
    /**
     * Request codes that tell apart the three results handled in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * tempFile holds the cropped avatar that is shown and uploaded; tempFile2 holds the raw camera
     * shot before cropping.
     */
    private File tempFile;
    private File tempFile2;

    /*
     * 从相机获取
     */
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile2));
        // The photo is written to tempFile2 rather than returned in the result intent.
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /*
     * 从相册获取
     */
    private void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    @Override
    protected  void onActivityResult(int requestCode,int resultCode, Intent data) {
        // Data is null when the pick is cancelled; otherwise the picked image is cropped into
        // tempFile.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                crop(data.getData(), Uri.fromFile(tempFile));
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // The camera returns its photo only through tempFile2, so RESULT_OK is the only signal
            // that a photo exists.
            if (resultCode == RESULT_OK){
                crop(Uri.fromFile(tempFile2), Uri.fromFile(tempFile));
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The image is loaded from the file, not from the intent, and drawn as a circle
                // without animation. Setting hasPicture stops the default-icon updates and enables
                // the avatar upload.
                Glide.with(this).load(tempFile).dontAnimate().transform(new GlideCircleTransform(this)).into(image_head);
                hasPicture = true;
            }
        }
        // super is called after the request codes here are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪切图片
     *
     * @Summary 函数功能：裁剪图片调用系统裁剪功能
     * @param uri
     * @param cutImgUri
     */
    private void crop(Uri uri, Uri cutImgUri) {
        // Asks the system crop screen for a 1:1 image of 500 by 500 pixels in JPEG. return-data
        // false makes it write to cutImgUri instead of returning a bitmap in the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private final InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted chunk is tested, so pasted text holding even one match is dropped
            // entirely. Returning an empty string rejects the input; returning null keeps it
            // unchanged.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Tests only the language code of the current configuration's locale, not its country.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }
}

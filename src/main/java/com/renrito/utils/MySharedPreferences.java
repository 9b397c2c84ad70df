/*
 * Keeps the signed-in user's details, measurement settings and guide or notification flags in one
 * private SharedPreferences file named after the class. The file is reached through a lazily
 * created singleton. getInstance() stores the application context in a static field before
 * touching the holder class, and the first touch runs the private constructor, which opens the
 * file through that field. Each value has a save method that puts it on one shared editor and
 * commits at once, and a get method that returns a fixed default when the key was never written.
 * LoadingResult reads the phone number, password hash and token from here for each request.
 */
package com.renrito.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MySharedPreferences {
    /**
     * The fully qualified class name gives a file separate from ParamConfig's, so the two classes'
     * "IsFirstUse" and "IsLogined" keys do not share storage.
     */
    private final String PREFERENCE_NAME = MySharedPreferences.class.getName();

    /**
     * Static so the constructor, which runs inside the holder's initialization, can reach it;
     * every getInstance() call overwrites it.
     */
    private static Context mContext;
    private final SharedPreferences preferences;

    /**
     * One editor serves every save. Each save commits right after its put, so no change waits for
     * a later call.
     */
    private final SharedPreferences.Editor editor;

    /**
     * The JVM builds INSTANCE the first time this nested class is accessed and does so only once,
     * giving lazy, thread-safe creation without locking.
     */
    private static class MySharedPreferencesHold {
        static final MySharedPreferences INSTANCE = new MySharedPreferences();
    }

    /**
     * Depends on mContext already being set, which getInstance() guarantees by assigning it before
     * it first reads the holder.
     */
    private MySharedPreferences() {
        preferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Stores the application context rather than the caller's, so the static field does not hold
     * on to the component that asked. Later calls change mContext but return the instance already
     * built.
     */
    public static MySharedPreferences getInstance(Context context) {
        mContext = context.getApplicationContext();
        return MySharedPreferencesHold.INSTANCE;
    }

    private Object readResolve() {
        return getInstance(mContext);
    }


    public void saveIsFirstUse(boolean flag) {
        editor.putBoolean("IsFirstUse", flag);
        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }
    public boolean getIsFirstUse() {
        // Reads true until something saves a different value.
        return preferences.getBoolean("IsFirstUse", true);
    }

    public void saveIsLogined(boolean flag) {
        editor.putBoolean("IsLogined", flag);
        Log.e("TAG", " sflag2222-loginFlag0=:"+flag);
        editor.commit();
    }
    public boolean getIsLogined() {
        return preferences.getBoolean("IsLogined", false);
    }

    //登陆电话号码
    public void saveUserPhoneNum(String phoneNum) {
        editor.putString("LoginPhoneNum", phoneNum);
        editor.commit();
    }
    /**
     * Sent as "account" by each LoadingResult request.
     */
    public String getUserPhoneNum() {
        return preferences.getString("LoginPhoneNum", "");
    }


    //登陆密码
    public void saveUserPwdMD5(String phoneNum) {
        editor.putString("UserPwdMD5", phoneNum);
        editor.commit();
    }
    public String getUserPwdMD5() {
        return preferences.getString("UserPwdMD5", "");
    }

    //登陆状态
    public void saveLoginstatus(String Loginstatus ) {
        editor.putString("Loginstatus", Loginstatus);
        editor.commit();
    }
    public String getLoginstatus() {
        return preferences.getString("Loginstatus", "");
    }

    //登陆令牌
    public void saveUserToken(String str) {
        editor.putString("token", str);
        editor.commit();
    }
    /**
     * Sent as "token" with each LoadingResult request; an empty string until saveUserToken() runs.
     */
    public String getUserToken() {
        return preferences.getString("token", "");
    }

    //身高
    public void saveUserLoginHight(double hight) {
        // The double is narrowed to float before storage, so the getter returns float precision,
        // or 170.0f if never saved.
        editor.putFloat("LoginHight", (float) hight);
        editor.commit();
    }
    public float getUserLoginHight() {
        return preferences.getFloat("LoginHight", 170.0f);
    }

    //体重
    public void saveUserLoginWight(double wight) {
        // Same narrowing to float as the height; the default when nothing is saved is 70.0f.
        editor.putFloat("LoginWight", (float) wight);
        editor.commit();
    }
    public float getUserLoginWight() {
        return preferences.getFloat("LoginWight", 70.0f);
    }

    //头像
    public void saveUserLoginHeadURL(String headUrl) {
        editor.putString("LoginHeadURL", headUrl);
        editor.commit();
    }
    public String getUserLoginHeadURL() {
        return preferences.getString("LoginHeadURL", "");
    }

    //出生年月
    public void saveUserLoginBirthday(String birthday) {
        Log.e("","11 birthday: "+birthday);
        editor.putString("LoginBirthday", birthday);
        editor.commit();
    }
    public String getUserLoginBirthday() {
        return preferences.getString("LoginBirthday", "");
    }

    //心跳数据采集时长
    public void saveHeartCJtime(int time) {
        editor.putInt("HeartCJtime", time);
        editor.commit();
    }
    /**
     * The stored int is boxed to Integer on return; 9 is returned when the key is absent.
     */
    public Integer getHeartCJtime() {
        return preferences.getInt("HeartCJtime", 9);
    }

    //心跳数据显示提示语
    public void saveShowhinttext(boolean hinttext) {
        editor.putBoolean("Showhinttext", hinttext);
        editor.commit();
    }
    public boolean getShowhinttext() {
        return preferences.getBoolean("Showhinttext", false);
    }



    //HeartCJnum心音数据的采集频率
    public void saveHeartCJnum(String num) {
        // Kept as a string, not a number; the getter falls back to "4".
        editor.putString("HeartCJnum", num);
        editor.commit();
    }
    public String getHeartCJnum() {
        return preferences.getString("HeartCJnum", "4");
    }

    //LungCJtime 肺部数据采样时长
    public void saveLungCJtime(int time) {
        editor.putInt("LungCJtime", time);
        editor.commit();
    }
    public Integer getLungCJtime() {
        // Same boxing and default of 9 as getHeartCJtime(), under its own key.
        return preferences.getInt("LungCJtime", 9);
    }

    //LungCJnum肺部数据的采集频率
    public void saveLungCJnum(String num) {
        editor.putString("LungCJnum", num);
        editor.commit();
    }
    public String getLungCJnum() {
        return preferences.getString("LungCJnum", "4");
    }

    //电子邮箱
    public void saveUserLoginEmail(String email) {
        editor.putString("LoginEmail", email);
        editor.commit();
    }
    public String getUserLoginEmail() {
        return preferences.getString("LoginEmail", "");
    }

    //昵称
    public void saveUserLoginNickName(String signName) {
        editor.putString("NickName", signName);
        editor.commit();
    }

    public String getUserLoginNickName() {
        return preferences.getString("NickName", "");
    }

    //姓名
    public void saveUserName(String signName) {
        editor.putString("Name", signName);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString("Name", "");
    }

    //家庭编号
    public void saveFamilyCode(String code) {
        editor.putString("FamilyCode", code);
        editor.commit();
    }

    public String getFamilyCode() {
        return preferences.getString("FamilyCode", "");
    }

    //性别
    public void saveUserGender(String gender) {
        editor.putString("UserGender", gender);
        editor.commit();
    }

    public String getUserGender() {
        return preferences.getString("UserGender", "");
    }

    //MessageNotify 是否允许通知
    public void saveMessageNotify(boolean sflag) {
        editor.putBoolean("MessageNotify", sflag);
        editor.commit();
    }

    public boolean getMessageNotify() {
        return preferences.getBoolean("MessageNotify", true);
    }

    //MessageVoice 是否允许声音
    public void saveMessageVoice(boolean sflag) {
        editor.putBoolean("MessageVoice", sflag);
        editor.commit();
    }

    public boolean getMessageVoice() {
        return preferences.getBoolean("MessageVoice", true);
    }

    //MessageVibrate 是否允许震动
    public void saveMessageVibrate(boolean sflag) {
        editor.putBoolean("MessageVibrate", sflag);
        editor.commit();
    }

    public boolean getMessageVibrate() {
        return preferences.getBoolean("MessageVibrate", true);
    }

    //肺听筒解说
    public void saveNeedLungVolumeGuide(boolean sflag) {
        editor.putBoolean("NeedLungVolumeGuide", sflag);
        editor.commit();
    }

    public boolean getNeedLungVolumeGuide() {
        return preferences.getBoolean("NeedLungVolumeGuide", true);
    }

    //心听筒解说
    public void saveNeedHeartVolumeGuide(boolean sflag) {
        editor.putBoolean("NeedHeartVolumeGuide", sflag);
        editor.commit();
    }

    public boolean getNeedHeartVolumeGuide() {
        return preferences.getBoolean("NeedHeartVolumeGuide", true);
    }

    //心听筒  心音采集教程
    public void saveNeedHeartVolumeMeasureGuide(boolean sflag) {
        editor.putBoolean("NeedHeartVolumeMeasureGuide", sflag);
        editor.commit();
    }

    public boolean getNeedHeartVolumeMeasureGuide() {
        return preferences.getBoolean("NeedHeartVolumeMeasureGuide", true);
    }

    //肺听筒  肺音采集教程
    public void saveNeedLungVolumeMeasureGuide(boolean sflag) {
        editor.putBoolean("NeedLungVolumeMeasureGuide", sflag);
        editor.commit();
    }

    public boolean getNeedLungVolumeMeasureGuide() {
        return preferences.getBoolean("NeedLungVolumeMeasureGuide", true);
    }

    //家庭成员个数
    public void saveFamilyMemberCount(int sflag) {
        editor.putInt("FamilyMemberCount", sflag);
        editor.commit();
    }

    public int getFamilyMemberCount() {
        // Returns 0 until a count is saved.
        return preferences.getInt("FamilyMemberCount", 0);
    }

    //购买的设备的链接  商城里面的链接。
    public void saveShopLink(String link) {
        editor.putString("ShopLink", link);
        editor.commit();
    }

    /***
     * 购买设备的连接。
     */
    public String getShopLink() {
        // Returns a built-in default link when none has been saved.
        return preferences.getString("ShopLink", "http://z.m.jd.com/project/details/65940.html");
    }

    /***
     * 分享连接。
     */
    public void saveShareLink(String link) {
        editor.putString("ShareLink", link);
        editor.commit();
    }

    /***
     * 分享连接
     */
    public String getShareLink() {
        return preferences.getString("ShareLink", "http://www.cc.com/sharelink");
    }

    /***
     * 是否显示了 心音测量导航页面
     */
    public void saveShownHeartVolumeGuide(boolean shown) {
        // The key is "ShowHeartVolumeGuide", which getShowHeartVolumeGuide() reads.
        editor.putBoolean("ShowHeartVolumeGuide", shown);
        editor.commit();
    }

    /***
     * 是否显示了 心音测量导航页面
     */
    public boolean getShowHeartVolumeGuide() {
        return preferences.getBoolean("ShowHeartVolumeGuide", false);
    }

    /***
     * 是否显示了 肺音测量导航页面
     */
    public void saveShownLungVolumeGuide(boolean shown) {
        // Stores under "ShowLungVolumeGuide", the key getShownLungVolumeGuide() reads; the two
        // getter names differ but each pair shares one key.
        editor.putBoolean("ShowLungVolumeGuide", shown);
        editor.commit();
    }

    /***
     * 是否显示了 肺音测量导航页面
     */
    public boolean getShownLungVolumeGuide() {
        return preferences.getBoolean("ShowLungVolumeGuide", false);
    }

    /***
     *  是否显示了结果导航页面
     */
    public void saveShownResultGuide(boolean shown) {
        editor.putBoolean("ShownResultGuide", shown);
        editor.commit();
    }

    /***
     * 是否显示了结果导航页面
     */
    public boolean getShownResultGuide() {
        return preferences.getBoolean("ShownResultGuide", false);
    }

    public boolean hasDeleteAllHeartVolumn(){
        // Reads false until saveDeleteAllHeartVolumn(true) is called.
        return preferences.getBoolean("DeleteAllHeartVolumn", false);
    }

    public void saveDeleteAllHeartVolumn(boolean flag){
        editor.putBoolean("DeleteAllHeartVolumn", flag);
        editor.commit();
    }

    public void saveUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }

    public void saveShopTitle(String signName) {
        editor.putString("ShopTitle", signName);
        editor.commit();
    }

    /***
     * 商城广告内容
     */
    public String getShopTitle() {
        // Falls back to a built-in title string when none has been saved.
        return preferences.getString("ShopTitle","京东正在火热众筹");

    }
}

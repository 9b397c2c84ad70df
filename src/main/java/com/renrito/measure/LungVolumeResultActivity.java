/*
 * Displays one lung-volume measurement for a family member and lets the user browse that member's
 * history on a HealthChartView. From the same screen the user can replay each recorded point's
 * audio, share a screenshot, open a web report or delete a record. onCreate loads the record from
 * the local ActiveAndroid table or from the intent, binds the views, requests the first history
 * page and starts a poll that repeats until the newest row has a final result. Server rows are
 * grouped by id into LungVolumnResult objects in lungVolumnResults, whose indices match the
 * chart's point indices. Point buttons fetch missing WAV files, store the local path and then
 * rerun themselves, so playAction can start AudioPlayer.
 */
package com.renrito.measure;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.activeandroid.query.Select;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpDownloadCallBack;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.model.FamilyMember;
import com.renrito.model.LungVolumnResult;
import com.renrito.report.AudioShareActivity;
import com.renrito.report.HealthReportActivity;
import com.renrito.utils.AudioPlayer;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.AudioChartView;
import com.renrito.views.AudioSurfaceView;
import com.renrito.views.DownloadProgressDialog;
import com.renrito.views.HealthChartView;
import com.renrito.views.MeasureGuideDialog;
import com.renrito.views.MyDialog;
import com.renrito.views.MyHorizontalScrollView;
import com.renrito.views.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 肺容积结果页面
 */
public class LungVolumeResultActivity extends CCBaseActivity implements AudioPlayer.AudioPlayListener,
        HealthChartView.ChartViewClickListener {
    String TAG = "LungVolumeResultActivity";

    /**
     * Runs only the paging runnable, which onScrollLeft posts with a 150 ms delay. The refresh
     * poll lives on mHandler instead, so removing one never touches the other's queue entry.
     */
    Handler handler = new Handler();
    /**
     * Context used for dialogs, toasts, intents and preferences; set first in onCreate, before
     * anything reads it.
     */
    Activity activity;

    /**
     * History chart. This activity is its click listener, so a tapped point arrives as
     * onClickDataIndex with an index into lungVolumnResults, and a left scroll arrives as
     * onScrollLeft.
     */
    HealthChartView heart_chart;
    /**
     * Range last written by updateDateRange. deleteResult keeps it so it can redraw the chart over
     * the same span after removing a point.
     */
    private String StartTime;
    private String EndTime;
    /**
     * Shows the range as yyyy/MM/dd-yyyy/MM/dd. Both updateDateRange and onActivityResult write
     * it.
     */
    TextView tv_date_range;
    /**
     * 播放
     */
    ImageView image_play;
    /**
     * Line waveform fed by onPlayAudioData. It is reset on resume, on play and on chart taps.
     * onRecordData switches it to GONE while audio plays, so the surface view takes its place.
     */
    AudioChartView audio_chart;
    /**
     * 详情和历史布局
     */
    RelativeLayout layout_detail, layout_record;

    /**
     * 状态
     */
    ImageView image_status;
    /**
     * 点
     */
    ImageView image_dot;
    /**
     * 按钮
     */
    Button btn_1, btn_2, btn_3, btn_4, btn_12, btn_22, btn_32, btn_42, btn_52, btn_62, btn_13, btn_23, btn_33, btn_43,
            btn_53, btn_63, btn_73, btn_83, btn_93;
    /**
     * Report entry. When flag is 1 it blinks until jkbgAction or deleteAction clears its
     * animation.
     */
    RelativeLayout jkbg_rl;
    /**
     * 测试记录标签
     */
    TextView tv_score_text;
    /**
     * 进度背景条
     */
    View progressbgview;
    /**
     * Launch mode read from the intent extra flag. Only the value 1 is tested, and it only starts
     * the blinking report entry.
     */
    int flag = 0;
    /**
     * Supplies the account, the stored password value and the token sent with every server
     * request. It also holds the guide and hint-text flags read in onCreate.
     */
    MySharedPreferences mySharedPreferences;
    /**
     * 音频播放器
     */
    AudioPlayer musicPlayer;
    /**
     * 家庭成员
     */
    FamilyMember familyMember;
    /**
     * 肺容积结果
     */
    LungVolumnResult lungVolumnResult;
    /**
     * Carries refreshRunnable only. onDestroy, onClickDataIndex and a history reply whose newest
     * row is final remove it.
     */
    Handler mHandler = new Handler();
    /**
     * Polls for the newest record. It is stopped by onDestroy, by a chart tap, or by any history
     * reply whose newest row has a result text other than result_text_heart3. Until then it keeps
     * re-posting itself.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // With all false, queryRecent asks for one row and shows no dialog. The reply can
            // refresh the displayed record but never adds to lungVolumnResults.
            queryRecent(BCConfig.RecentCount, false);

            // Re-posting from inside run keeps the loop alive. 7 * 1000 gives 7000 ms between
            // requests; the very first run waits 3000 ms from onCreate.
            mHandler.postDelayed(this, 7 * 1000);
        }
    };

    /**
     * 按钮和声音对应的id
     */
    int playId = 0;
    MyProgressDialog myProgressDialog;

    /**
     * Button rows for four-, six- and nine-point sessions. The detail tab shows exactly one row,
     * chosen from count.
     */
    LinearLayout layout_btn, layout_btn2, layout_btn3;

    /**
     * Number of recorded points. It starts from the record's own count and is recomputed from the
     * sid fields in onClickDataIndex. The detail tab shows row two for 6, row three for 9, and row
     * one for any other value.
     */
    int count;
    /**
     * Selects the share text in showShare. 0, 1 and 2 pick the red, yellow and green strings; any
     * other value leaves the text unset.
     */
    int resultStatus;

    /**
     * Byte stride in onPlayAudioData: one 16-bit sample is taken every 52 bytes. A 4096-byte
     * buffer gives i = 0, 52, ..., 4056, so 79 samples reach the chart.
     */
    public int rateX = 52;

    /**
     * 波谱
     */
    AudioSurfaceView audioSurfaceView;

    /**
     * Order matters here. The record and its member must be loaded before setUpViews, because
     * updateUI and the header read them. screenWidth must be set before setUpViews sizes the
     * progress bar. The first history page is requested in initHelthChart, and the poll starts
     * three seconds later.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_lungvolume);

        // Kept as a field because anonymous callbacks below need the activity as a Context.
        activity = LungVolumeResultActivity.this;
        mySharedPreferences = MySharedPreferences.getInstance(activity);
        // An id of 0 means the caller passed no local row. The record then arrives serialized in
        // the lungVolumnResult extra instead.
        long id = getIntent().getLongExtra("id", 0);
        // flag defaults to 0, which leaves the report entry still.
        flag = getIntent().getIntExtra("flag", 0);

        System.out.println("获得最小的sid" + minSid);

        if (id != 0) {
            // Loads the local ActiveAndroid row with that id, including any WAV paths already
            // stored on it.
            lungVolumnResult = LungVolumnResult.load(LungVolumnResult.class, id);
        } else {

            lungVolumnResult = (LungVolumnResult) getIntent().getSerializableExtra("lungVolumnResult");
        }
        // The member is found by the server memberId, not by local id. get(0) needs at least one
        // matching local row; an empty result throws IndexOutOfBoundsException before any view is
        // built.
        List<FamilyMember> familyMembers = new Select().from(FamilyMember.class)
                .where("memberId=" + lungVolumnResult.getMemberId()).execute();
        familyMember = familyMembers.get(0);

        // Remembers the sid of the record the screen was opened with.
        minSid = lungVolumnResult.getSid();

        // Must precede setUpViews. The progress bar's right margin starts at this full width,
        // which leaves the bar empty.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Initial point count. It chooses the detail-tab row until a chart tap recomputes it.
        count = lungVolumnResult.getCount();
        // Binds the views and fills them from lungVolumnResult through updateUI.
        setUpViews();

        // Sends the first paged history request. Until its reply fills lungVolumnResults, every
        // guarded action shows the no-data toast.
        initHelthChart();

        // The player reports completion, progress, raw bytes and decoded samples back to this
        // activity. Handlers that touch views post to the UI thread or use postInvalidate.
        musicPlayer = new AudioPlayer();
        musicPlayer.setAudioPlayListener(this);

        if (!mySharedPreferences.getShownResultGuide()) {

        }
        // INVISIBLE keeps the text's space in the layout, so hiding it does not move the views
        // around it. updateUI still sets its text either way.
        if (mySharedPreferences.getShowhinttext()) {
            tv_score_text.setVisibility(View.VISIBLE);
        } else {
            tv_score_text.setVisibility(View.INVISIBLE);
        }

        // Starts the poll; see refreshRunnable for when it stops.
        mHandler.postDelayed(refreshRunnable, 3 * 1000);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Clears and reshows the waveform, undoing the GONE that onRecordData set during the last
     * playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        audio_chart.reset();
        audio_chart.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests the first history page. With the list still empty, queryRecent computes a from
     * offset of 0, and it shows its own loading dialog because all is true.
     */
    private void initHelthChart() {
        myProgressDialog = new MyProgressDialog(activity);
        queryRecent(BCConfig.RecentCount, true);
    }

    /**
     * 打开网页
     * 
     * @param v
     */
    public void zizhenAction(View v) {
        // Playback is stopped before leaving. The extra carries the member's local row id from
        // getId, not the server memberId.
        musicPlayer.stopPlay();
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, familyMember.getId());
        startActivity(intent);
    }

    /**
     * 进入健康报告
     * 
     * @param v
     */
    public void jkbgAction(View v) {
        musicPlayer.stopPlay();
        // clearAnimation stops the blinking started in setUpViews when the tapped view is the
        // report entry; the tap stops it even if no history is loaded yet.
        v.clearAnimation();
        if (checknoData()) {
            ToastUtils.showToast(activity, this.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {

            Intent intent = new Intent(activity, HealthReportActivity.class);
            // The URL is ServerIP + ls/eval/rp/ + memberId + / + sid + ?. With memberId 12 and sid
            // s1 it ends in ls/eval/rp/12/s1?. The sid comes from whichever record is displayed
            // now, not the one the screen opened with.
            intent.putExtra("url",
                    BCConfig.ServerIP + "ls/eval/rp/" + familyMember.getMemberId() + "/" + lungVolumnResult.getSid()
                            + "?");
            // Token, a fixed ttp value, account and stored password are joined as a query string.
            // They travel under the extra key paramter, spelled that way, which the receiving side
            // must use.
            String pa = "token=" + mySharedPreferences.getUserToken() + "&ttp=TuoXiao";
            pa += "&account=" + mySharedPreferences.getUserPhoneNum();
            pa += "&password=" + mySharedPreferences.getUserPwdMD5();
            intent.putExtra("paramter", pa);

            startActivity(intent);
        }

    }

    /**
     * 进入音频分享
     * 
     * @param v
     */
    public void ypcysAction(View v) {
        musicPlayer.stopPlay();
        if (checknoData()) {
            ToastUtils.showToast(activity, this.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            // Age is the current year minus the birth year only; both are taken as the text before
            // the first dash. A member born in year Y therefore counts as currentYear - Y all
            // year, even before the birthday. A birthday without a leading number throws
            // NumberFormatException.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String[] strs = sDateFormat.format(System.currentTimeMillis()).split("-");
            int currentYear = Integer.valueOf(strs[0]);
            int birthYear = Integer.valueOf(familyMember.getBirthday().split("-")[0]);
            int age = currentYear - birthYear;

            String gender = familyMember.getGender();
            System.out.println("年龄：" + age);
            System.out.println("性别：" + gender);

            Intent intent = new Intent(activity, AudioShareActivity.class);
            // The share screen gets the server ids (mid, sid) plus display data. The sid is taken
            // from the currently displayed record.
            intent.putExtra("mid", familyMember.getMemberId());
            intent.putExtra("sid", lungVolumnResult.getSid());
            intent.putExtra("headurl", familyMember.getHeadImageURL());
            intent.putExtra("nickname", familyMember.getNickName());
            intent.putExtra("gender", gender);
            intent.putExtra("age", age);
            startActivity(intent);

        }

    }

    /**
     * 删除
     * 
     * @param v
     */
    public void deleteAction(View v) {
        // The report entry's blinking stops even when nothing ends up deleted. Deletion itself
        // goes through the confirm dialog and then deleteResult on the displayed record.
        jkbg_rl.clearAnimation();
        // Checks the same empty-list condition as checknoData, but shows the del_w message instead
        // of nodata_w.
        if (lungVolumnResults.size() == 0) {
            ToastUtils.showToast(activity, this.getString(R.string.del_w), Toast.LENGTH_LONG);
        } else {
            showDeleteDialog();

        }
    }

    /**
     * Removes the poll so it fires no request once the activity is gone, then stops any playing
     * audio. The paging runnable on handler is not removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(refreshRunnable);
        musicPlayer.stopPlay();

    }

    /**
     * Playback is stopped after the base class has handled the back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Overrides the base class's back-button handler. It calls the base class's onBackPressed
     * directly, skipping this class's override, so it stops playback itself.
     */
    @Override
    public void backAction(View v) {
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Binds every view and then calls updateUI. All nineteen score buttons, image_status,
     * image_dot and tv_score_text must be found before that call, because updateUI writes to each
     * of them.
     */
    private void setUpViews() {
        layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
        layout_btn2 = (LinearLayout) findViewById(R.id.layout_btn2);
        layout_btn3 = (LinearLayout) findViewById(R.id.layout_btn3);

        btn_12 = (Button) findViewById(R.id.btn_12);
        btn_22 = (Button) findViewById(R.id.btn_22);
        btn_32 = (Button) findViewById(R.id.btn_32);
        btn_42 = (Button) findViewById(R.id.btn_42);
        btn_52 = (Button) findViewById(R.id.btn_52);
        btn_62 = (Button) findViewById(R.id.btn_62);
        btn_13 = (Button) findViewById(R.id.btn_13);
        btn_23 = (Button) findViewById(R.id.btn_23);
        btn_33 = (Button) findViewById(R.id.btn_33);
        btn_43 = (Button) findViewById(R.id.btn_43);
        btn_53 = (Button) findViewById(R.id.btn_53);
        btn_63 = (Button) findViewById(R.id.btn_63);
        btn_73 = (Button) findViewById(R.id.btn_73);
        btn_83 = (Button) findViewById(R.id.btn_83);
        btn_93 = (Button) findViewById(R.id.btn_93);

        tv_score_text = (TextView) findViewById(R.id.tv_score_text);

        jkbg_rl = (RelativeLayout) findViewById(R.id.jkbg_rl);
        // Alpha goes from 1 to 0 in 500 ms, is played back in reverse and repeats forever. One
        // fade-out and fade-in cycle therefore takes one second, until clearAnimation stops it.
        if (flag == 1) {
            AlphaAnimation animation1 = new AlphaAnimation(1, 0);
            animation1.setDuration(500);// 设置动画播放时间
            animation1.setInterpolator(new LinearInterpolator());
            animation1.setRepeatCount(AlphaAnimation.INFINITE);// 设置播放次数，INFINITE无限播放
            animation1.setRepeatMode(Animation.REVERSE);// 播放方式：REVERSE往返播放
            jkbg_rl.startAnimation(animation1);// 开始播放动画
        }
        audioSurfaceView = (AudioSurfaceView) findViewById(R.id.audioSurfaceView);

        heart_chart = (HealthChartView) findViewById(R.id.heart_chart);
        MyHorizontalScrollView scrllView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
        // The chart gets the scroll view it lives in. Scroll and tap events come back through the
        // listener registered next.
        heart_chart.setScrollView(scrllView);
        heart_chart.setChartViewClickListener(this);

        audio_chart = (AudioChartView) findViewById(R.id.audio_chart);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        tv_date_range = (TextView) findViewById(R.id.tv_date_range);

        image_play = (ImageView) findViewById(R.id.image_play);

        layout_detail = (RelativeLayout) findViewById(R.id.layout_detail);
        layout_record = (RelativeLayout) findViewById(R.id.layout_record);

        image_status = (ImageView) findViewById(R.id.image_status);

        progressbgview = findViewById(R.id.progressbgview);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
        // A right margin equal to the screen width leaves the bar with no visible length.
        // updatePlayProgress shrinks the margin as playback advances.
        params.rightMargin = screenWidth;
        progressbgview.setLayoutParams(params);

        ImageView image_head = (ImageView) findViewById(R.id.image_head);
        // Fills the header image from the member through the base class.
        updateHeadImage(familyMember, image_head);

        TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(familyMember.getNickName());

        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);

        image_status = (ImageView) findViewById(R.id.image_status);
        image_dot = (ImageView) findViewById(R.id.image_dot);

        // 更新UI
        updateUI();

        // The record tab is the starting state; the detail tab becomes visible only through the
        // radio group below.
        layout_record.setVisibility(View.VISIBLE);
        layout_detail.setVisibility(View.INVISIBLE);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With no history, a tab switch only shows a toast. The radio button changes, but
                // both layouts and tab markers keep their previous state.
                if (checknoData()) {
                    ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
                } else {

                    switch (checkedId) {
                        case R.id.radio_record:
                            layout_record.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.INVISIBLE);

                            layout_detail.setVisibility(View.INVISIBLE);

                            break;
                        // The detail tab starts from row one. It swaps to row two for six points
                        // or row three for nine; any other count keeps row one.
                        case R.id.radio_detail:
                            layout_record.setVisibility(View.INVISIBLE);
                            view1.setVisibility(View.INVISIBLE);
                            view2.setVisibility(View.VISIBLE);

                            layout_detail.setVisibility(View.VISIBLE);
                            layout_btn.setVisibility(View.VISIBLE);
                            layout_btn2.setVisibility(View.INVISIBLE);
                            layout_btn3.setVisibility(View.INVISIBLE);
                            if (count == 6) {
                                layout_btn.setVisibility(View.INVISIBLE);
                                layout_btn2.setVisibility(View.VISIBLE);
                                layout_btn3.setVisibility(View.INVISIBLE);

                            } else if (count == 9) {
                                layout_btn.setVisibility(View.INVISIBLE);
                                layout_btn2.setVisibility(View.INVISIBLE);
                                layout_btn3.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * True while lungVolumnResults is empty. The list only fills from paged or range replies, so
     * until the first page arrives every guarded action just shows a toast.
     */
    private boolean checknoData() {
        if (lungVolumnResults.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新UI
     */
    private void updateUI() {

        // Refreshes the summary from the lungVolumnResult field: place, time, each point's score
        // on the three rows, and the gauge. The place is the Chinese or English text depending on
        // isChinese(), falling back to no_location when null or empty.
        TextView tv_address = (TextView) findViewById(R.id.tv_address);

        if (isChinese()) {
            String address = lungVolumnResult.getMeasurePlace();
            if (address == null || address.length() < 1) {
                address = activity.getString(R.string.no_location);
            }
            tv_address.setText(address);
        } else {
            String address_en = lungVolumnResult.getMeasurePlaceEn();
            if (address_en == null || address_en.length() < 1) {
                address_en = activity.getString(R.string.no_location);
            }
            tv_address.setText(address_en);
        }

        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        if (lungVolumnResult.getMeasureDate() != null) {
            // When the record has no measure date, the time view keeps its previous text.
            tv_time.setText(BCUtil.formatMeasureResultTime(lungVolumnResult.getMeasureDate()));
        }
        // A score is shown only when positive; 0 or less shows --. Row one shows the bare number,
        // and rows two and three prefix the point number, so a score_1 of 72 gives 72 and 1:72.
        if (lungVolumnResult.getScore_1() > 0) {
            btn_1.setText(lungVolumnResult.getScore_1() + "");
            btn_12.setText("1:" + lungVolumnResult.getScore_1());
            btn_13.setText("1:" + lungVolumnResult.getScore_1());
        } else {
            btn_1.setText("--");
            btn_12.setText("--");
            btn_13.setText("--");
        }
        if (lungVolumnResult.getScore_2() > 0) {
            btn_2.setText(lungVolumnResult.getScore_2() + "");
            btn_22.setText("2:" + lungVolumnResult.getScore_2());
            btn_23.setText("2:" + lungVolumnResult.getScore_2());
        } else {
            btn_2.setText("--");
            btn_22.setText("--");
            btn_23.setText("--");
        }

        if (lungVolumnResult.getScore_3() > 0) {
            btn_3.setText(lungVolumnResult.getScore_3() + "");
            btn_32.setText("3:" + lungVolumnResult.getScore_3());
            btn_33.setText("3:" + lungVolumnResult.getScore_3());
        } else {
            btn_3.setText("--");
            btn_32.setText("--");
            btn_33.setText("--");
        }
        if (lungVolumnResult.getScore_4() > 0) {
            btn_4.setText(lungVolumnResult.getScore_4() + "");
            btn_42.setText("4:" + lungVolumnResult.getScore_4());
            btn_43.setText("4:" + lungVolumnResult.getScore_4());
        } else {
            btn_4.setText("--");
            btn_42.setText("--");
            btn_43.setText("--");
        }

        // Points 5 and 6 exist only on rows two and three. Points 7 to 9 exist only on row three,
        // so row one never shows them.
        if (lungVolumnResult.getScore_5() > 0) {
            btn_52.setText("5:" + lungVolumnResult.getScore_5());
            btn_53.setText("5:" + lungVolumnResult.getScore_5());
        } else {
            btn_52.setText("--");
            btn_53.setText("--");
        }

        if (lungVolumnResult.getScore_6() > 0) {
            btn_62.setText("6:" + lungVolumnResult.getScore_6());
            btn_63.setText("6:" + lungVolumnResult.getScore_6());
        } else {
            btn_62.setText("--");
            btn_63.setText("--");
        }
        if (lungVolumnResult.getScore_7() > 0) {
            btn_73.setText("7:" + lungVolumnResult.getScore_7());
        } else {
            btn_73.setText("--");
        }
        if (lungVolumnResult.getScore_8() > 0) {
            btn_83.setText("8:" + lungVolumnResult.getScore_8());
        } else {
            btn_83.setText("--");
        }
        if (lungVolumnResult.getScore_9() > 0) {
            btn_93.setText("9:" + lungVolumnResult.getScore_9());
        } else {
            btn_93.setText("--");
        }

        // tv_score shows the minimum score, the single number the gauge is drawn from.
        TextView tv_score = (TextView) findViewById(R.id.tv_score);

        // 最小的肺容积
        minscore = lungVolumnResult.getMinScore1();

        // The overall result text is written before the comparison below, so the check reads this
        // record's text and not the one shown before.
        tv_score_text.setText(lungVolumnResult.getAllresult());
        String statustext3 = getResources().getString(R.string.result_text_heart3);// status=3

        // A zero minimum together with the result_text_heart3 text shows -- instead of 0. Any
        // other combination shows the number.
        if (minscore == 0 && tv_score_text.getText().toString().equals(statustext3)) {
            tv_score.setText("--");
        } else {
            tv_score.setText(minscore + "");
        }
        int score = minscore;

        // The dot rotates along a 315-degree arc in three 105-degree bands. Scores below 60 map to
        // 202.5 to 307.5, 60 to 79 to 307.5 to 412.5, and 80 and up to 412.5 to 517.5. Zero with
        // the result_text_heart3 text is drawn green at 517.5, the same angle as a score of 100.
        if (score == 0 && tv_score_text.getText().toString().equals(statustext3)) {
            // 绿色
            image_status.setImageResource(R.drawable.icon_status_good);
            image_dot.setImageResource(R.drawable.bg_dot_good);
            int rotate = 0 + 105;
            image_dot.setRotation((float) (312.5 + 100 + rotate));
        } else if (score < 60) {
            // 一般 红色
            image_status.setImageResource(R.drawable.icon_status_bad);
            image_dot.setImageResource(R.drawable.bg_dot_bad);
            // Example: score 30 gives (int)(30 / 60 * 105) = 52, so the dot sits at 254.5 degrees.
            // The cast truncates, so 59 gives 103 and 305.5. A negative score also lands in this
            // branch and rotates below 202.5.
            int rotate = (int) (score * 1.0f / 60 * 105);
            image_dot.setRotation((float) (202.5 + rotate));

        } else if (score >= 60 && score < 80) {

            // 黄色
            image_status.setImageResource(R.drawable.icon_status_normal);
            image_dot.setImageResource(R.drawable.bg_dot_normal);
            // Example: score 70 gives (int)(10 / 20 * 105) = 52, so 307.5 + 52 = 359.5 degrees.
            int rotate = (int) ((score - 60) * 1.0f / 20 * 105);

            image_dot.setRotation((float) (207.5 + 100 + rotate));
        } else if (score >= 80) {

            // 好绿色
            image_status.setImageResource(R.drawable.icon_status_good);
            image_dot.setImageResource(R.drawable.bg_dot_good);
            // Example: score 90 gives 52 and 464.5 degrees. A score above 100 rotates past 517.5.
            int rotate = (int) ((score - 80) * 1.0f / 20 * 105);
            image_dot.setRotation((float) (312.5 + 100 + rotate));

        }
    }

    /**
     * 分享
     * 
     * @param v
     */
    public void shareAction(View v) {
        // Sharing needs loaded history, even though the shared text only uses minscore, the member
        // and resultStatus.
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            showShare();
        }

    }

    /**
     * Initializes the share SDK on every call, then builds the text, attaches a screenshot and
     * filters the platform list by language.
     */
    private void showShare() {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        switch (resultStatus) {
            case 0:

                // memberId 0 selects the myself wording, with minscore as its only argument. Any
                // other member gets the nickname first and then minscore, so the other strings
                // must take their arguments in that order.
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_red_myself), minscore));
                } else {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_red_other), familyMember.getNickName(),
                            minscore));
                }
                break;
            case 1:

                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_yellow_myself), minscore));
                } else {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_yellow_other),
                            familyMember.getNickName(), minscore));
                }
                break;

            case 2:

                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_green_myself), minscore));
                } else {
                    oks.setText(String.format(activity.getString(R.string.share_content_lung_green_other),
                            familyMember.getNickName(), minscore));
                }
                break;
            default:
                break;
        }
        // The image path comes from BCUtil.saveScreenshot, called at the moment share is tapped.
        String imagepath = BCUtil.saveScreenshot(activity);
        oks.setImagePath(imagepath);

        // When isChinese() is false, the WeChat, Moments, QQ, Qzone and Weibo entries are hidden.
        // Otherwise Facebook, Twitter and LinkedIn are hidden.
        if (!isChinese()) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
            oks.addHiddenPlatform(QQ.NAME);
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(SinaWeibo.NAME);
        } else {
            oks.addHiddenPlatform(Facebook.NAME);
            oks.addHiddenPlatform(Twitter.NAME);
            oks.addHiddenPlatform(LinkedIn.NAME);
        }

        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * 按钮播放
     */
    public void btn1Action(View v) {
        // Selects point 1 without playing it. It sets playId, shows the play icon, empties the
        // progress bar and highlights point 1 on all three rows. A missing WAV is downloaded, and
        // the download callback calls this method again with a null view, so v must stay unused.
        // Playback waits for playAction.
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 1;
            image_play.setVisibility(View.VISIBLE);

            // Called before the new selection shows. If audio was still playing at this moment,
            // the bar keeps its length, since stopPlay comes later in this method.
            updatePlayProgress(0);

            btn_1.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            // Stops audio from the previously selected point, so playAction always starts from a
            // stopped player.
            musicPlayer.stopPlay();
            // Only checks that the stored path points to an existing file. An existing file is
            // played later by playAction without another download.
            if (!wavFileExist(lungVolumnResult.getWavPath_1())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_1, 1);

            }
        }

    }

    /**
     * Same steps as btn1Action for point 2, which appears on all three rows; the download callback
     * re-enters here with a null view.
     */
    public void btn2Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 2;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_2.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_2())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_2, 2);
            }
        }
    }

    /**
     * Same steps as btn1Action for point 3, present on all three rows.
     */
    public void btn3Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 3;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_3.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_selected);

            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_3())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_3, 3);
            }
        }

    }

    /**
     * Same steps as btn1Action for point 4, the last point that row one has.
     */
    public void btn4Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 4;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_4.setBackgroundResource(R.drawable.bg_btn_wav_selected);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_4())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_4, 4);
            }
        }
    }

    /**
     * Point 5 exists only on rows two and three, so row one's buttons keep their current
     * backgrounds.
     */
    public void btn5Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 5;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_5())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_5, 5);
            }
        }
    }

    /**
     * Like btn5Action, for point 6 on rows two and three.
     */
    public void btn6Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 6;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_62.setBackgroundResource(R.drawable.bg_btn_wav_selected);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_6())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_6, 6);
            }
        }
    }

    /**
     * Point 7 exists only on row three; rows one and two keep their current backgrounds.
     */
    public void btn7Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 7;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_7())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_7, 7);
            }
        }
    }

    /**
     * Like btn7Action, for point 8 on row three only.
     */
    public void btn8Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 8;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_selected);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_8())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_8, 8);
            }
        }
    }

    /**
     * Like btn7Action, for point 9, the last button of row three.
     */
    public void btn9Action(View v) {
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            playId = 9;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);

            btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);

            btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
            btn_93.setBackgroundResource(R.drawable.bg_btn_wav_selected);

            musicPlayer.stopPlay();
            if (!wavFileExist(lungVolumnResult.getWavPath_9())) {
                downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_9, 9);
            }
        }

    }

    /**
     * 播放
     * 
     * @param v
     */
    public void playAction(View v) {
        // Starts the file for the selected point. playId 0, before any point was picked, starts
        // nothing but still hides the icon. The waveform is reset first so the new file draws on
        // an empty chart, and onCompletion shows the icon again.
        if (checknoData()) {
            ToastUtils.showToast(activity, activity.getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            audio_chart.reset();
            image_play.setVisibility(View.INVISIBLE);
            switch (playId) {
                case 1:
                    musicPlayer.startPlay(lungVolumnResult.getWavPath_1());
                    break;

                case 2:
                    musicPlayer.startPlay(lungVolumnResult.getWavPath_2());
                    break;
                case 3:
                    musicPlayer.startPlay(lungVolumnResult.getWavPath_3());
                    break;
                case 4:
                    musicPlayer.startPlay(lungVolumnResult.getWavPath_4());
                    break;
                case 5:
                    // Points 5 to 9 also log the path before starting, so missing files for those
                    // points show up in the log.
                    Log.e("", " paly path:" + lungVolumnResult.getWavPath_5());

                    musicPlayer.startPlay(lungVolumnResult.getWavPath_5());
                    break;
                case 6:
                    Log.e("", " paly path:" + lungVolumnResult.getWavPath_6());

                    musicPlayer.startPlay(lungVolumnResult.getWavPath_6());
                    break;
                case 7:
                    Log.e("", " paly path:" + lungVolumnResult.getWavPath_7());

                    musicPlayer.startPlay(lungVolumnResult.getWavPath_7());
                    break;
                case 8:
                    Log.e("", " paly path:" + lungVolumnResult.getWavPath_8());

                    musicPlayer.startPlay(lungVolumnResult.getWavPath_8());
                    break;

                case 9:
                    Log.e("", " paly path:" + lungVolumnResult.getWavPath_9());

                    musicPlayer.startPlay(lungVolumnResult.getWavPath_9());
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Screen width in pixels; the progress bar's right margin is computed against it.
     */
    int screenWidth;
    /**
     * Tab markers under the record and detail radio buttons; exactly one is visible after a
     * successful tab switch.
     */
    View view1, view2;
    /**
     * Minimum score of the displayed record. updateUI sets it, and the gauge and the share text
     * read it.
     */
    int minscore;
    /**
     * Sid of the record the screen was opened with, set in onCreate.
     */
    String minSid;

    /**
     * Called when a file finishes. It posts to the UI thread to show the play icon again and to
     * empty the progress bar, which updatePlayProgress does because isPlaying is then false.
     */
    @Override
    public void onCompletion(AudioPlayer musicPlayer) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e("", " 播放结束");
                image_play.setVisibility(View.VISIBLE);
                updatePlayProgress(0);
            }
        });

    }

    /**
     * progress is read as a fraction of the file, 0 to 1, since updatePlayProgress multiplies the
     * screen width by it.
     */
    @Override
    public void onUpdatePlayingProgress(final float progress) {
        updatePlayProgress(progress);
    }

    /**
     * While nothing plays, the bar is emptied whatever progress says: screenWidth - screenWidth *
     * 0 is screenWidth. During playback the margin is screenWidth * (1 - progress). On a
     * 1080-pixel screen, progress 0.25 gives a margin of 810 and a bar 270 pixels long.
     */
    private void updatePlayProgress(final float progress) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e("", " updatePlayProgress:" + progress);
                if (!musicPlayer.isPlaying()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressbgview
                            .getLayoutParams();
                    params.rightMargin = screenWidth - (int) (screenWidth * 0);
                    progressbgview.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressbgview
                            .getLayoutParams();
                    params.rightMargin = (int) (screenWidth - screenWidth * progress);
                    progressbgview.setLayoutParams(params);
                }

            }
        });
    }

    /**
     * 切换时间
     * 
     * @param v
     */
    public void selectTimeAction(View v) {
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(new Intent(activity, SelectTimeActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the picker returns without a result, and then nothing changes.
        // Otherwise the label is built from the picked days, and the query runs from 00:00:00 of
        // the start day to 23:59:59 of the end day, so both whole days are included.
        if (requestCode == 1 && data != null) {
            SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data
                    .getSerializableExtra(SelectTimeActivity.Extra_StartDate);
            SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data
                    .getSerializableExtra(SelectTimeActivity.Extra_EndDate);
            tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d", startdate.getYear(),
                    startdate.getMonth(), startdate.getDay(), enddate.getYear(), enddate.getMonth(), enddate.getDay()));
            String beginDate = String.format("%04d-%02d-%02d 00:00:00", startdate.getYear(), startdate.getMonth(),
                    startdate.getDay());
            String endDate = String.format("%04d-%02d-%02d 23:59:59", enddate.getYear(), enddate.getMonth(),
                    enddate.getDay());
            // Replaces the whole list with the range's records and then shows the last one.
            queryRecent(beginDate, endDate);

        }
    }

    /**
     * Null or empty paths count as missing, so a record without a stored path always triggers a
     * download.
     */
    private boolean wavFileExist(String filePath) {
        boolean isExists = false;
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            isExists = file.exists();
        }
        return isExists;
    }

    /**
     * Fetches the WAV for one point into a local file, then reselects that point. The progress
     * dialog is shown first, and every callback dismisses it. A null wavURL takes the long path:
     * ask eval/result for the per-point entries, update the record and the database, then
     * download. A known URL downloads directly.
     */
    private void downloadWAV(final int resultId, String wavURL, final int index) {
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity);
        progressDialog.show();
        progressDialog.setProgress(0.0f);
        // 如果WAV相对路径不存在，则从服务器获取,否则直接开始下载
        String fileName = BCUtil.getLungVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                familyMember.getMemberId(), index, lungVolumnResult.getMeasureDate());
        // The file name is built from the account, member, point index and measure date, so the
        // same point of the same session always maps to the same path.
        final String filePath = BCUtil.getLungVolumnWAVPath() + "/" + fileName;
        if (wavURL == null) {
            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
            SelletixHttpProgram httpProgram = new SelletixHttpProgram();
            httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
            httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
            httpProgram.add("token", mySharedPreferences.getUserToken());
            httpProgram.add("id", "" + resultId);
            httpProgram.add("type", "0");
            // Adds the app's default parameters to the request after the account, password, token,
            // id and type fields.
            BCUtil.addDefaultProgram(LungVolumeResultActivity.this, httpProgram);
            httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed as soon as the metadata arrives, even though the
                    // download that follows reports progress to the same dialog object.
                    progressDialog.dismiss();
                    Log.e("", "呼吸音文件 response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Only code 1 is handled. Any other code, or a parse error, just closes
                        // the dialog.
                        if (code == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                String path = jsonObject2.getString("path");
                                // Each entry is matched by the point suffix its path contains,
                                // tested from 1.wav to 9.wav. The first suffix found decides which
                                // point's result, status, score and URL are overwritten.
                                if (path.contains("1.wav")) {
                                    lungVolumnResult.setResult_1(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_1(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_1(jsonObject2.getInt("score"));
                                    lungVolumnResult.wavURL_1 = path;

                                } else if (path.contains("2.wav")) {
                                    lungVolumnResult.setResult_2(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_2(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_2(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_2 = path;
                                } else if (path.contains("3.wav")) {
                                    lungVolumnResult.setResult_3(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_3(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_3(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_3 = path;
                                } else if (path.contains("4.wav")) {
                                    lungVolumnResult.setResult_4(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_4(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_4(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_4 = path;
                                } else if (path.contains("5.wav")) {
                                    lungVolumnResult.setResult_5(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_5(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_5(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_5 = path;
                                } else if (path.contains("6.wav")) {
                                    lungVolumnResult.setResult_6(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_6(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_6(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_6 = path;
                                } else if (path.contains("7.wav")) {
                                    lungVolumnResult.setResult_7(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_7(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_7(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_7 = path;
                                } else if (path.contains("8.wav")) {
                                    lungVolumnResult.setResult_8(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_8(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_8(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_8 = path;
                                } else if (path.contains("9.wav")) {
                                    lungVolumnResult.setResult_9(jsonObject2.getString("result"));
                                    lungVolumnResult.setStatus_9(jsonObject2.getInt("status"));
                                    lungVolumnResult.setScore_9(jsonObject2.getInt("score"));

                                    lungVolumnResult.wavURL_9 = path;
                                }
                            }

                            // The fresh per-point values are merged into the local row with the
                            // same memberId and measureDate. If no such row exists, the in-memory
                            // record is saved as a new one.
                            List<LungVolumnResult> lungVolumnResults = new Select().from(LungVolumnResult.class)
                                    .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                            String.valueOf(lungVolumnResult.getMeasureDate()))
                                    .execute();
                            if (lungVolumnResults != null
                                    && lungVolumnResults.size() > 0) {
                                LungVolumnResult lResult = lungVolumnResults.get(0);
                                lResult.setResult_1(lungVolumnResult.getResult_1());
                                lResult.setResult_2(lungVolumnResult.getResult_2());
                                lResult.setResult_3(lungVolumnResult.getResult_3());
                                lResult.setResult_4(lungVolumnResult.getResult_4());
                                lResult.setResult_5(lungVolumnResult.getResult_5());
                                lResult.setResult_6(lungVolumnResult.getResult_6());
                                lResult.setResult_7(lungVolumnResult.getResult_7());
                                lResult.setResult_8(lungVolumnResult.getResult_8());
                                lResult.setResult_9(lungVolumnResult.getResult_9());

                                lResult.setStatus_1(lungVolumnResult.getStatus_1());
                                lResult.setStatus_2(lungVolumnResult.getStatus_2());
                                lResult.setStatus_3(lungVolumnResult.getStatus_3());
                                lResult.setStatus_4(lungVolumnResult.getStatus_4());
                                lResult.setStatus_5(lungVolumnResult.getStatus_5());
                                lResult.setStatus_6(lungVolumnResult.getStatus_6());
                                lResult.setStatus_7(lungVolumnResult.getStatus_7());
                                lResult.setStatus_8(lungVolumnResult.getStatus_8());
                                lResult.setStatus_9(lungVolumnResult.getStatus_9());

                                lResult.setScore_1(lungVolumnResult.getScore_1());
                                lResult.setScore_2(lungVolumnResult.getScore_2());
                                lResult.setScore_3(lungVolumnResult.getScore_3());
                                lResult.setScore_4(lungVolumnResult.getScore_4());
                                lResult.setScore_5(lungVolumnResult.getScore_5());
                                lResult.setScore_6(lungVolumnResult.getScore_6());
                                lResult.setScore_7(lungVolumnResult.getScore_7());
                                lResult.setScore_8(lungVolumnResult.getScore_8());
                                lResult.setScore_9(lungVolumnResult.getScore_9());

                                lResult.save();

                            } else {
                                lungVolumnResult.save();
                            }
                            // Picks the URL of the requested point from the values the reply just
                            // filled in. An index outside 1 to 9 leaves the empty string.
                            String url = "";
                            switch (index) {
                                case 1:
                                    url = lungVolumnResult.wavURL_1;
                                    break;

                                case 2:
                                    url = lungVolumnResult.wavURL_2;
                                    break;
                                case 3:
                                    url = lungVolumnResult.wavURL_3;
                                    break;

                                case 4:
                                    url = lungVolumnResult.wavURL_4;
                                    break;
                                case 5:
                                    url = lungVolumnResult.wavURL_5;
                                    break;

                                case 6:
                                    url = lungVolumnResult.wavURL_6;
                                    break;
                                case 7:
                                    url = lungVolumnResult.wavURL_7;
                                    break;
                                case 8:
                                    url = lungVolumnResult.wavURL_8;
                                    break;
                                case 9:
                                    url = lungVolumnResult.wavURL_9;
                                    break;
                                default:
                                    break;

                            }

                            SelletixHttpClient httpClient = new SelletixHttpClient(url);

                            // 将文件下载并保存
                            httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {

                                // On success, filePath is stored on the displayed record and on
                                // its local row. Then the point's button handler is called, so the
                                // selection is redrawn with the file present. The lungVolumnResult
                                // field is read when this callback runs, not when the download
                                // began.
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();

                                    if (index == 1) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_1(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_1(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }

                                        btn1Action(null);
                                    } else if (index == 2) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_2(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_2(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }

                                        btn2Action(null);

                                    } else if (index == 3) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_3(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_3(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }

                                        btn3Action(null);

                                    } else if (index == 4) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_4(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_4(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }

                                        btn4Action(null);
                                    } else if (index == 5) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_5(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_5(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn5Action(null);
                                    } else if (index == 6) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_6(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_6(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn6Action(null);
                                    } else if (index == 7) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_7(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_7(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn7Action(null);
                                    } else if (index == 8) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_8(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_8(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn8Action(null);
                                    } else if (index == 9) {
                                        List<LungVolumnResult> lungVolumnResults = new Select()
                                                .from(LungVolumnResult.class)
                                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                                .execute();

                                        lungVolumnResult.setWavPath_9(filePath);
                                        if (lungVolumnResults != null
                                                && lungVolumnResults.size() > 0) {
                                            LungVolumnResult lResult = lungVolumnResults.get(0);
                                            lResult.setWavPath_9(filePath);
                                            lResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn9Action(null);
                                    }

                                }

                                @Override
                                public void onFailure(String url, IOException exception) {
                                    // A failed download stores no path, so the next tap on the
                                    // point tries again.
                                    progressDialog.dismiss();

                                }

                                @Override
                                public void onProgress(float downloadPorgress) {
                                    Log.e("", "下载进度 :" + downloadPorgress);
                                    // Download progress is passed straight to the dialog; progress
                                    // values come from the HTTP client.
                                    progressDialog.setProgress(downloadPorgress);
                                }

                            });
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                    }
                }

                // A failed metadata request only closes the dialog. The record keeps its null URL,
                // so the next tap repeats the request.
                @Override
                public void onFailure(String url, IOException exception) {
                    progressDialog.dismiss();

                }
            });
        } else {
            // Known URL: the file is downloaded straight to filePath, skipping the metadata
            // request. Success handling is the same as in the branch above.
            SelletixHttpClient httpClient = new SelletixHttpClient(wavURL);

            // 将文件下载并保存
            httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {

                @Override
                public void onResponse(String response) {
                    // Success writes the path the same way as after the metadata request: the
                    // displayed record, then the matching local row (or a new one), then the
                    // point's button handler.
                    progressDialog.dismiss();
                    if (index == 1) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_1(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_1(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }

                        btn1Action(null);
                    } else if (index == 2) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_2(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_2(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }

                        btn2Action(null);

                    } else if (index == 3) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_3(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_3(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }

                        btn3Action(null);

                    } else if (index == 4) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_4(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_4(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }

                        btn4Action(null);
                    } else if (index == 5) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_5(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_5(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn5Action(null);
                    } else if (index == 6) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_6(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_6(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn6Action(null);
                    } else if (index == 7) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_7(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_7(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn7Action(null);
                    } else if (index == 8) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_8(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_8(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn8Action(null);
                    } else if (index == 9) {
                        List<LungVolumnResult> lungVolumnResults = new Select()
                                .from(LungVolumnResult.class)
                                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                                        String.valueOf(lungVolumnResult.getMeasureDate()))
                                .execute();

                        lungVolumnResult.setWavPath_9(filePath);
                        if (lungVolumnResults != null
                                && lungVolumnResults.size() > 0) {
                            LungVolumnResult lResult = lungVolumnResults.get(0);
                            lResult.setWavPath_9(filePath);
                            lResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn9Action(null);
                    }

                }

                @Override
                public void onFailure(String url, IOException exception) {
                    // As in the branch above, a failure leaves the stored path unset, so a later
                    // tap retries.
                    progressDialog.dismiss();

                }

                @Override
                public void onProgress(float downloadPorgress) {

                    Log.e("", "下载进度 :" + downloadPorgress);
                    progressDialog.setProgress(downloadPorgress);
                }

            });
        }
    }

    /**
     * Turns raw playback bytes into chart points. Samples are read as little-endian 16-bit pairs,
     * and only every rateX bytes. Stopping below readsize - 1 keeps i + 1 inside the read data.
     * Bytes 0x34 then 0x12 give 0x1234, which is 4660. postInvalidate works from any thread,
     * unlike invalidate.
     */
    @Override
    public void onPlayAudioData(byte[] audiodata, int readsize) {
        int s = readsize - 1;
        for (int i = 0; i < s; i += rateX) {
            // 两个字节拼成一个采样值
            short value = (short) ((audiodata[i + 1] | 0) << 8 | (audiodata[i] & 0xff));
            audio_chart.addValue(value);

        }
        audio_chart.postInvalidate();

    }

    /**
     * Loads every record in a picked date range, up to 10000 rows, and replaces the list. Rows
     * arrive flat. Consecutive rows with the same id are merged into one record, and each new id
     * becomes a record inserted at index 0. Ids 7, 7, 5 therefore give the list [record 5, record
     * 7], where record 7 holds the points of both its rows.
     */
    private void queryRecent(String beginDate, String endDate) {
        querying = true;
        // Clearing canloadMore stops left-scroll paging after a range query.
        canloadMore = false;
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/l");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", "" + familyMember.getMemberId());
        httpProgram.add("beginDate", beginDate);
        httpProgram.add("endDate", endDate);

        httpProgram.add("from", "0");
        httpProgram.add("size", "10000");
        BCUtil.addDefaultProgram(LungVolumeResultActivity.this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

            @Override
            public void onResponse(String response) {
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // The list is cleared only once a code-1 reply arrives, so a failed
                        // request keeps the old history.
                        lungVolumnResults.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        LungVolumnResult lungVolumnResultreg = new LungVolumnResult();
                        // An empty range returns here with the list already cleared and the chart
                        // not redrawn.
                        if (jsonArray.length() <= 0) {
                            querying = false;
                            return;
                        }
                        JSONObject jsonObjectone = jsonArray.getJSONObject(0);
                        int id = jsonObjectone.getInt("id");
                        lungVolumnResultreg.setResultId(id);

                        lungVolumnResultreg.setMeasurePlaceEn(jsonObjectone.getString("measurePlaceEn"));

                        lungVolumnResultreg.setMeasurePlace(jsonObjectone.getString("measurePlace"));
                        lungVolumnResultreg.setMeasureDate(jsonObjectone.getString("measureDate"));
                        lungVolumnResultreg.setMemberId(familyMember.getMemberId());

                        JSONArray itemsarray = jsonObjectone.getJSONArray("items");
                        // Only the first item of the first row is read here. The loop below starts
                        // at i = 0, whose id matches, and fills in all of that row's items.
                        JSONObject item = itemsarray.getJSONObject(0);
                        String point = item.getString("point");
                        if (point.equals("p1")) {
                            lungVolumnResultreg.setResult_1(item.getString("result"));
                            lungVolumnResultreg.setScore_1(item.getInt("score"));
                            lungVolumnResultreg.setStatus_1(item.getInt("status"));
                            lungVolumnResultreg.setSid_1(item.getString("sid"));
                        } else if (point.equals("p2")) {
                            lungVolumnResultreg.setResult_2(item.getString("result"));
                            lungVolumnResultreg.setScore_2(item.getInt("score"));
                            lungVolumnResultreg.setStatus_2(item.getInt("status"));
                            lungVolumnResultreg.setSid_2(item.getString("sid"));

                        } else if (point.equals("p3")) {
                            lungVolumnResultreg.setResult_3(item.getString("result"));
                            lungVolumnResultreg.setScore_3(item.getInt("score"));
                            lungVolumnResultreg.setStatus_3(item.getInt("status"));
                            lungVolumnResultreg.setSid_3(item.getString("sid"));

                        } else if (point.equals("p4")) {
                            lungVolumnResultreg.setResult_4(item.getString("result"));
                            lungVolumnResultreg.setScore_4(item.getInt("score"));
                            lungVolumnResultreg.setStatus_4(item.getInt("status"));

                            lungVolumnResultreg.setSid_4(item.getString("sid"));

                        } else if (point.equals("p5")) {
                            lungVolumnResultreg.setResult_5(item.getString("result"));
                            lungVolumnResultreg.setScore_5(item.getInt("score"));
                            lungVolumnResultreg.setStatus_5(item.getInt("status"));

                            lungVolumnResultreg.setSid_5(item.getString("sid"));

                        } else if (point.equals("p6")) {
                            lungVolumnResultreg.setResult_6(item.getString("result"));
                            lungVolumnResultreg.setScore_6(item.getInt("score"));
                            lungVolumnResultreg.setStatus_6(item.getInt("status"));

                            lungVolumnResultreg.setSid_6(item.getString("sid"));

                        } else if (point.equals("p7")) {
                            lungVolumnResultreg.setResult_7(item.getString("result"));
                            lungVolumnResultreg.setScore_7(item.getInt("score"));
                            lungVolumnResultreg.setStatus_7(item.getInt("status"));

                            lungVolumnResultreg.setSid_7(item.getString("sid"));

                        } else if (point.equals("p8")) {
                            lungVolumnResultreg.setResult_8(item.getString("result"));
                            lungVolumnResultreg.setScore_8(item.getInt("score"));
                            lungVolumnResultreg.setStatus_8(item.getInt("status"));

                            lungVolumnResultreg.setSid_8(item.getString("sid"));

                        } else if (point.equals("p9")) {
                            lungVolumnResultreg.setResult_9(item.getString("result"));
                            lungVolumnResultreg.setScore_9(item.getInt("score"));
                            lungVolumnResultreg.setStatus_9(item.getInt("status"));

                            lungVolumnResultreg.setSid_9(item.getString("sid"));

                        }
                        lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                        lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                        lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));
                        // Inserting at index 0 puts records in the reverse of the reply's order.
                        lungVolumnResults.add(0, lungVolumnResultreg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObjectone = jsonArray.getJSONObject(i);
                            int membertag = jsonObjectone.getInt("id");
                            // A new id starts a new record. An equal id adds its items to the
                            // record built last, so all rows of one record must be adjacent in the
                            // reply.
                            if (membertag != id) {
                                lungVolumnResultreg = new LungVolumnResult();
                                lungVolumnResultreg.setResultId(membertag);
                                lungVolumnResultreg.setMeasurePlaceEn(jsonObjectone.getString("measurePlaceEn"));

                                lungVolumnResultreg.setMeasurePlace(jsonObjectone.getString("measurePlace"));
                                lungVolumnResultreg.setMeasureDate(jsonObjectone.getString("measureDate"));
                                lungVolumnResultreg.setMemberId(familyMember.getMemberId());

                                itemsarray = jsonObjectone.getJSONArray("items");
                                for (int j = 0; j < itemsarray.length(); j++) {
                                    item = itemsarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        lungVolumnResultreg.setResult_1(item.getString("result"));
                                        lungVolumnResultreg.setScore_1(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_1(item.getInt("status"));
                                        lungVolumnResultreg.setSid_1(item.getString("sid"));

                                    } else if (point.equals("p2")) {
                                        lungVolumnResultreg.setResult_2(item.getString("result"));
                                        lungVolumnResultreg.setScore_2(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_2(item.getInt("status"));
                                        lungVolumnResultreg.setSid_2(item.getString("sid"));

                                    } else if (point.equals("p3")) {
                                        lungVolumnResultreg.setResult_3(item.getString("result"));
                                        lungVolumnResultreg.setScore_3(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_3(item.getInt("status"));
                                        lungVolumnResultreg.setSid_3(item.getString("sid"));

                                    } else if (point.equals("p4")) {
                                        lungVolumnResultreg.setResult_4(item.getString("result"));
                                        lungVolumnResultreg.setScore_4(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_4(item.getInt("status"));
                                        lungVolumnResultreg.setSid_4(item.getString("sid"));

                                    } else if (point.equals("p5")) {
                                        lungVolumnResultreg.setResult_5(item.getString("result"));
                                        lungVolumnResultreg.setScore_5(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_5(item.getInt("status"));
                                        lungVolumnResultreg.setSid_5(item.getString("sid"));

                                    } else if (point.equals("p6")) {
                                        lungVolumnResultreg.setResult_6(item.getString("result"));
                                        lungVolumnResultreg.setScore_6(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_6(item.getInt("status"));
                                        lungVolumnResultreg.setSid_6(item.getString("sid"));

                                    } else if (point.equals("p7")) {
                                        lungVolumnResultreg.setResult_7(item.getString("result"));
                                        lungVolumnResultreg.setScore_7(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_7(item.getInt("status"));
                                        lungVolumnResultreg.setSid_7(item.getString("sid"));

                                    } else if (point.equals("p8")) {
                                        lungVolumnResultreg.setResult_8(item.getString("result"));
                                        lungVolumnResultreg.setScore_8(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_8(item.getInt("status"));
                                        lungVolumnResultreg.setSid_8(item.getString("sid"));

                                    } else if (point.equals("p9")) {
                                        lungVolumnResultreg.setResult_9(item.getString("result"));
                                        lungVolumnResultreg.setScore_9(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_9(item.getInt("status"));
                                        lungVolumnResultreg.setSid_9(item.getString("sid"));

                                    }
                                }

                                lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                                lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                                lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));
                                lungVolumnResults.add(0, lungVolumnResultreg);
                                // id tracks the last id seen, so the next row is compared with its
                                // direct predecessor.
                                id = membertag;
                            } else {
                                // tag相等
                                itemsarray = jsonObjectone.getJSONArray("items");
                                for (int j = 0; j < itemsarray.length(); j++) {
                                    item = itemsarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        lungVolumnResultreg.setResult_1(item.getString("result"));
                                        lungVolumnResultreg.setScore_1(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_1(item.getInt("status"));
                                        lungVolumnResultreg.setSid_1(item.getString("sid"));
                                    } else if (point.equals("p2")) {
                                        lungVolumnResultreg.setResult_2(item.getString("result"));
                                        lungVolumnResultreg.setScore_2(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_2(item.getInt("status"));
                                        lungVolumnResultreg.setSid_2(item.getString("sid"));

                                    } else if (point.equals("p3")) {
                                        lungVolumnResultreg.setResult_3(item.getString("result"));
                                        lungVolumnResultreg.setScore_3(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_3(item.getInt("status"));
                                        lungVolumnResultreg.setSid_3(item.getString("sid"));

                                    } else if (point.equals("p4")) {
                                        lungVolumnResultreg.setResult_4(item.getString("result"));
                                        lungVolumnResultreg.setScore_4(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_4(item.getInt("status"));
                                        lungVolumnResultreg.setSid_4(item.getString("sid"));

                                    } else if (point.equals("p5")) {
                                        lungVolumnResultreg.setResult_5(item.getString("result"));
                                        lungVolumnResultreg.setScore_5(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_5(item.getInt("status"));
                                        lungVolumnResultreg.setSid_5(item.getString("sid"));

                                    } else if (point.equals("p6")) {
                                        lungVolumnResultreg.setResult_6(item.getString("result"));
                                        lungVolumnResultreg.setScore_6(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_6(item.getInt("status"));
                                        lungVolumnResultreg.setSid_6(item.getString("sid"));

                                    } else if (point.equals("p7")) {
                                        lungVolumnResultreg.setResult_7(item.getString("result"));
                                        lungVolumnResultreg.setScore_7(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_7(item.getInt("status"));
                                        lungVolumnResultreg.setSid_7(item.getString("sid"));

                                    } else if (point.equals("p8")) {
                                        lungVolumnResultreg.setResult_8(item.getString("result"));
                                        lungVolumnResultreg.setScore_8(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_8(item.getInt("status"));
                                        lungVolumnResultreg.setSid_8(item.getString("sid"));

                                    } else if (point.equals("p9")) {
                                        lungVolumnResultreg.setResult_9(item.getString("result"));
                                        lungVolumnResultreg.setScore_9(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_9(item.getInt("status"));
                                        lungVolumnResultreg.setSid_9(item.getString("sid"));

                                    }
                                }
                                lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                                lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                                lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));
                            }

                        }

                        ArrayList<HealthChartView.XValue> values = new ArrayList<HealthChartView.XValue>();

                        if (lungVolumnResults.size() > 0) {
                            // A fresh range may have older pages again, so the all-loaded flag is
                            // reset.
                            hasLoadAll = false;
                            String startTimeStr = beginDate;
                            String endTimestr = endDate;
                            // The chart selection is cleared before the new values go in;
                            // onClickDataIndex below then selects the last record.
                            heart_chart.setClickIndex(-1);
                            // Both branches draw the picked range unchanged; only the log text
                            // differs.
                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    // The loop leaves the lungVolumnResult field on the last
                                    // record, which onClickDataIndex then sets again explicitly.
                                    lungVolumnResult = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(),
                                            lungVolumnResult.getMinScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                heart_chart.setValues(values, startTimeStr, endTimestr, true, true);

                            } else {
                                Log.e("", " 跨度小于7天");
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    lungVolumnResult = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(),
                                            lungVolumnResult.getMinScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                heart_chart.setValues(values, startTimeStr, endTimestr, true, true);

                            }

                            // 更新UI: the last record is shown as a tap on it shows it, with its count.
                            onClickDataIndex(lungVolumnResults.size() - 1);

                        } else {
                            heart_chart.setValues(values, beginDate, endDate, true, true);
                        }

                    }
                    // Also reached when code is not 1, so the flag is cleared without touching the
                    // list.
                    querying = false;
                } catch (JSONException e) {
                    querying = false;
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {

            }
        });
    }

    /**
     * Fetches history from eval/his/l/n in two modes. With all true it pages older rows, adds them
     * to the list and shows a loading dialog. With all false it asks for one row and only
     * refreshes the displayed record. opening records whether the list was empty before this call,
     * which marks the very first page.
     */
    private void queryRecent(final int size, final boolean all) {
        final boolean opening = lungVolumnResults.isEmpty();
        final MyProgressDialog progressDialog = new MyProgressDialog(LungVolumeResultActivity.this);
        progressDialog.setTitle(getString(R.string.loading));
        // No dialog for background polls, and none while the activity is finishing.
        if (!LungVolumeResultActivity.this.isFinishing() && all) {
            progressDialog.show();
        }

        querying = true;

        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/l/n");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", "" + familyMember.getMemberId());
        if (!all) {
            httpProgram.add("from", "0");
            httpProgram.add("size", "1");
        } else {

            // Paging values scale the record count by 4. With 10 records loaded and size 5, from
            // is 40 and size is 60, both sent as text.
            httpProgram.add("from",
                    "" + (lungVolumnResults.size() * 4));
            httpProgram.add("size",
                    "" + (((lungVolumnResults.size()) + size) * 4));
        }
        BCUtil.addDefaultProgram(LungVolumeResultActivity.this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

            @Override
            public void onResponse(String response) {
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        LungVolumnResult lungVolumnResultreg = new LungVolumnResult();
                        // An empty page returns early, so the chart and hasLoadAll are left as
                        // they were.
                        if (jsonArray.length() <= 0) {
                            querying = false;
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            return;
                        }
                        JSONObject jsonObjectone = jsonArray.getJSONObject(0);
                        int id = jsonObjectone.getInt("id");
                        lungVolumnResultreg.setResultId(id);

                        lungVolumnResultreg.setMeasurePlaceEn(jsonObjectone.getString("measurePlaceEn"));

                        lungVolumnResultreg.setMeasurePlace(jsonObjectone.getString("measurePlace"));
                        lungVolumnResultreg.setMeasureDate(jsonObjectone.getString("measureDate"));
                        lungVolumnResultreg.setMemberId(familyMember.getMemberId());

                        JSONArray itemsarray = jsonObjectone.getJSONArray("items");
                        // Only the first item of the first row is parsed here. The loop below
                        // takes the equal-id branch at i = 0 and reads all its items.
                        JSONObject item = itemsarray.getJSONObject(0);
                        String point = item.getString("point");
                        if (point.equals("p1")) {
                            lungVolumnResultreg.setResult_1(item.getString("result"));
                            lungVolumnResultreg.setScore_1(item.getInt("score"));
                            lungVolumnResultreg.setStatus_1(item.getInt("status"));
                            lungVolumnResultreg.setSid_1(item.getString("sid"));
                        } else if (point.equals("p2")) {
                            lungVolumnResultreg.setResult_2(item.getString("result"));
                            lungVolumnResultreg.setScore_2(item.getInt("score"));
                            lungVolumnResultreg.setStatus_2(item.getInt("status"));
                            lungVolumnResultreg.setSid_2(item.getString("sid"));

                        } else if (point.equals("p3")) {
                            lungVolumnResultreg.setResult_3(item.getString("result"));
                            lungVolumnResultreg.setScore_3(item.getInt("score"));
                            lungVolumnResultreg.setStatus_3(item.getInt("status"));
                            lungVolumnResultreg.setSid_3(item.getString("sid"));

                        } else if (point.equals("p4")) {
                            lungVolumnResultreg.setResult_4(item.getString("result"));
                            lungVolumnResultreg.setScore_4(item.getInt("score"));
                            lungVolumnResultreg.setStatus_4(item.getInt("status"));

                            lungVolumnResultreg.setSid_4(item.getString("sid"));

                        } else if (point.equals("p5")) {
                            lungVolumnResultreg.setResult_5(item.getString("result"));
                            lungVolumnResultreg.setScore_5(item.getInt("score"));
                            lungVolumnResultreg.setStatus_5(item.getInt("status"));

                            lungVolumnResultreg.setSid_5(item.getString("sid"));

                        } else if (point.equals("p6")) {
                            lungVolumnResultreg.setResult_6(item.getString("result"));
                            lungVolumnResultreg.setScore_6(item.getInt("score"));
                            lungVolumnResultreg.setStatus_6(item.getInt("status"));

                            lungVolumnResultreg.setSid_6(item.getString("sid"));

                        } else if (point.equals("p7")) {
                            lungVolumnResultreg.setResult_7(item.getString("result"));
                            lungVolumnResultreg.setScore_7(item.getInt("score"));
                            lungVolumnResultreg.setStatus_7(item.getInt("status"));

                            lungVolumnResultreg.setSid_7(item.getString("sid"));

                        } else if (point.equals("p8")) {
                            lungVolumnResultreg.setResult_8(item.getString("result"));
                            lungVolumnResultreg.setScore_8(item.getInt("score"));
                            lungVolumnResultreg.setStatus_8(item.getInt("status"));

                            lungVolumnResultreg.setSid_8(item.getString("sid"));

                        } else if (point.equals("p9")) {
                            lungVolumnResultreg.setResult_9(item.getString("result"));
                            lungVolumnResultreg.setScore_9(item.getInt("score"));
                            lungVolumnResultreg.setStatus_9(item.getInt("status"));

                            lungVolumnResultreg.setSid_9(item.getString("sid"));

                        }
                        lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                        lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                        lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));
                        // A poll (all false) parses rows but never stores new records.
                        if (all) {
                            lungVolumnResults.add(0, lungVolumnResultreg);

                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObjectone = jsonArray.getJSONObject(i);
                            int membertag = jsonObjectone.getInt("id");
                            // Rows with a new id become new records, added at index 0 only when
                            // all is true.
                            if (membertag != id) {
                                lungVolumnResultreg = new LungVolumnResult();
                                lungVolumnResultreg.setResultId(membertag);
                                lungVolumnResultreg.setMeasurePlaceEn(jsonObjectone.getString("measurePlaceEn"));

                                lungVolumnResultreg.setMeasurePlace(jsonObjectone.getString("measurePlace"));
                                lungVolumnResultreg.setMeasureDate(jsonObjectone.getString("measureDate"));
                                lungVolumnResultreg.setMemberId(familyMember.getMemberId());

                                itemsarray = jsonObjectone.getJSONArray("items");
                                for (int j = 0; j < itemsarray.length(); j++) {
                                    item = itemsarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        lungVolumnResultreg.setResult_1(item.getString("result"));
                                        lungVolumnResultreg.setScore_1(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_1(item.getInt("status"));
                                        lungVolumnResultreg.setSid_1(item.getString("sid"));

                                    } else if (point.equals("p2")) {
                                        lungVolumnResultreg.setResult_2(item.getString("result"));
                                        lungVolumnResultreg.setScore_2(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_2(item.getInt("status"));
                                        lungVolumnResultreg.setSid_2(item.getString("sid"));

                                    } else if (point.equals("p3")) {
                                        lungVolumnResultreg.setResult_3(item.getString("result"));
                                        lungVolumnResultreg.setScore_3(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_3(item.getInt("status"));
                                        lungVolumnResultreg.setSid_3(item.getString("sid"));

                                    } else if (point.equals("p4")) {
                                        lungVolumnResultreg.setResult_4(item.getString("result"));
                                        lungVolumnResultreg.setScore_4(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_4(item.getInt("status"));
                                        lungVolumnResultreg.setSid_4(item.getString("sid"));

                                    } else if (point.equals("p5")) {
                                        lungVolumnResultreg.setResult_5(item.getString("result"));
                                        lungVolumnResultreg.setScore_5(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_5(item.getInt("status"));
                                        lungVolumnResultreg.setSid_5(item.getString("sid"));

                                    } else if (point.equals("p6")) {
                                        lungVolumnResultreg.setResult_6(item.getString("result"));
                                        lungVolumnResultreg.setScore_6(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_6(item.getInt("status"));
                                        lungVolumnResultreg.setSid_6(item.getString("sid"));

                                    } else if (point.equals("p7")) {
                                        lungVolumnResultreg.setResult_7(item.getString("result"));
                                        lungVolumnResultreg.setScore_7(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_7(item.getInt("status"));
                                        lungVolumnResultreg.setSid_7(item.getString("sid"));

                                    } else if (point.equals("p8")) {
                                        lungVolumnResultreg.setResult_8(item.getString("result"));
                                        lungVolumnResultreg.setScore_8(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_8(item.getInt("status"));
                                        lungVolumnResultreg.setSid_8(item.getString("sid"));

                                    } else if (point.equals("p9")) {
                                        lungVolumnResultreg.setResult_9(item.getString("result"));
                                        lungVolumnResultreg.setScore_9(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_9(item.getInt("status"));
                                        lungVolumnResultreg.setSid_9(item.getString("sid"));

                                    }
                                }

                                lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                                lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                                lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));

                                if (all) {
                                    lungVolumnResults.add(0, lungVolumnResultreg);
                                }
                                id = membertag;
                            } else {
                                // tag相等
                                String statustext3 = getResources().getString(R.string.result_text_heart3);

                                if (i == 0) {

                                    if (!jsonObjectone.getString("result").equals(statustext3)) {
                                        itemsarray = jsonObjectone.getJSONArray("items");
                                        for (int j = 0; j < itemsarray.length(); j++) {
                                            item = itemsarray.getJSONObject(j);
                                            point = item.getString("point");
                                            if (point.equals("p1")) {
                                                // These writes go to whichever record is displayed,
                                                // not to a record looked up by id.
                                                lungVolumnResult.setResult_1(item.getString("result"));
                                                lungVolumnResult.setScore_1(item.getInt("score"));
                                                lungVolumnResult.setStatus_1(item.getInt("status"));
                                                lungVolumnResult.setSid_1(item.getString("sid"));

                                            } else if (point.equals("p2")) {
                                                lungVolumnResult.setResult_2(item.getString("result"));
                                                lungVolumnResult.setScore_2(item.getInt("score"));
                                                lungVolumnResult.setStatus_2(item.getInt("status"));
                                                lungVolumnResult.setSid_2(item.getString("sid"));

                                            } else if (point.equals("p3")) {
                                                lungVolumnResult.setResult_3(item.getString("result"));
                                                lungVolumnResult.setScore_3(item.getInt("score"));
                                                lungVolumnResult.setStatus_3(item.getInt("status"));
                                                lungVolumnResult.setSid_3(item.getString("sid"));

                                            } else if (point.equals("p4")) {
                                                lungVolumnResult.setResult_4(item.getString("result"));
                                                lungVolumnResult.setScore_4(item.getInt("score"));
                                                lungVolumnResult.setStatus_4(item.getInt("status"));
                                                lungVolumnResult.setSid_4(item.getString("sid"));
                                            } else if (point.equals("p5")) {
                                                lungVolumnResult.setResult_5(item.getString("result"));
                                                lungVolumnResult.setScore_5(item.getInt("score"));
                                                lungVolumnResult.setStatus_5(item.getInt("status"));
                                                lungVolumnResult.setSid_5(item.getString("sid"));

                                            } else if (point.equals("p6")) {
                                                lungVolumnResult.setResult_6(item.getString("result"));
                                                lungVolumnResult.setScore_6(item.getInt("score"));
                                                lungVolumnResult.setStatus_6(item.getInt("status"));
                                                lungVolumnResult.setSid_6(item.getString("sid"));
                                            } else if (point.equals("p7")) {
                                                lungVolumnResult.setResult_7(item.getString("result"));
                                                lungVolumnResult.setScore_7(item.getInt("score"));
                                                lungVolumnResult.setStatus_7(item.getInt("status"));
                                                lungVolumnResult.setSid_7(item.getString("sid"));

                                            } else if (point.equals("p8")) {
                                                lungVolumnResult.setResult_8(item.getString("result"));
                                                lungVolumnResult.setScore_8(item.getInt("score"));
                                                lungVolumnResult.setStatus_8(item.getInt("status"));
                                                lungVolumnResult.setSid_8(item.getString("sid"));

                                            } else if (point.equals("p9")) {
                                                lungVolumnResult.setResult_9(item.getString("result"));
                                                lungVolumnResult.setScore_9(item.getInt("score"));
                                                lungVolumnResult.setStatus_9(item.getInt("status"));
                                                lungVolumnResult.setSid_9(item.getString("sid"));

                                            }
                                        }
                                        lungVolumnResult.setMinScore1(jsonObjectone.getInt("minScore"));
                                        lungVolumnResult
                                                .setAllresult(jsonObjectone.getString("result"));
                                        lungVolumnResult.setSid(jsonObjectone.getString("sid"));
                                        mHandler.removeCallbacks(refreshRunnable);

                                        // 更新UI
                                        updateUI();

                                    }
                                }

                                // After that, the items are merged into the record built last, as
                                // in the range query.
                                itemsarray = jsonObjectone.getJSONArray("items");
                                for (int j = 0; j < itemsarray.length(); j++) {
                                    item = itemsarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        lungVolumnResultreg.setResult_1(item.getString("result"));
                                        lungVolumnResultreg.setScore_1(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_1(item.getInt("status"));
                                        lungVolumnResultreg.setSid_1(item.getString("sid"));

                                    } else if (point.equals("p2")) {
                                        lungVolumnResultreg.setResult_2(item.getString("result"));
                                        lungVolumnResultreg.setScore_2(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_2(item.getInt("status"));
                                        lungVolumnResultreg.setSid_2(item.getString("sid"));

                                    } else if (point.equals("p3")) {
                                        lungVolumnResultreg.setResult_3(item.getString("result"));
                                        lungVolumnResultreg.setScore_3(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_3(item.getInt("status"));
                                        lungVolumnResultreg.setSid_3(item.getString("sid"));

                                    } else if (point.equals("p4")) {
                                        lungVolumnResultreg.setResult_4(item.getString("result"));
                                        lungVolumnResultreg.setScore_4(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_4(item.getInt("status"));
                                        lungVolumnResultreg.setSid_4(item.getString("sid"));

                                    } else if (point.equals("p5")) {
                                        lungVolumnResultreg.setResult_5(item.getString("result"));
                                        lungVolumnResultreg.setScore_5(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_5(item.getInt("status"));
                                        lungVolumnResultreg.setSid_5(item.getString("sid"));

                                    } else if (point.equals("p6")) {
                                        lungVolumnResultreg.setResult_6(item.getString("result"));
                                        lungVolumnResultreg.setScore_6(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_6(item.getInt("status"));
                                        lungVolumnResultreg.setSid_6(item.getString("sid"));

                                    } else if (point.equals("p7")) {
                                        lungVolumnResultreg.setResult_7(item.getString("result"));
                                        lungVolumnResultreg.setScore_7(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_7(item.getInt("status"));
                                        lungVolumnResultreg.setSid_7(item.getString("sid"));

                                    } else if (point.equals("p8")) {
                                        lungVolumnResultreg.setResult_8(item.getString("result"));
                                        lungVolumnResultreg.setScore_8(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_8(item.getInt("status"));
                                        lungVolumnResultreg.setSid_8(item.getString("sid"));

                                    } else if (point.equals("p9")) {
                                        lungVolumnResultreg.setResult_9(item.getString("result"));
                                        lungVolumnResultreg.setScore_9(item.getInt("score"));
                                        lungVolumnResultreg.setStatus_9(item.getInt("status"));
                                        lungVolumnResultreg.setSid_9(item.getString("sid"));

                                    }
                                }
                                lungVolumnResultreg.setMinScore1(jsonObjectone.getInt("minScore"));
                                lungVolumnResultreg.setAllresult(jsonObjectone.getString("result"));
                                lungVolumnResultreg.setSid(jsonObjectone.getString("sid"));

                            }

                        }

                        ArrayList<HealthChartView.XValue> values = new ArrayList<HealthChartView.XValue>();

                        // A page shorter than RecentCount * 4 rows sets hasLoadAll. Later left
                        // scrolls then show no_more_data instead of sending a request.
                        if (all && jsonArray.length() < BCConfig.RecentCount * 4) {
                            hasLoadAll = true;
                        }

                        if (lungVolumnResults.size() > 0) {

                            // Only on the first page: the displayed record takes the resultId of
                            // the last list entry, so delete and download requests use that server
                            // id.
                            if (all && opening) {
                                lungVolumnResult.setResultId(
                                        lungVolumnResults.get(lungVolumnResults.size() - 1).getResultId());

                            }
                            String startTimeStr = lungVolumnResults.get(0).getMeasureDate();
                            String endTimestr = lungVolumnResults.get(lungVolumnResults.size() - 1).getMeasureDate();
                            // Spans over seven days use the first and last records' dates as the
                            // chart range. Shorter spans are widened to seven days ending at the
                            // last record: 6 * 24 * 60 * 60 * 1000 is 518400000 ms, six days
                            // before the end date.
                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    // These loops leave the lungVolumnResult field on the last
                                    // list entry. The views are not redrawn here, so later play,
                                    // share and delete calls act on that entry.
                                    lungVolumnResult = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(),
                                            lungVolumnResult.getMinScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                // The last two arguments pass all, so polls redraw the chart with
                                // both set to false.
                                heart_chart.setValues(values, startTimeStr, endTimestr, all, all);

                            } else {
                                Log.e("", " 跨度小于7天");
                                long startTime = BCUtil.formatTimeSringToLong(endTimestr) - 6 * 24 * 60 * 60 * 1000;
                                String startTimeStr1 = BCUtil.formatTimeLongToString(startTime);
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    lungVolumnResult = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(),
                                            lungVolumnResult.getMinScore()));
                                }
                                updateDateRange(startTimeStr1, endTimestr);
                                heart_chart.setValues(values, startTimeStr1, endTimestr, all, all);

                            }
                        }

                        // Also reached by polls, whose dialog was never shown, so isShowing guards
                        // the dismiss.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                    querying = false;
                } catch (JSONException e) {
                    querying = false;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                // The toast appears only for one specific host-resolution message. Every failure
                // clears querying and closes the dialog.
                querying = false;
                if (exception.getMessage()
                        .equals("Unable to resolve host \"server.example\": No address associated with hostname")) {
                    Toast.makeText(LungVolumeResultActivity.this.getApplicationContext(), "网络环境不好，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Lets onScrollLeft page; starts true and is cleared by the range query.
     */
    boolean canloadMore = true;
    /**
     * Set once a page comes back short and cleared by a range query. While it is set, loadMore
     * only shows a toast.
     */
    boolean hasLoadAll;

    /**
     * History records. Their indices are the chart's point indices, used by onClickDataIndex and
     * getClickIndex.
     */
    List<LungVolumnResult> lungVolumnResults = new ArrayList<LungVolumnResult>();
    /**
     * Set to true when a history request starts and back to false when its reply is handled.
     */
    boolean querying = false;

    /**
     * Expects strings of at least ten characters in the yyyy-MM-dd form and slices positions 0-4,
     * 5-7 and 8-10, so yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd. The raw strings are kept for
     * deleteResult's redraw.
     */
    private void updateDateRange(String beginTime, String endTime) {

        StartTime = beginTime;
        EndTime = endTime;

        tv_date_range.setText(String.format("%s/%s/%s-%s/%s/%s", beginTime.substring(0, 4), beginTime.substring(5, 7),
                beginTime.substring(8, 10), endTime.substring(0, 4), endTime.substring(5, 7), endTime.substring(8, 10)));
    }

    /**
     * Makes the record at index the displayed one, and a tap also stops the poll for good. Records
     * built from server replies carry no WAV paths. The paths are copied from the local row with
     * the same memberId and measureDate when one exists.
     */
    @Override
    public void onClickDataIndex(int index) {
        mHandler.removeCallbacks(refreshRunnable);
        lungVolumnResult = lungVolumnResults.get(index);

        List<LungVolumnResult> lungVolumnResultAlls = new Select()
                .from(LungVolumnResult.class)
                .where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?",
                        String.valueOf(lungVolumnResult.getMeasureDate()))
                .execute();
        if ((lungVolumnResultAlls != null) && (lungVolumnResultAlls.size() > 0)) {
            lungVolumnResult.setWavPath_1(lungVolumnResultAlls.get(0).getWavPath_1());

            lungVolumnResult.setWavPath_2(lungVolumnResultAlls.get(0).getWavPath_2());

            lungVolumnResult.setWavPath_3(lungVolumnResultAlls.get(0).getWavPath_3());
            lungVolumnResult.setWavPath_4(lungVolumnResultAlls.get(0).getWavPath_4());
            lungVolumnResult.setWavPath_5(lungVolumnResultAlls.get(0).getWavPath_5());
            lungVolumnResult.setWavPath_6(lungVolumnResultAlls.get(0).getWavPath_6());
            lungVolumnResult.setWavPath_7(lungVolumnResultAlls.get(0).getWavPath_7());
            lungVolumnResult.setWavPath_8(lungVolumnResultAlls.get(0).getWavPath_8());
            lungVolumnResult.setWavPath_9(lungVolumnResultAlls.get(0).getWavPath_9());

        }
        // count comes from which sids are set. sid_4 alone gives 4, sid_4 and sid_6 give 6, and
        // all three give 9. Any other mix, such as no sid_4, falls back to 4.
        if ((!lungVolumnResult.getSid_4().equals("")) && (lungVolumnResult.getSid_6().equals(""))
                && (lungVolumnResult.getSid_9().equals(""))) {
            count = 4;
        } else if ((!lungVolumnResult.getSid_4().equals("")) && (!lungVolumnResult.getSid_6().equals(""))
                && (lungVolumnResult.getSid_9().equals(""))) {
            count = 6;
        } else if ((!lungVolumnResult.getSid_4().equals("")) && (!lungVolumnResult.getSid_6().equals(""))
                && (!lungVolumnResult.getSid_9().equals(""))) {
            count = 9;
        } else {
            count = 4;
        }

        updateUI();

        audio_chart.reset();
        audio_chart.setVisibility(View.VISIBLE);

        // Playback and point selection are reset. playId keeps its old value, but the play icon
        // stays hidden until a point button is tapped again.
        musicPlayer.stopPlay();
        image_play.setVisibility(View.INVISIBLE);
        updatePlayProgress(0);

        btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal);

        btn_12.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_22.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_32.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_42.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_52.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_62.setBackgroundResource(R.drawable.bg_btn_wav_normal);

        btn_13.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_23.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_33.setBackgroundResource(R.drawable.bg_btn_wav_normal);

        btn_43.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_53.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_63.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_73.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_83.setBackgroundResource(R.drawable.bg_btn_wav_normal);
        btn_93.setBackgroundResource(R.drawable.bg_btn_wav_normal);

    }

    /**
     * Each left scroll cancels the pending page request and re-posts it 150 ms later, so a burst
     * of scroll events results in one loadMore.
     */
    @Override
    public void onScrollLeft() {
        if (canloadMore) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 150);
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            Log.e("", " 向左滑动");
            loadMore();
        }
    };

    /**
     * Requests RecentCount more records; queryRecent derives the offsets from the current list
     * size.
     */
    private void loadMore() {

        if (hasLoadAll) {
            ToastUtils.showToast(activity, getString(R.string.no_more_data), 2000);
        } else {
            queryRecent(BCConfig.RecentCount, true);
        }
    }

    /**
     * Acts only while audio plays: the line chart is hidden and the samples go to the surface
     * view. onResume and chart taps make the line chart visible again.
     */
    @Override
    public void onRecordData(final ArrayList<Short> info) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (musicPlayer.isPlaying()) {
                    audio_chart.setVisibility(View.GONE);
                    audioSurfaceView.setAudioData(info);
                }
            }
        });

    }

    /**
     * 显示引导框
     */
    private void showGuide() {
        // The shown flag is saved on any dismissal, including back or outside taps.
        MeasureGuideDialog dialog = new MeasureGuideDialog(activity);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mySharedPreferences.saveShownResultGuide(true);
            }
        });
    }

    /**
     * Left is OK and deletes the record displayed when it is tapped; right cancels. getRighrButton
     * is MyDialog's own spelling.
     */
    private void showDeleteDialog() {
        final MyDialog myDialog = new MyDialog(activity);
        myDialog.setContent(getString(R.string.sure_to_delete));
        myDialog.setLeftButtonText(getString(R.string.ok));
        myDialog.setRightButtonText(getString(R.string.cancel));
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
                deleteResult(lungVolumnResult);
            }
        });
        myDialog.getRighrButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * 删除数据
     * 
     * @param lungVolumnResult
     */
    protected void deleteResult(LungVolumnResult lungVolumnResult) {
        // Deletes on the server by resultId, then updates the list, summary and chart locally. The
        // parameter shadows the field, which is why the field is reached through
        // LungVolumeResultActivity.this.
        int id = lungVolumnResult.getResultId();
        Log.e("", " delte id：" + id);
        final MyProgressDialog progressDialog = new MyProgressDialog(activity);
        progressDialog.show();
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ls/eval/delete/" + id);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(LungVolumeResultActivity.this, httpProgram);
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {

            @Override
            public void onResponse(String response) {
                Log.e("", " response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Any code other than 1 does nothing beyond the already dismissed dialog.
                    if (code == 1) {

                        // 发送删除广播
                        sendDeleteBroadcast();

                        // With no point tapped the last entry is the one shown.
                        int oldIndex = heart_chart.getClickIndex();
                        if (oldIndex < 0) oldIndex = lungVolumnResults.size() - 1;
                        Log.e("", "  oldIndex:" + oldIndex);
                        lungVolumnResults.remove(oldIndex);
                        // Selection moves to the previous entry. Removing index 0 first shows a
                        // blank record, then entry 0 if any remain. With three entries and index 0
                        // removed, the former index 1 is shown at 0. Removing the only entry
                        // leaves the blank record.
                        oldIndex = oldIndex - 1;
                        if (oldIndex < 0) {
                            oldIndex = 0;
                            LungVolumeResultActivity.this.lungVolumnResult = new LungVolumnResult();
                            // 更新UI
                            updateUI();
                        }

                        if (oldIndex < lungVolumnResults.size()) {
                            LungVolumeResultActivity.this.lungVolumnResult = lungVolumnResults.get(oldIndex);
                            // 更新UI
                            updateUI();
                            heart_chart.setClickIndex(oldIndex);
                        }

                        ArrayList<HealthChartView.XValue> values = new ArrayList<HealthChartView.XValue>();
                        for (int i = 0; i < lungVolumnResults.size(); i++) {
                            LungVolumnResult lungVolumnResult = lungVolumnResults.get(i);
                            values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(),
                                    lungVolumnResult.getMinScore()));
                        }
                        // Redraws over the range kept by updateDateRange; the last argument is
                        // false here, unlike in the loading calls.
                        heart_chart.setValues(values, StartTime, EndTime, true, false);

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Broadcasts MainActivity.Action_DeleteRecord, so receivers registered for that action can
     * react to the deletion.
     */
    protected void sendDeleteBroadcast() {
        Intent intent = new Intent(MainActivity.Action_DeleteRecord);
        sendBroadcast(intent);
    }
}

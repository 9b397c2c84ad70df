/*
 * Shows one family member's lung-sound results: a history chart fetched from the server and, for
 * the selected record, per-point scores, status, dial and playable recordings. onCreate resolves
 * the record and member, binds views and requests the first history page; queryRecent callbacks
 * group server rows by id into lungVolumnResults, which feed the chart, and chart taps make an
 * entry current before updateUI redraws. Point buttons download a missing WAV through downloadWAV,
 * storing its path on the local row matched by memberId and measureDate, and playAction plays it
 * while AudioPlayer callbacks drive the progress and waveform views.
 */
package com.renrito.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.renrito.measure.SelectFamilyMemberActivity;
import com.renrito.measure.SelectTimeActivity;
import com.renrito.measure.WebActivity;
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
 * Implements AudioPlayer.AudioPlayListener to receive playback completion, progress and sample
 * data, and HealthChartView.ChartViewClickListener to receive taps on chart points and leftward
 * scrolls. Network callbacks write back into the fields declared here, so the state shared across
 * methods is lungVolumnResults, the current lungVolumnResult, count, playId and the paging flags
 * querying, canloadMore and hasLoadAll.
 */
public class LungVolumeRecordActivity extends CCBaseActivity implements AudioPlayer.AudioPlayListener, HealthChartView.ChartViewClickListener {

    String TAG = "LungVolumeRecordActivity";

    /**
     * Kept so the anonymous radio-group listener in setUpViews can pass the activity as the toast
     * context without qualifying this.
     */
    Activity activity;
    /**
     * The member whose history is shown, resolved in onCreate from the local FamilyMember table by
     * the record's memberId. Its memberId is sent with every history query and is part of each
     * downloaded WAV file name.
     */
    FamilyMember familyMember;
    /**
     * The record currently drawn by updateUI and acted on by share, report, playback, download and
     * delete. It is replaced on chart taps and after deletion; it must be non-null by the end of
     * onCreate's first branch, since setResultId is called on it straight away.
     */
    LungVolumnResult lungVolumnResult;
    MySharedPreferences mySharedPreferences;

    /**
     * Created during field initialisation on the thread that builds the activity; used only to
     * delay and debounce loadMore through runnable.
     */
    Handler handler = new Handler();
    /**
     * Score of the point chosen in updateUI as matching the shown value; it sets the dial angle
     * and is the number inserted into the share text.
     */
    int score = 0;
    /**
     * Point 1 to 9 whose recording was last selected with a point button; it stays 0 until one is
     * chosen, and then playAction matches no case and starts nothing.
     */
    int playId = 0;
    /**
     * Server id of the record, read from the intent extra resultId (0 when absent); it is written
     * onto the record and sent as the id parameter when per-point details are fetched from
     * eval/result.
     */
    int resultId;

    /**
     * Byte stride for sampling playback data into the waveform chart. Samples are two bytes, so a
     * stride of 52 keeps one sample in every 26; a 1024-byte buffer yields offsets 0, 52, up to
     * 988, which is 20 chart values.
     */
    public int rateX = 52;

    /**
     * Allows onScrollLeft to schedule paging. queryRecent(String, String) clears it, and this
     * class never sets it back, so after a custom date range is shown, left scrolls no longer
     * schedule page loads.
     */
    boolean canloadMore = true;
    /**
     * Records shown on the chart, one per server result id, in the same order as the chart values;
     * chart indices from onClickDataIndex and getClickIndex address this list directly. Its size
     * also feeds the paging offset and every no-data check.
     */
    List<LungVolumnResult> lungVolumnResults = new ArrayList<>();
    /**
     * Set while a history request is in flight and cleared on every response, parse-error and
     * failure path, so loadMore never starts a second overlapping page request.
     */
    boolean querying = false;
    /**
     * Set when a page returns fewer rows than BCConfig.RecentCount * 4, after which loadMore only
     * shows the no-more-data toast. A date-range query that finds records clears it again.
     */
    boolean hasLoadAll;
    /**
     * Deferred paging action posted by onScrollLeft; holding one instance lets removeCallbacks
     * cancel a pending post before a new one is queued.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("", " 向左滑动");
            loadMore();
        }
    };
    /**
     * Start and end strings last passed to updateDateRange, kept so deleteResult can redraw the
     * chart over the same window. Both stay null until a query with results reaches
     * updateDateRange.
     */
    private String StartTime;
    private String EndTime;

    /**
     * Resolves the record and its member, then builds the screen. A non-zero long extra id loads
     * the row from the local table; otherwise the record comes from the serialized extra and
     * loadResult fetches its per-point details from the server, since only that path runs with id
     * 0. count is copied from the record before setUpViews because the detail tab uses it to pick
     * a button row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_lungvolume);

        this.activity = this;
        mySharedPreferences = MySharedPreferences.getInstance(this);

        // The row id is a long extra and the server id an int extra; both read as 0 when the
        // caller did not supply them.
        long id = getIntent().getLongExtra("id", 0);
        resultId = getIntent().getIntExtra("resultId", 0);

        if (id != 0) {
            lungVolumnResult = LungVolumnResult.load(LungVolumnResult.class, id);
        } else {
            lungVolumnResult = (LungVolumnResult) getIntent().getSerializableExtra("lungVolumnResult");
        }
        // The intent's resultId overwrites whatever the record held, so later server calls use the
        // id the caller passed, even 0.
        lungVolumnResult.setResultId(resultId);
        count = lungVolumnResult.getCount();
        // Takes the first local FamilyMember row whose memberId matches the record. The result
        // must be non-empty, or get(0) throws IndexOutOfBoundsException before any view is bound.
        List<FamilyMember> query = new Select().from(FamilyMember.class).
                where("memberId=" + lungVolumnResult.getMemberId()).execute();
        familyMember = query.get(0);
        // Read before setUpViews, which uses it to size the playback progress view, and reused by
        // updatePlayProgress as the full bar length.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        setUpViews();
        // Starts the first history page asynchronously; the chart and record list fill in only
        // when the response arrives, so nothing that runs next in onCreate may assume
        // lungVolumnResults has entries.
        initHelthChart();

        // Created after setUpViews, so the views its callbacks touch (image_play, progressbgview
        // and both charts) are already bound when any callback arrives.
        musicPlayer = new AudioPlayer();
        musicPlayer.setAudioPlayListener(this);

        if (id == 0) {
            loadResult();
        }

        // The guide appears on every visit until it has been dismissed once, because the
        // preference flag is written only from the dialog's dismiss listener.
        if (!mySharedPreferences.getShownResultGuide()) {
            showGuide();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shared by initHelthChart, which shows it, and the paged queryRecent callbacks, which dismiss
     * it on response or failure.
     */
    MyProgressDialog progressDialog;

    /**
     * Shows the progress dialog and requests the most recent BCConfig.RecentCount records as the
     * first page; true marks the request as the first load, which the chart receives as both of
     * its flags.
     */
    private void initHelthChart() {
        progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        queryRecent(BCConfig.RecentCount, true);
    }

    /**
     * Opens WebActivity for the current member, passing its local row id from getId rather than
     * its server memberId.
     */
    public void zizhenAction(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, familyMember.getId());
        startActivity(intent);
    }

    /**
     * Opens the health report for the current record. The URL ends with the member id, the
     * record's sid and a trailing question mark; the query values travel separately in the
     * paramter extra as token, a fixed ttp value of TuoXiao, account and the getUserPwdMD5 value,
     * joined with ampersands.
     */
    public void jkbgAction(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            Intent intent = new Intent(this, HealthReportActivity.class);
            intent.putExtra("url", BCConfig.ServerIP + "ls/eval/rp/" + familyMember.getMemberId() + "/" + lungVolumnResult.getSid() + "?");
            String pa = "token=" + mySharedPreferences.getUserToken() + "&ttp=TuoXiao";
            pa += "&account=" + mySharedPreferences.getUserPhoneNum();
            pa += "&password=" + mySharedPreferences.getUserPwdMD5();
            intent.putExtra("paramter", pa);
            startActivity(intent);
        }
    }

    /**
     * Opens AudioShareActivity with member and record identifiers and an age that is only a
     * difference of calendar years: the first dash-separated field of today's yyyy-MM-dd date
     * minus the first field of the birthday. Month and day are ignored, so the age counts a year
     * before the birthday is reached, and a birthday whose first field is not a number throws
     * NumberFormatException.
     */
    public void ypcysAction(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = sDateFormat.format(System.currentTimeMillis());
            String[] dates = date.split("-");
            int age2 = Integer.valueOf(dates[0]);
            String[] birthdays = familyMember.getBirthday().split("-");
            int age1 = Integer.valueOf(birthdays[0]);
            int age = age2 - age1;
            String gender = familyMember.getGender();
            System.out.println("年龄：" + age);
            System.out.println("性别：" + gender);
            Intent intent = new Intent(this, AudioShareActivity.class);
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
     * Deletion needs at least one loaded record; with an empty list only the del_w toast appears,
     * otherwise a confirmation dialog opens whose confirm button calls deleteResult.
     */
    public void deleteAction(View view) {
        if (lungVolumnResults.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.del_w), Toast.LENGTH_LONG);
            return;
        }
        showDeleteDialog();
    }

    /**
     * Playback is stopped when the activity is destroyed so the player does not keep running or
     * reporting after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicPlayer.stopPlay();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Back button in the layout; it calls the base onBackPressed directly and stops playback,
     * matching the system back path above it.
     */
    @Override
    public void backAction(View view) {
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Three rows of point buttons on the detail tab: layout_btn for four points, layout_btn2 for
     * six and layout_btn3 for nine. The detail tab makes exactly one of them visible, chosen by
     * count.
     */
    LinearLayout layout_btn;
    LinearLayout layout_btn2;
    LinearLayout layout_btn3;
    /**
     * Point buttons of the six-point row; btn_N2 shows point N as "N:score", for N from 1 to 6.
     */
    Button btn_12, btn_22, btn_32, btn_42, btn_52, btn_62;
    /**
     * Point buttons of the nine-point row; btn_N3 shows point N as "N:score", for N from 1 to 9.
     */
    Button btn_13, btn_23, btn_33, btn_43, btn_53, btn_63, btn_73, btn_83, btn_93;
    TextView tv_score_text;
    /**
     * Live waveform fed by onRecordData while playing; audio_chart shows the sampled values from
     * onPlayAudioData and is hidden once live data arrives.
     */
    AudioSurfaceView audioSurfaceView;
    /**
     * History chart; its point indices match lungVolumnResults, and its taps and left scrolls
     * arrive through onClickDataIndex and onScrollLeft.
     */
    HealthChartView heart_chart;
    AudioChartView audio_chart;
    /**
     * Dial marker whose image follows resultStatus and whose rotation follows score, both set in
     * updateUI.
     */
    ImageView image_dot;
    /**
     * Underline markers for the record and detail tabs; after a tab change exactly one of them is
     * visible.
     */
    View view1, view2;
    TextView tv_date_range;
    ImageView image_status;//状态标识
    ImageView image_play;
    /**
     * Bodies of the detail and record tabs, toggled by the radio group; the record tab starts
     * visible.
     */
    RelativeLayout layout_detail;
    RelativeLayout layout_record;
    /**
     * Point buttons 1 to 4 on the record tab; unlike the detail rows they show the bare score
     * without the point prefix.
     */
    Button btn_1, btn_2, btn_3, btn_4;
    /**
     * Number of measured points of the current record, expected to be 4, 6 or 9. It chooses how
     * many scores updateUI compares and which detail row the detail tab shows; it comes from the
     * record in onCreate and from the sids in onClickDataIndex.
     */
    int count;

    /**
     * Binds every view once and fills them from the current record. It must run after familyMember
     * and screenWidth are set, because it draws the head image and nickname and sizes the progress
     * view from them.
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
        audioSurfaceView = (AudioSurfaceView) findViewById(R.id.audioSurfaceView);
        heart_chart = (HealthChartView) findViewById(R.id.heart_chart);
        MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
        heart_chart.setScrollView(scrollView);
        heart_chart.setChartViewClickListener(this);
        audio_chart = (AudioChartView) findViewById(R.id.audio_chart);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        tv_date_range = (TextView) findViewById(R.id.tv_date_range);
        image_play = (ImageView) findViewById(R.id.image_play);
        layout_detail = (RelativeLayout) findViewById(R.id.layout_detail);
        layout_record = (RelativeLayout) findViewById(R.id.layout_record);
        image_status = (ImageView) findViewById(R.id.image_status);
        // The progress view starts with a right margin of the full screen width, the same margin
        // updatePlayProgress applies for no progress.
        progressbgview = findViewById(R.id.progressbgview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
        layoutParams.rightMargin = screenWidth;
        progressbgview.setLayoutParams(layoutParams);


        ImageView image_head = (ImageView) findViewById(R.id.image_head);
        updateHeadImage(familyMember, image_head);
        TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(familyMember.getNickName());

        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        image_status = (ImageView) findViewById(R.id.image_status);
        image_dot = (ImageView) findViewById(R.id.image_dot);
        // Texts and the dial are filled before the tabs are wired, and the record tab is forced
        // visible with the detail tab hidden.
        updateUI();
        layout_record.setVisibility(View.VISIBLE);
        layout_detail.setVisibility(View.INVISIBLE);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Tab switching is refused while no history is loaded: the toast appears and the panels
        // keep their previous visibility, even though the radio group has already moved its check.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checknoData()) {
                    ToastUtils.showToast(activity, getString(R.string.nodata_w), Toast.LENGTH_LONG);
                    return;
                }
                switch (checkedId) {
                    case R.id.radio_record:
                        layout_record.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.INVISIBLE);
                        layout_detail.setVisibility(View.INVISIBLE);
                        break;
                    // The detail tab starts from the four-point row and switches to the six- or
                    // nine-point row when count is 6 or 9; any other count keeps the four-point
                    // row.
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
                }
            }
        });
    }

    /**
     * Redraws everything that depends on the current record: location, time, every point label,
     * the shown score, the status icon and text, and the dial angle. It reads lungVolumnResult and
     * count and writes resultStatus and score, which showShare reads later, so it must run again
     * whenever either input changes.
     */
    private void updateUI() {
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        // isChinese chooses between the localized place and the English one; a null or empty value
        // falls back to the no_location string.
        if (isChinese()) {
            String address = lungVolumnResult.getMeasurePlace();
            if (address == null || address.length() < 1) {
                address = getString(R.string.no_location);
            }
            tv_address.setText(address);
        } else {
            String address_en = lungVolumnResult.getMeasurePlaceEn();
            if (address_en == null || address_en.length() < 1) {
                address_en = getString(R.string.no_location);
            }
            tv_address.setText(address_en);
        }
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        // When the record has no measure date the time label keeps whatever text it had before.
        if (lungVolumnResult.getMeasureDate() != null) {
            tv_time.setText(BCUtil.formatMeasureResultTime(lungVolumnResult.getMeasureDate()));
        }


        // Each point label shows its score only when the score is above zero; zero or a negative
        // value shows dashes. Points 1 to 4 have a label in every button set, points 5 and 6 only
        // on the six and nine rows, and points 7 to 9 only on the nine row.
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


        TextView tv_score = (TextView) findViewById(R.id.tv_score);

        // The shown score is BCUtil.getMinNumber over the first count scores, four, six or nine of
        // them. Any other count leaves it at 0.
        int minscore = 0;
        if (count == 4) {
            minscore = BCUtil.getMinNumber(lungVolumnResult.getScore_1(), lungVolumnResult.getScore_2(),
                    lungVolumnResult.getScore_3(), lungVolumnResult.getScore_4());
        } else if (count == 6) {
            minscore = BCUtil.getMinNumber(lungVolumnResult.getScore_1(), lungVolumnResult.getScore_2(),
                    lungVolumnResult.getScore_3(), lungVolumnResult.getScore_4(), lungVolumnResult.getScore_5(), lungVolumnResult.getScore_6());
        } else if (count == 9) {
            minscore = BCUtil.getMinNumber(lungVolumnResult.getScore_1(), lungVolumnResult.getScore_2(),
                    lungVolumnResult.getScore_3(), lungVolumnResult.getScore_4(), lungVolumnResult.getScore_5(),
                    lungVolumnResult.getScore_6(), lungVolumnResult.getScore_7(),
                    lungVolumnResult.getScore_8(), lungVolumnResult.getScore_9());
        }

        tv_score.setText(minscore + "");

        // Takes the status and score of the first point, checked from 1 to 9, whose score equals
        // the shown value, so ties go to the lowest point number. The scan covers all nine points
        // whatever count is, so with a shown value of 0 it can stop on an unmeasured point whose
        // score is 0. If nothing matches, resultStatus and score keep their earlier values.
        if (lungVolumnResult.getScore_1() == minscore) {
            resultStatus = lungVolumnResult.getStatus_1();
            score = lungVolumnResult.getScore_1();
        } else if (lungVolumnResult.getScore_2() == minscore) {
            resultStatus = lungVolumnResult.getStatus_2();
            score = lungVolumnResult.getScore_2();
        } else if (lungVolumnResult.getScore_3() == minscore) {
            resultStatus = lungVolumnResult.getStatus_3();
            score = lungVolumnResult.getScore_3();
        } else if (lungVolumnResult.getScore_4() == minscore) {
            resultStatus = lungVolumnResult.getStatus_4();
            score = lungVolumnResult.getScore_4();
        } else if (lungVolumnResult.getScore_5() == minscore) {
            resultStatus = lungVolumnResult.getStatus_5();
            score = lungVolumnResult.getScore_5();
        } else if (lungVolumnResult.getScore_6() == minscore) {
            resultStatus = lungVolumnResult.getStatus_6();
            score = lungVolumnResult.getScore_6();
        } else if (lungVolumnResult.getScore_7() == minscore) {
            resultStatus = lungVolumnResult.getStatus_7();
            score = lungVolumnResult.getScore_7();
        } else if (lungVolumnResult.getScore_8() == minscore) {
            resultStatus = lungVolumnResult.getStatus_8();
            score = lungVolumnResult.getScore_8();
        } else if (lungVolumnResult.getScore_9() == minscore) {
            resultStatus = lungVolumnResult.getStatus_9();
            score = lungVolumnResult.getScore_9();
        }

        //更改状态
        switch (resultStatus) {
            // Status 0 uses the bad icon and text, 1 the normal icon, 2 the good icon; statuses 1
            // and 2 share the good_lung text. Any other status leaves the previous icon, dot image
            // and text in place.
            case 0:
                image_status.setImageResource(R.drawable.icon_status_bad);
                image_dot.setImageResource(R.drawable.bg_dot_bad);
                tv_score_text.setText(getString(R.string.bad_lung));
                break;
            case 1:
                image_status.setImageResource(R.drawable.icon_status_normal);
                image_dot.setImageResource(R.drawable.bg_dot_normal);
                tv_score_text.setText(getString(R.string.good_lung));
                break;
            case 2:
                image_status.setImageResource(R.drawable.icon_status_good);
                image_dot.setImageResource(R.drawable.bg_dot_good);
                tv_score_text.setText(getString(R.string.good_lung));
                break;
        }

        //更改dot
        if (score < 60) {
            // The dial has three bands of 105 degrees each. Scores below 60 map 0..60 onto
            // 202.5..307.5; score 30 gives 30/60*105 = 52.5, truncated to 52 by the int cast, so a
            // rotation of 254.5. A negative score rotates below the band.
            int rotate = (int) (score * 1.0f / 60 * 105);
            image_dot.setRotation(202.5f + rotate);
        } else if (score >= 60 && score < 80) {
            // Scores 60 to 79 take the next band from 307.5; score 70 gives (10/20)*105 = 52.5,
            // truncated to 52, so a rotation of 359.5.
            int rotate = (int) ((score - 60) * 1.0f / 20 * 105);
            image_dot.setRotation(307.5f + rotate);
        } else if (score >= 80) {
            // Scores of 80 and above start at 412.5, which draws the same as 52.5 degrees; score
            // 100 adds the full 105 to reach 517.5, and higher scores keep turning past it.
            int rotate = (int) ((score - 80) * 1.0f / 20 * 105);
            image_dot.setRotation(412.5f + rotate);
        }
    }

    /**
     * Sharing is refused with the no-data toast until history has loaded; the share text relies on
     * resultStatus and score set by updateUI.
     */
    public void shareAction(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
        } else {
            showShare();
        }

    }

    /**
     * Builds the one-click share menu: text chosen from resultStatus and from whether the member's
     * memberId is 0, a screenshot as the image, and a platform list filtered by language. The
     * _myself strings take only the score; the _other strings take the nickname and then the
     * score. A status outside 0 to 2 sets no text.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        switch (resultStatus) {
            case 0:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_lung_red_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_lung_red_other), familyMember.getNickName(), score));
                }
                break;
            case 1:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_lung_yellow_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_lung_yellow_other), familyMember.getNickName(), score));
                }
                break;
            case 2:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_lung_green_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_lung_green_other), familyMember.getNickName(), score));
                }
                break;
        }

        //设置分享的内容
        String imagepath = BCUtil.saveScreenshot(this);
        // The screenshot is saved before the share menu is shown, so it captures the result screen
        // as it currently looks rather than the menu.
        oks.setImagePath(imagepath);

        // When isChinese is false the Chinese networks are hidden from the menu; when it is true
        // the Western ones are, so each language sees one set of targets.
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
        //显示分享菜单
        oks.show(this);
    }


    /**
     * Selects recording 1: shows the play icon, resets the progress bar, highlights point 1 in
     * every button set and stops any playback. With no local file for point 1 it starts
     * downloadWAV; with a file present it does nothing more and waits for playAction. A finished
     * download calls it again with a null view, which now finds the file and only reselects.
     */
    public void btn1Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 1;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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
        musicPlayer.stopPlay();
        // A stored path counts only if the file is still on disk. Otherwise wavURL_1 is passed on;
        // when that is null, downloadWAV first fetches the details to learn the URL.
        if (wavFileExist(lungVolumnResult.getWavPath_1())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_1, 1);
        }
    }

    /**
     * Same steps as btn1Action for point 2, including being re-entered with a null view once its
     * download completes.
     */
    public void btn2Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 2;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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
        if (wavFileExist(lungVolumnResult.getWavPath_2())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_2, 2);
        }
    }

    /**
     * Same steps as btn1Action for point 3, re-entered with a null view once its download
     * completes.
     */
    public void btn3Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 3;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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
        if (wavFileExist(lungVolumnResult.getWavPath_3())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_3, 3);
        }
    }

    /**
     * Same steps as btn1Action for point 4, re-entered with a null view once its download
     * completes.
     */
    public void btn4Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 4;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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
        if (wavFileExist(lungVolumnResult.getWavPath_4())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_4, 4);
        }

    }

    /**
     * Same steps for point 5. The record-tab buttons btn_1 to btn_4 have no point 5 and are not
     * touched, so they keep whatever background they had.
     */
    public void btn5Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 5;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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

        if (wavFileExist(lungVolumnResult.getWavPath_5())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_5, 5);
        }
    }

    /**
     * Same steps for point 6; as with point 5, btn_1 to btn_4 keep their current backgrounds.
     */
    public void btn6Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 6;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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
        if (wavFileExist(lungVolumnResult.getWavPath_6())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_6, 6);
        }

    }

    /**
     * Same steps for point 7, which exists only on the nine-point row; the record-tab and
     * six-point buttons keep their current backgrounds.
     */
    public void btn7Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 7;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);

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

        if (wavFileExist(lungVolumnResult.getWavPath_7())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_7, 7);
        }
    }

    /**
     * Same steps for point 8, touching only the nine-point row.
     */
    public void btn8Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 8;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);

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

        if (wavFileExist(lungVolumnResult.getWavPath_8())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_8, 8);
        }
    }

    /**
     * Same steps for point 9, touching only the nine-point row.
     */
    public void btn9Action(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }
        playId = 9;
        image_play.setVisibility(View.VISIBLE);
        updatePlayProgress(0f);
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

        if (wavFileExist(lungVolumnResult.getWavPath_9())) {

        } else {
            downloadWAV(lungVolumnResult.getResultId(), lungVolumnResult.wavURL_9, 9);
        }
    }

    /**
     * True while no history record is loaded, which includes the time before the first history
     * response; every action on the current record checks it first.
     */
    private boolean checknoData() {
        return lungVolumnResults.size() == 0;
    }

    /**
     * Plays the recording chosen by playId from its stored path. The waveform chart is cleared
     * first so samples from the previous run do not mix with the new ones, and the play icon hides
     * until onCompletion shows it again.
     */
    public void playAction(View view) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), Toast.LENGTH_LONG);
            return;
        }

        audio_chart.reset();
        image_play.setVisibility(View.INVISIBLE);
        switch (playId) {
            case 1:
                Log.e("", " paly path:" + lungVolumnResult.getWavPath_1());
                musicPlayer.startPlay(lungVolumnResult.getWavPath_1());
                break;
            case 2:
                Log.e("", " paly path:" + lungVolumnResult.getWavPath_2());
                musicPlayer.startPlay(lungVolumnResult.getWavPath_2());
                break;
            case 3:
                Log.e("", " paly path:" + lungVolumnResult.getWavPath_3());
                musicPlayer.startPlay(lungVolumnResult.getWavPath_3());
                break;
            case 4:
                Log.e("", " paly path:" + lungVolumnResult.getWavPath_4());
                musicPlayer.startPlay(lungVolumnResult.getWavPath_4());
                break;
            case 5:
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
        }
    }

    /**
     * Created in onCreate with this activity as listener; each point selection, chart tap and exit
     * path stops it before anything else changes.
     */
    AudioPlayer musicPlayer;

    /**
     * Playback finished: the play icon returns and the progress bar resets. The work is posted
     * with runOnUiThread so the views are changed on the UI thread whichever thread the player
     * reports from.
     */
    @Override
    public void onCompletion(AudioPlayer musicPlayer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image_play.setVisibility(View.VISIBLE);
                updatePlayProgress(0f);
            }
        });
    }

    /**
     * Progress from the player is forwarded unchanged; updatePlayProgress posts its own work to
     * the UI thread.
     */
    @Override
    public void onUpdatePlayingProgress(float progress) {
        updatePlayProgress(progress);
    }

    /**
     * View whose right margin shows playback progress: a margin of screenWidth means nothing
     * played, a margin of 0 means the whole track.
     */
    View progressbgview;
    /**
     * Screen width in pixels, read once in onCreate and used as the full length of the progress
     * view.
     */
    int screenWidth;

    /**
     * Sets the right margin to screenWidth minus screenWidth times progress, so with 1080 pixels
     * and progress 0.25 the margin is 810 and 270 pixels are filled. While the player is not
     * playing the margin returns to the full width whatever progress says, which is how the 0f
     * calls reset it. Progress is expected between 0 and 1.
     */
    private void updatePlayProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", " updatePlayProgress:" + progress);
                if (!musicPlayer.isPlaying()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
                    layoutParams.rightMargin = screenWidth - screenWidth * 0;
                    progressbgview.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
                    layoutParams.rightMargin = (int) (screenWidth - screenWidth * progress);
                    progressbgview.setLayoutParams(layoutParams);
                }
            }
        });
    }


    /**
     * Opens the date-range picker with request code 1; its answer arrives in onActivityResult.
     */
    public void selectTimeAction(View view) {
        startActivityForResult(new Intent(this, SelectTimeActivity.class), 1);
    }

    /**
     * Handles only request code 1 with non-null data; the result code is not checked. The chosen
     * days are written to the label, then widened to whole days, the start at 00:00:00 and the end
     * at 23:59:59, before the range query runs. Month and day are printed exactly as CalendarDay
     * returns them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_StartDate);
            SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_EndDate);
            tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d", startdate.getYear(), startdate.getMonth(), startdate.getDay(),
                    enddate.getYear(), enddate.getMonth(), enddate.getDay()));

            String beginDate = String.format("%04d-%02d-%02d 00:00:00", startdate.getYear(), startdate.getMonth(), startdate.getDay());
            String endDate = String.format("%04d-%02d-%02d 23:59:59", enddate.getYear(), enddate.getMonth(), enddate.getDay());
            queryRecent(beginDate, endDate);
        }
    }

    /**
     * Fetches per-point details for resultId from eval/result with type 0 and copies result,
     * status, score and download URL onto the current record. Each row's path decides the point,
     * and the first matching test from wav/1.wav down to 9.wav wins. On code 1 the record is saved
     * locally and redrawn; another code leaves it unchanged.
     */
    private void loadResult() {
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.show();
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("id", "" + resultId);
        httpProgram.add("type", "0");
        BCUtil.addDefaultProgram(this, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("", "呼吸音文件 response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String path = item.getString("path");
                            if (path.contains("wav/1.wav")) {
                                lungVolumnResult.setResult_1(item.getString("result"));
                                lungVolumnResult.setStatus_1(item.getInt("status"));
                                lungVolumnResult.setScore_1(item.getInt("score"));
                                lungVolumnResult.wavURL_1 = path;
                            } else if (path.contains("2.wav")) {
                                lungVolumnResult.setResult_2(item.getString("result"));
                                lungVolumnResult.setStatus_2(item.getInt("status"));
                                lungVolumnResult.setScore_2(item.getInt("score"));
                                lungVolumnResult.wavURL_2 = path;
                            } else if (path.contains("3.wav")) {
                                lungVolumnResult.setResult_3(item.getString("result"));
                                lungVolumnResult.setStatus_3(item.getInt("status"));
                                lungVolumnResult.setScore_3(item.getInt("score"));
                                lungVolumnResult.wavURL_3 = path;
                            } else if (path.contains("4.wav")) {
                                lungVolumnResult.setResult_4(item.getString("result"));
                                lungVolumnResult.setStatus_4(item.getInt("status"));
                                lungVolumnResult.setScore_4(item.getInt("score"));
                                lungVolumnResult.wavURL_4 = path;
                            } else if (path.contains("5.wav")) {
                                lungVolumnResult.setResult_5(item.getString("result"));
                                lungVolumnResult.setStatus_5(item.getInt("status"));
                                lungVolumnResult.setScore_5(item.getInt("score"));
                                lungVolumnResult.wavURL_5 = path;
                            } else if (path.contains("6.wav")) {
                                lungVolumnResult.setResult_6(item.getString("result"));
                                lungVolumnResult.setStatus_6(item.getInt("status"));
                                lungVolumnResult.setScore_6(item.getInt("score"));
                                lungVolumnResult.wavURL_6 = path;
                            } else if (path.contains("7.wav")) {
                                lungVolumnResult.setResult_7(item.getString("result"));
                                lungVolumnResult.setStatus_7(item.getInt("status"));
                                lungVolumnResult.setScore_7(item.getInt("score"));
                                lungVolumnResult.wavURL_7 = path;
                            } else if (path.contains("8.wav")) {
                                lungVolumnResult.setResult_8(item.getString("result"));
                                lungVolumnResult.setStatus_8(item.getInt("status"));
                                lungVolumnResult.setScore_8(item.getInt("score"));
                                lungVolumnResult.wavURL_8 = path;
                            } else if (path.contains("9.wav")) {
                                lungVolumnResult.setResult_9(item.getString("result"));
                                lungVolumnResult.setStatus_9(item.getInt("status"));
                                lungVolumnResult.setScore_9(item.getInt("score"));
                                lungVolumnResult.wavURL_9 = path;
                            }
                        }
                        lungVolumnResult.save();
                        updateUI();
                    }
                } catch (JSONException e) {

                }
            }

            // A network failure only closes the dialog; the record keeps what it already had.
            @Override
            public void onFailure(String url, IOException exception) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * A path counts as present only when it is non-empty and the file exists at the moment of the
     * call; a null or empty path is treated as missing, which sends the caller to downloadWAV.
     */
    private boolean wavFileExist(String path) {
        boolean exist = false;
        if (path != null && path.length() > 0) {
            File file = new File(path);
            exist = file.exists();
        }
        return exist;
    }

    /**
     * Downloads the WAV for point index of the current record into the local WAV folder, then
     * stores the path and reselects the point. The file name is built from the account phone
     * number, member id, point index and measure date, giving each point of each record its own
     * file. A known URL is downloaded directly; a null URL first makes the details request that
     * supplies it.
     */
    private void downloadWAV(final int resultId, String wavURL, final int index) {
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setProgress(0f);
        String fileName = BCUtil.getLungVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                familyMember.getMemberId(), index, lungVolumnResult.getMeasureDate());
        final String filePath = BCUtil.getLungVolumnWAVPath() + "/" + fileName;

        // No URL yet: request the details, store them locally, read the URL for this index and
        // only then download.
        if (wavURL == null) {

            SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
            SelletixHttpProgram httpProgram = new SelletixHttpProgram();
            httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
            httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
            httpProgram.add("token", mySharedPreferences.getUserToken());
            httpProgram.add("id", "" + resultId);
            httpProgram.add("type", "0");
            BCUtil.addDefaultProgram(this, httpProgram);

            httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed when the details arrive; the download that follows
                    // still sends its progress to this same dialog object.
                    progressDialog.dismiss();
                    Log.e("", "呼吸音文件 response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String path = item.getString("path");
                                if (path.contains("wav/1.wav")) {
                                    lungVolumnResult.setResult_1(item.getString("result"));
                                    lungVolumnResult.setStatus_1(item.getInt("status"));
                                    lungVolumnResult.setScore_1(item.getInt("score"));
                                    lungVolumnResult.wavURL_1 = path;
                                } else if (path.contains("2.wav")) {
                                    lungVolumnResult.setResult_2(item.getString("result"));
                                    lungVolumnResult.setStatus_2(item.getInt("status"));
                                    lungVolumnResult.setScore_2(item.getInt("score"));
                                    lungVolumnResult.wavURL_2 = path;
                                } else if (path.contains("3.wav")) {
                                    lungVolumnResult.setResult_3(item.getString("result"));
                                    lungVolumnResult.setStatus_3(item.getInt("status"));
                                    lungVolumnResult.setScore_3(item.getInt("score"));
                                    lungVolumnResult.wavURL_3 = path;
                                } else if (path.contains("4.wav")) {
                                    lungVolumnResult.setResult_4(item.getString("result"));
                                    lungVolumnResult.setStatus_4(item.getInt("status"));
                                    lungVolumnResult.setScore_4(item.getInt("score"));
                                    lungVolumnResult.wavURL_4 = path;
                                } else if (path.contains("5.wav")) {
                                    lungVolumnResult.setResult_5(item.getString("result"));
                                    lungVolumnResult.setStatus_5(item.getInt("status"));
                                    lungVolumnResult.setScore_5(item.getInt("score"));
                                    lungVolumnResult.wavURL_5 = path;
                                } else if (path.contains("6.wav")) {
                                    lungVolumnResult.setResult_6(item.getString("result"));
                                    lungVolumnResult.setStatus_6(item.getInt("status"));
                                    lungVolumnResult.setScore_6(item.getInt("score"));
                                    lungVolumnResult.wavURL_6 = path;
                                } else if (path.contains("7.wav")) {
                                    lungVolumnResult.setResult_7(item.getString("result"));
                                    lungVolumnResult.setStatus_7(item.getInt("status"));
                                    lungVolumnResult.setScore_7(item.getInt("score"));
                                    lungVolumnResult.wavURL_7 = path;
                                } else if (path.contains("8.wav")) {
                                    lungVolumnResult.setResult_8(item.getString("result"));
                                    lungVolumnResult.setStatus_8(item.getInt("status"));
                                    lungVolumnResult.setScore_8(item.getInt("score"));
                                    lungVolumnResult.wavURL_8 = path;
                                } else if (path.contains("9.wav")) {
                                    lungVolumnResult.setResult_9(item.getString("result"));
                                    lungVolumnResult.setStatus_9(item.getInt("status"));
                                    lungVolumnResult.setScore_9(item.getInt("score"));
                                    lungVolumnResult.wavURL_9 = path;
                                }
                            }

                            // The local row is found by memberId and measureDate, not by id,
                            // because records built in queryRecent are new objects rather than the
                            // stored rows. When a row exists its result, status and score for all
                            // nine points are overwritten from the current record; otherwise the
                            // current record itself is saved as a new row.
                            List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                    where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                            if (query != null && query.size() > 0) {
                                LungVolumnResult tempResult = query.get(0);
                                tempResult.setResult_1(lungVolumnResult.getResult_1());
                                tempResult.setResult_2(lungVolumnResult.getResult_2());
                                tempResult.setResult_3(lungVolumnResult.getResult_3());
                                tempResult.setResult_4(lungVolumnResult.getResult_4());
                                tempResult.setResult_5(lungVolumnResult.getResult_5());
                                tempResult.setResult_6(lungVolumnResult.getResult_6());
                                tempResult.setResult_7(lungVolumnResult.getResult_7());
                                tempResult.setResult_8(lungVolumnResult.getResult_8());
                                tempResult.setResult_9(lungVolumnResult.getResult_9());

                                tempResult.setStatus_1(lungVolumnResult.getStatus_1());
                                tempResult.setStatus_2(lungVolumnResult.getStatus_2());
                                tempResult.setStatus_3(lungVolumnResult.getStatus_3());
                                tempResult.setStatus_4(lungVolumnResult.getStatus_4());
                                tempResult.setStatus_5(lungVolumnResult.getStatus_5());
                                tempResult.setStatus_6(lungVolumnResult.getStatus_6());
                                tempResult.setStatus_7(lungVolumnResult.getStatus_7());
                                tempResult.setStatus_8(lungVolumnResult.getStatus_8());
                                tempResult.setStatus_9(lungVolumnResult.getStatus_9());

                                tempResult.setScore_1(lungVolumnResult.getScore_1());
                                tempResult.setScore_2(lungVolumnResult.getScore_2());
                                tempResult.setScore_3(lungVolumnResult.getScore_3());
                                tempResult.setScore_4(lungVolumnResult.getScore_4());
                                tempResult.setScore_5(lungVolumnResult.getScore_5());
                                tempResult.setScore_6(lungVolumnResult.getScore_6());
                                tempResult.setScore_7(lungVolumnResult.getScore_7());
                                tempResult.setScore_8(lungVolumnResult.getScore_8());
                                tempResult.setScore_9(lungVolumnResult.getScore_9());
                                tempResult.save();
                            } else {
                                lungVolumnResult.save();
                            }

                            // Picks the URL just copied for this point; an index outside 1 to 9
                            // leaves the empty string.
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
                            }
                            // The download writes to the same filePath and reports to the same
                            // dialog as the direct branch further down.
                            SelletixHttpClient httpClient = new SelletixHttpClient(url);
                            httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {
                                @Override
                                public void onResponse(String response) {
                                    // Once the file is written, its path goes onto the current
                                    // record and onto the matching local row, or the current
                                    // record is saved as a new row, so a later onClickDataIndex
                                    // can copy it back. The point's btnNAction is then called with
                                    // a null view; it finds the file and reselects without
                                    // downloading again.
                                    progressDialog.dismiss();
                                    if (index == 1) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_1(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_1(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn1Action(null);
                                    } else if (index == 2) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_2(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_2(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn2Action(null);
                                    } else if (index == 3) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_3(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_3(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn3Action(null);
                                    } else if (index == 4) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_4(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_4(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn4Action(null);
                                    } else if (index == 5) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_5(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_5(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn5Action(null);
                                    } else if (index == 6) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_6(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_6(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn6Action(null);
                                    } else if (index == 7) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_7(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_7(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn7Action(null);
                                    } else if (index == 8) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_8(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_8(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn8Action(null);
                                    } else if (index == 9) {
                                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                                        lungVolumnResult.setWavPath_9(filePath);
                                        if (query != null && query.size() > 0) {
                                            LungVolumnResult tempResult = query.get(0);
                                            tempResult.setWavPath_9(filePath);
                                            tempResult.save();
                                        } else {
                                            lungVolumnResult.save();
                                        }
                                        btn9Action(null);
                                    }
                                }

                                @Override
                                public void onFailure(String url, IOException exception) {
                                    // A failed download only closes the dialog; no path is stored,
                                    // so the next tap on the point downloads again.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onProgress(float progress) {
                                    Log.e("", "下载进度 :" + progress);
                                    progressDialog.setProgress(progress);
                                }
                            });

                        } else {
                            // A details response with a code other than 1 closes the dialog and
                            // downloads nothing.
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A details response that cannot be parsed closes the dialog and downloads
                        // nothing.
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String url, IOException exception) {
                    progressDialog.dismiss();
                }
            });
        } else {
            // Direct branch: the URL is already known, so only the file is fetched; completion is
            // handled exactly as after the details request.
            SelletixHttpClient httpClient = new SelletixHttpClient(wavURL);
            httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {
                @Override
                public void onResponse(String response) {
                    // Indices 1 to 9 store that point's path and reselect it; any other index only
                    // closes the dialog.
                    progressDialog.dismiss();
                    if (index == 1) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_1(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_1(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn1Action(null);
                    } else if (index == 2) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_2(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_2(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn2Action(null);
                    } else if (index == 3) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_3(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_3(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn3Action(null);
                    } else if (index == 4) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_4(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_4(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn4Action(null);
                    } else if (index == 5) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_5(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_5(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn5Action(null);
                    } else if (index == 6) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_6(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_6(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn6Action(null);
                    } else if (index == 7) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_7(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_7(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn7Action(null);
                    } else if (index == 8) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_8(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_8(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn8Action(null);
                    } else if (index == 9) {
                        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
                        lungVolumnResult.setWavPath_9(filePath);
                        if (query != null && query.size() > 0) {
                            LungVolumnResult tempResult = query.get(0);
                            tempResult.setWavPath_9(filePath);
                            tempResult.save();
                        } else {
                            lungVolumnResult.save();
                        }
                        btn9Action(null);
                    }
                }

                @Override
                public void onFailure(String url, IOException exception) {
                    // A failed download only closes the dialog; the next tap on the point retries.
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(float progress) {
                    Log.e("", "下载进度 :" + progress);
                    progressDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Turns raw playback bytes into chart values. Each sample is two bytes, low byte first: bytes
     * 0x34 then 0x12 give 0x1234 = 4660, and 0xFE then 0xFF give -2 because the high byte keeps
     * its sign. One sample per rateX bytes is kept, and the i + 1 < readsize test keeps the
     * high-byte read inside the buffer.
     */
    @Override
    public void onPlayAudioData(byte[] audiodata, int readsize) {

        for (int i = 0; i + 1 < readsize; i = i + rateX) {
            // The low byte is masked with 0xff so its sign bit does not spread over the high byte
            // when the two are combined.
            short value = (short) ((audiodata[i + 1] << 8) | (audiodata[i] & 0xff));
            audio_chart.addValue(value);
        }
        // postInvalidate requests the redraw from whatever thread delivered the buffer.
        audio_chart.postInvalidate();
    }

    /**
     * Loads every record of the member inside a chosen date range in one request, from 0 with size
     * 10000, and replaces lungVolumnResults with them. It clears canloadMore so left scrolls stop
     * paging while a range is shown. The server sends one row per measured point; consecutive rows
     * sharing an id merge into one LungVolumnResult and each new id starts another.
     */
    private void queryRecent(String beginDate, String endDate) {
        querying = true;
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
        httpProgram.add("size", "" + 10000);
        BCUtil.addDefaultProgram(this, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {

                        // The list is cleared only after a code-1 response, so a failed or
                        // rejected query keeps the previous records.
                        lungVolumnResults.clear();
                        JSONArray array = jsonObject.getJSONArray("data");

                        // This local shares its name with the activity field and hides it for the
                        // rest of the callback, so every assignment to lungVolumnResult below,
                        // including the one after the loop, changes only the local.
                        LungVolumnResult lungVolumnResult = new LungVolumnResult();
                        int id = 0;

                        // The first row opens the first group. The loop below starts again at
                        // index 0, meets the same id and applies that row to the same point a
                        // second time, which leaves the values as they were.
                        if (array.length() > 0) {
                            JSONObject item = array.getJSONObject(0);
                            id = item.getInt("id");
                            lungVolumnResult.setResultId(id);
                            lungVolumnResult.setMeasurePlaceEn(item.getString("measurePlaceEn"));
                            lungVolumnResult.setMeasurePlace(item.getString("measurePlace"));
                            lungVolumnResult.setMeasureDate(item.getString("measureDate"));
                            lungVolumnResult.setMemberId(familyMember.getMemberId());
                            String point = item.getString("measurePoint");
                            if (point.equals("p1")) {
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
                                lungVolumnResult.setStatus_5(item.getInt("status"));
                                lungVolumnResult.setScore_5(item.getInt("score"));
                                lungVolumnResult.setSid_5(item.getString("sid"));
                            } else if (point.equals("p6")) {
                                lungVolumnResult.setResult_6(item.getString("result"));
                                lungVolumnResult.setStatus_6(item.getInt("status"));
                                lungVolumnResult.setScore_6(item.getInt("score"));
                                lungVolumnResult.setSid_6(item.getString("sid"));
                            } else if (point.equals("p7")) {
                                lungVolumnResult.setResult_7(item.getString("result"));
                                lungVolumnResult.setStatus_7(item.getInt("status"));
                                lungVolumnResult.setScore_7(item.getInt("score"));
                                lungVolumnResult.setSid_7(item.getString("sid"));
                            } else if (point.equals("p8")) {
                                lungVolumnResult.setResult_8(item.getString("result"));
                                lungVolumnResult.setStatus_8(item.getInt("status"));
                                lungVolumnResult.setScore_8(item.getInt("score"));
                                lungVolumnResult.setSid_8(item.getString("sid"));
                            } else if (point.equals("p9")) {
                                lungVolumnResult.setResult_9(item.getString("result"));
                                lungVolumnResult.setStatus_9(item.getInt("status"));
                                lungVolumnResult.setScore_9(item.getInt("score"));
                                lungVolumnResult.setSid_9(item.getString("sid"));
                            }
                            // After each merged row the record's sid is recomputed with getMinSid
                            // from the per-point sids gathered so far.
                            String minSid = lungVolumnResult.getMinSid();
                            lungVolumnResult.setSid(minSid);
                            // Groups are added at the front, so the list ends up in the reverse of
                            // the server's row order.
                            lungVolumnResults.add(0, lungVolumnResult);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int mid = item.getInt("id");
                            // Rows must arrive grouped by id: a row with the open group's id
                            // merges into it, and any other id starts a new group, even when that
                            // id appeared earlier in the array.
                            if (mid == id) {
                                String point = item.getString("measurePoint");
                                if (point.equals("p1")) {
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
                                    lungVolumnResult.setStatus_5(item.getInt("status"));
                                    lungVolumnResult.setScore_5(item.getInt("score"));
                                    lungVolumnResult.setSid_5(item.getString("sid"));
                                } else if (point.equals("p6")) {
                                    lungVolumnResult.setResult_6(item.getString("result"));
                                    lungVolumnResult.setStatus_6(item.getInt("status"));
                                    lungVolumnResult.setScore_6(item.getInt("score"));
                                    lungVolumnResult.setSid_6(item.getString("sid"));
                                } else if (point.equals("p7")) {
                                    lungVolumnResult.setResult_7(item.getString("result"));
                                    lungVolumnResult.setStatus_7(item.getInt("status"));
                                    lungVolumnResult.setScore_7(item.getInt("score"));
                                    lungVolumnResult.setSid_7(item.getString("sid"));
                                } else if (point.equals("p8")) {
                                    lungVolumnResult.setResult_8(item.getString("result"));
                                    lungVolumnResult.setStatus_8(item.getInt("status"));
                                    lungVolumnResult.setScore_8(item.getInt("score"));
                                    lungVolumnResult.setSid_8(item.getString("sid"));
                                } else if (point.equals("p9")) {
                                    lungVolumnResult.setResult_9(item.getString("result"));
                                    lungVolumnResult.setStatus_9(item.getInt("status"));
                                    lungVolumnResult.setScore_9(item.getInt("score"));
                                    lungVolumnResult.setSid_9(item.getString("sid"));
                                }
                                String minSid = lungVolumnResult.getMinSid();
                                lungVolumnResult.setSid(minSid);
                            } else {
                                lungVolumnResult = new LungVolumnResult();
                                lungVolumnResult.setResultId(mid);
                                lungVolumnResult.setMeasurePlaceEn(item.getString("measurePlaceEn"));
                                lungVolumnResult.setMeasurePlace(item.getString("measurePlace"));
                                lungVolumnResult.setMeasureDate(item.getString("measureDate"));
                                lungVolumnResult.setMemberId(familyMember.getMemberId());
                                String point = item.getString("measurePoint");
                                if (point.equals("p1")) {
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
                                    lungVolumnResult.setStatus_5(item.getInt("status"));
                                    lungVolumnResult.setScore_5(item.getInt("score"));
                                    lungVolumnResult.setSid_5(item.getString("sid"));
                                } else if (point.equals("p6")) {
                                    lungVolumnResult.setResult_6(item.getString("result"));
                                    lungVolumnResult.setStatus_6(item.getInt("status"));
                                    lungVolumnResult.setScore_6(item.getInt("score"));
                                    lungVolumnResult.setSid_6(item.getString("sid"));
                                } else if (point.equals("p7")) {
                                    lungVolumnResult.setResult_7(item.getString("result"));
                                    lungVolumnResult.setStatus_7(item.getInt("status"));
                                    lungVolumnResult.setScore_7(item.getInt("score"));
                                    lungVolumnResult.setSid_7(item.getString("sid"));
                                } else if (point.equals("p8")) {
                                    lungVolumnResult.setResult_8(item.getString("result"));
                                    lungVolumnResult.setStatus_8(item.getInt("status"));
                                    lungVolumnResult.setScore_8(item.getInt("score"));
                                    lungVolumnResult.setSid_8(item.getString("sid"));
                                } else if (point.equals("p9")) {
                                    lungVolumnResult.setResult_9(item.getString("result"));
                                    lungVolumnResult.setStatus_9(item.getInt("status"));
                                    lungVolumnResult.setScore_9(item.getInt("score"));
                                    lungVolumnResult.setSid_9(item.getString("sid"));
                                }
                                String minSid = lungVolumnResult.getMinSid();
                                lungVolumnResult.setSid(minSid);
                                lungVolumnResults.add(0, lungVolumnResult);
                                id = mid;
                            }
                        }
                        // Both branches of the seven-day test build the same values, one per
                        // record from its measure date and getMinScore, and both keep the chosen
                        // range unchanged.
                        ArrayList<HealthChartView.XValue> values = new ArrayList<>();
                        if (lungVolumnResults.size() > 0) {
                            hasLoadAll = false;
                            String startTimeStr = beginDate;
                            String endTimestr = endDate;
                            // Clearing the click index makes deleteResult fall back to the last
                            // entry until a chart point is tapped.
                            heart_chart.setClickIndex(-1);
                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    LungVolumnResult lungVolumnResult1 = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult1.getMeasureDate(), lungVolumnResult1.getMinScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                heart_chart.setValues(values, startTimeStr, endTimestr, true, true);
                            } else {
                                Log.e("", " 跨度小于7天");
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    LungVolumnResult lungVolumnResult1 = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult1.getMeasureDate(), lungVolumnResult1.getMinScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                heart_chart.setValues(values, startTimeStr, endTimestr, true, true);
                            }
                            lungVolumnResult = lungVolumnResults.get(lungVolumnResults.size() - 1);
                            updateUI();
                        } else {
                            // With no records the chart is redrawn empty over the chosen range;
                            // the date label keeps the text set in onActivityResult and the shown
                            // record is not changed.
                            heart_chart.setValues(values, beginDate, endDate, true, true);
                        }
                    }
                    // Reached for every code, so a non-1 response also ends the in-flight state.
                    querying = false;
                } catch (JSONException e) {
                    querying = false;
                    // A parse error clears the in-flight flag and keeps the list as far as it was
                    // rebuilt before the error.
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                // A network failure clears the in-flight flag and leaves the list and chart
                // untouched.
                querying = false;
            }
        });
    }


    /**
     * Requests the next page of history when the chart is scrolled left. Offsets count four server
     * rows per record already held: with 10 records held and size 7 the request asks from 40 with
     * size 68. Each page's groups are prepended to lungVolumnResults, the chart range is
     * recomputed from the first and last entries, and first is passed to the chart for both flags.
     */
    private void queryRecent(int size, final boolean first) {
        querying = true;
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/his/l");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", "" + familyMember.getMemberId());
        httpProgram.add("from", "" + lungVolumnResults.size() * 4);
        httpProgram.add("size", "" + (lungVolumnResults.size() + size) * 4);
        BCUtil.addDefaultProgram(this, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Closes the dialog opened in initHelthChart; on later pages it is already closed.
                progressDialog.dismiss();
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {

                        JSONArray array = jsonObject.getJSONArray("data");

                        LungVolumnResult lungVolumnResult = new LungVolumnResult();
                        int id = 0;

                        // An empty page ends the request without touching hasLoadAll, the list or
                        // the chart.
                        if (array.length() <= 0) {
                            querying = false;
                            return;
                        }
                        JSONObject item = array.getJSONObject(0);
                        int mid = item.getInt("id");
                        id = mid;
                        lungVolumnResult.setResultId(mid);
                        lungVolumnResult.setMeasurePlaceEn(item.getString("measurePlaceEn"));
                        lungVolumnResult.setMeasurePlace(item.getString("measurePlace"));
                        lungVolumnResult.setMeasureDate(item.getString("measureDate"));
                        lungVolumnResult.setMemberId(familyMember.getMemberId());
                        String point = item.getString("measurePoint");
                        if (point.equals("p1")) {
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
                            lungVolumnResult.setStatus_5(item.getInt("status"));
                            lungVolumnResult.setScore_5(item.getInt("score"));
                            lungVolumnResult.setSid_5(item.getString("sid"));
                        } else if (point.equals("p6")) {
                            lungVolumnResult.setResult_6(item.getString("result"));
                            lungVolumnResult.setStatus_6(item.getInt("status"));
                            lungVolumnResult.setScore_6(item.getInt("score"));
                            lungVolumnResult.setSid_6(item.getString("sid"));
                        } else if (point.equals("p7")) {
                            lungVolumnResult.setResult_7(item.getString("result"));
                            lungVolumnResult.setStatus_7(item.getInt("status"));
                            lungVolumnResult.setScore_7(item.getInt("score"));
                            lungVolumnResult.setSid_7(item.getString("sid"));
                        } else if (point.equals("p8")) {
                            lungVolumnResult.setResult_8(item.getString("result"));
                            lungVolumnResult.setStatus_8(item.getInt("status"));
                            lungVolumnResult.setScore_8(item.getInt("score"));
                            lungVolumnResult.setSid_8(item.getString("sid"));
                        } else if (point.equals("p9")) {
                            lungVolumnResult.setResult_9(item.getString("result"));
                            lungVolumnResult.setStatus_9(item.getInt("status"));
                            lungVolumnResult.setScore_9(item.getInt("score"));
                            lungVolumnResult.setSid_9(item.getString("sid"));
                        }

                        Log.e("", " lungVolumnResult:" + lungVolumnResult.toString());

                        String minSid = lungVolumnResult.getMinSid();
                        lungVolumnResult.setSid(minSid);
                        // New groups go in front of those already held, so after several pages
                        // index 0 holds the last group read from the most recent page.
                        lungVolumnResults.add(0, lungVolumnResult);


                        for (int i = 0; i < array.length(); i++) {
                            item = array.getJSONObject(i);
                            mid = item.getInt("id");
                            // Same grouping rule as the range query: a different id opens a new
                            // group, an equal id merges into the open one, and the row at index 0
                            // is applied twice to the first group.
                            if (mid != id) {

                                lungVolumnResult = new LungVolumnResult();
                                lungVolumnResult.setResultId(mid);
                                lungVolumnResult.setMeasurePlaceEn(item.getString("measurePlaceEn"));
                                lungVolumnResult.setMeasurePlace(item.getString("measurePlace"));
                                lungVolumnResult.setMeasureDate(item.getString("measureDate"));
                                lungVolumnResult.setMemberId(familyMember.getMemberId());
                                point = item.getString("measurePoint");
                                if (point.equals("p1")) {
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
                                    lungVolumnResult.setStatus_5(item.getInt("status"));
                                    lungVolumnResult.setScore_5(item.getInt("score"));
                                    lungVolumnResult.setSid_5(item.getString("sid"));
                                } else if (point.equals("p6")) {
                                    lungVolumnResult.setResult_6(item.getString("result"));
                                    lungVolumnResult.setStatus_6(item.getInt("status"));
                                    lungVolumnResult.setScore_6(item.getInt("score"));
                                    lungVolumnResult.setSid_6(item.getString("sid"));
                                } else if (point.equals("p7")) {
                                    lungVolumnResult.setResult_7(item.getString("result"));
                                    lungVolumnResult.setStatus_7(item.getInt("status"));
                                    lungVolumnResult.setScore_7(item.getInt("score"));
                                    lungVolumnResult.setSid_7(item.getString("sid"));
                                } else if (point.equals("p8")) {
                                    lungVolumnResult.setResult_8(item.getString("result"));
                                    lungVolumnResult.setStatus_8(item.getInt("status"));
                                    lungVolumnResult.setScore_8(item.getInt("score"));
                                    lungVolumnResult.setSid_8(item.getString("sid"));
                                } else if (point.equals("p9")) {
                                    lungVolumnResult.setResult_9(item.getString("result"));
                                    lungVolumnResult.setStatus_9(item.getInt("status"));
                                    lungVolumnResult.setScore_9(item.getInt("score"));
                                    lungVolumnResult.setSid_9(item.getString("sid"));
                                }
                                Log.e("", " lungVolumnResult:" + lungVolumnResult.toString());
                                minSid = lungVolumnResult.getMinSid();
                                lungVolumnResult.setSid(minSid);
                                lungVolumnResults.add(0, lungVolumnResult);
                                id = mid;
                            } else {
                                point = item.getString("measurePoint");
                                if (point.equals("p1")) {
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
                                    lungVolumnResult.setStatus_5(item.getInt("status"));
                                    lungVolumnResult.setScore_5(item.getInt("score"));
                                    lungVolumnResult.setSid_5(item.getString("sid"));
                                } else if (point.equals("p6")) {
                                    lungVolumnResult.setResult_6(item.getString("result"));
                                    lungVolumnResult.setStatus_6(item.getInt("status"));
                                    lungVolumnResult.setScore_6(item.getInt("score"));
                                    lungVolumnResult.setSid_6(item.getString("sid"));
                                } else if (point.equals("p7")) {
                                    lungVolumnResult.setResult_7(item.getString("result"));
                                    lungVolumnResult.setStatus_7(item.getInt("status"));
                                    lungVolumnResult.setScore_7(item.getInt("score"));
                                    lungVolumnResult.setSid_7(item.getString("sid"));
                                } else if (point.equals("p8")) {
                                    lungVolumnResult.setResult_8(item.getString("result"));
                                    lungVolumnResult.setStatus_8(item.getInt("status"));
                                    lungVolumnResult.setScore_8(item.getInt("score"));
                                    lungVolumnResult.setSid_8(item.getString("sid"));
                                } else if (point.equals("p9")) {
                                    lungVolumnResult.setResult_9(item.getString("result"));
                                    lungVolumnResult.setStatus_9(item.getInt("status"));
                                    lungVolumnResult.setScore_9(item.getInt("score"));
                                    lungVolumnResult.setSid_9(item.getString("sid"));
                                }
                                minSid = lungVolumnResult.getMinSid();
                                lungVolumnResult.setSid(minSid);
                                Log.e("", " lungVolumnResult:" + lungVolumnResult.toString());
                            }
                        }
                        ArrayList<HealthChartView.XValue> values = new ArrayList<>();
                        // A page shorter than BCConfig.RecentCount * 4 rows is taken as the end of
                        // the history.
                        if (array.length() < BCConfig.RecentCount * 4) {
                            hasLoadAll = true;
                        }

                        if (lungVolumnResults.size() > 0) {
                            // The chart range runs from the measure date of the first list entry
                            // to that of the last one.
                            String startTimeStr = lungVolumnResults.get(0).getMeasureDate();
                            String endTimestr = lungVolumnResults.get(lungVolumnResults.size() - 1).getMeasureDate();

                            String startTimeStr1 = "";
                            String endTimestr1 = "";
                            // Spans longer than seven days are shown over their actual first and
                            // last dates.
                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                //endTime 不变
                                startTimeStr1 = startTimeStr;
                                endTimestr1 = endTimestr;
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    LungVolumnResult lungVolumnResult1 = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult1.getMeasureDate(), lungVolumnResult1.getMinScore()));
                                }
                                updateDateRange(startTimeStr1, endTimestr1);
                                heart_chart.setValues(values, startTimeStr1, endTimestr1, first, first);
                            } else {
                                Log.e("", " 跨度小于7天");
                                // Shorter spans are widened to a seven-day window ending at the
                                // last entry's date. 6 * 24 * 3600000 = 518,400,000 ms is six
                                // days; it is computed in int, where it fits, and then promoted to
                                // long by the 1L factor before the subtraction.
                                String startTimeStr0 = endTimestr;
                                startTimeStr1 = BCUtil.formatTimeLongToString(BCUtil.formatTimeSringToLong(startTimeStr0) - 6 * 24 * 3600000 * 1L);
                                endTimestr1 = endTimestr;
                                int size = lungVolumnResults.size();
                                for (int i = 0; i < size; i++) {
                                    LungVolumnResult lungVolumnResult1 = lungVolumnResults.get(i);
                                    values.add(new HealthChartView.XValue(lungVolumnResult1.getMeasureDate(), lungVolumnResult1.getMinScore()));
                                }
                                updateDateRange(startTimeStr1, endTimestr1);
                                heart_chart.setValues(values, startTimeStr1, endTimestr1, first, first);
                            }
                        }
                    }
                    querying = false;
                } catch (JSONException e) {
                    querying = false;
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                // A failed page clears the in-flight flag and closes the dialog, leaving the list
                // and chart as they were.
                querying = false;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Stores the range for deleteResult and writes it as yyyy/MM/dd-yyyy/MM/dd by slicing fixed
     * positions, characters 0 to 3, 5 to 6 and 8 to 9 of each string. Both inputs must begin with
     * a yyyy-MM-dd date at least ten characters long, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private void updateDateRange(String startTime, String endTime) {
        //yyyy-MM-dd
        StartTime = startTime;
        EndTime = endTime;
        tv_date_range.setText(
                String.format("%s/%s/%s-%s/%s/%s",
                        startTime.substring(0, 4), startTime.substring(5, 7), startTime.substring(8, 10),
                        endTime.substring(0, 4), endTime.substring(5, 7), endTime.substring(8, 10)));
    }

    /**
     * Status of the point chosen in updateUI, expected to be 0, 1 or 2; read by updateUI's icon
     * switch and by showShare to pick the share text.
     */
    int resultStatus;

    /**
     * A chart tap makes list entry index the current record. Wav paths are copied from the local
     * row with the same memberId and measureDate, because list entries are built from server data
     * while downloaded paths are stored on local rows. count is then derived from the sids, the
     * screen is redrawn, and playback and every point highlight are reset.
     */
    @Override
    public void onClickDataIndex(int index) {
        lungVolumnResult = lungVolumnResults.get(index);
        List<LungVolumnResult> query = new Select().from(LungVolumnResult.class).
                where("memberId=" + lungVolumnResult.getMemberId() + " and measureDate=?", lungVolumnResult.getMeasureDate()).execute();
        if (query != null && query.size() > 0) {
            Log.e("", "  本地存在 此记录 " + lungVolumnResult.toString() + " " + query.get(0).toString());
            lungVolumnResult.setWavPath_1(query.get(0).getWavPath_1());
            lungVolumnResult.setWavPath_2(query.get(0).getWavPath_2());
            lungVolumnResult.setWavPath_3(query.get(0).getWavPath_3());
            lungVolumnResult.setWavPath_4(query.get(0).getWavPath_4());
            lungVolumnResult.setWavPath_5(query.get(0).getWavPath_5());
            lungVolumnResult.setWavPath_6(query.get(0).getWavPath_6());
            lungVolumnResult.setWavPath_7(query.get(0).getWavPath_7());
            lungVolumnResult.setWavPath_8(query.get(0).getWavPath_8());
            lungVolumnResult.setWavPath_9(query.get(0).getWavPath_9());
        } else {
            Log.e("", "  本地  不存在 此记录" + lungVolumnResult.toString());
        }

        // Point count from the sids: sid_4 set with sid_6 and sid_9 empty gives 4, sid_4 and sid_6
        // set with sid_9 empty gives 6, all three set gives 9, and anything else, such as an empty
        // sid_4, falls back to 4. The sids must be non-null here, since equals is called on them.
        if (!lungVolumnResult.getSid_4().equals("") && lungVolumnResult.getSid_6().equals("") && lungVolumnResult.getSid_9().equals("")) {
            count = 4;
        } else if (!lungVolumnResult.getSid_4().equals("") && !lungVolumnResult.getSid_6().equals("") && lungVolumnResult.getSid_9().equals("")) {
            count = 6;
        } else if (!lungVolumnResult.getSid_4().equals("") && !lungVolumnResult.getSid_6().equals("") && !lungVolumnResult.getSid_9().equals("")) {
            count = 9;
        } else {
            count = 4;
        }

        // Redrawn after count changes so the shown score compares the right number of points.
        updateUI();
        audio_chart.reset();
        // The sampled chart is shown again because onRecordData hides it during playback.
        audio_chart.setVisibility(View.VISIBLE);
        musicPlayer.stopPlay();
        image_play.setVisibility(View.INVISIBLE);
        updatePlayProgress(0f);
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
     * Left scrolls are debounced: each one cancels the pending runnable and reposts it 150 ms
     * later, so a burst of scroll events leads to one loadMore after the last. Nothing is
     * scheduled while canloadMore is false.
     */
    @Override
    public void onScrollLeft() {
        if (canloadMore) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 150);
        }
    }

    /**
     * Pages only when no request is running; once hasLoadAll is set it shows the no-more-data
     * toast instead, passing 2000 as the duration.
     */
    private void loadMore() {
        if (!querying) {
            if (hasLoadAll) {
                ToastUtils.showToast(this, getString(R.string.no_more_data), 2000);
            } else {
                queryRecent(BCConfig.RecentCount, false);
            }
        }
    }

    /**
     * Live sample lists from the player are drawn only while it is playing; each batch hides the
     * sampled chart so the surface view takes its place, until onClickDataIndex shows the chart
     * again.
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
     * Shows the measurement guide; the preference flag is saved from the dismiss listener, so
     * closing the dialog in any way counts as having seen it.
     */
    private void showGuide() {
        MeasureGuideDialog dialog = new MeasureGuideDialog(this);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mySharedPreferences.saveShownResultGuide(true);
            }
        });
    }

    /**
     * Asks for confirmation; the right button deletes the record held in the field at the moment
     * it is pressed, and the left button only closes the dialog.
     */
    private void showDeleteDialog() {
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(getString(R.string.sure_to_delete));
        dialog.setLeftButtonText(getString(R.string.cancel));
        dialog.setRightButtonText(getString(R.string.ok));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteResult(lungVolumnResult);
            }
        });

        dialog.show();
    }

    /**
     * Deletes the record's server id through ls/eval/delete and, on code 1, broadcasts the
     * deletion, removes the chart's selected entry or the last one when nothing is selected, and
     * shows a neighbouring entry. The parameter hides the field of the same name, so the field is
     * written through LungVolumeRecordActivity.this.
     */
    protected void deleteResult(LungVolumnResult lungVolumnResult) {
        int id = lungVolumnResult.getResultId();
        Log.e("", " delte id：" + id);
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "ls/eval/delete/" + id);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(this, httpProgram);

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", " response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        sendDeleteBroadcast();
                        // With three entries and no selection, oldIndex becomes 2, the last entry
                        // goes and entry 1, now last, is shown. With selection 0 of three, entry 0
                        // goes, the index drops to -1, the blank record is drawn, then index 0,
                        // the former entry 1, is shown. With one entry the list ends empty and the
                        // blank record stays.
                        int oldIndex = heart_chart.getClickIndex();
                        if (oldIndex < 0) {
                            oldIndex = lungVolumnResults.size() - 1;
                        }
                        Log.e("", "  oldIndex:" + oldIndex);

                        if (oldIndex >= 0) {
                            lungVolumnResults.remove(oldIndex);
                        }
                        oldIndex--;
                        if (oldIndex < 0) {
                            oldIndex = 0;
                            // A new empty record clears the labels and dial, so nothing of the
                            // deleted record stays on screen when no entry remains to show.
                            LungVolumeRecordActivity.this.lungVolumnResult = new LungVolumnResult();
                            updateUI();
                        }

                        if (oldIndex < lungVolumnResults.size()) {
                            LungVolumeRecordActivity.this.lungVolumnResult = lungVolumnResults.get(oldIndex);
                            updateUI();
                            heart_chart.setClickIndex(oldIndex);
                        }
                        ArrayList<HealthChartView.XValue> values = new ArrayList<>();
                        for (int i = 0; i < lungVolumnResults.size(); i++) {
                            LungVolumnResult lungVolumnResult = lungVolumnResults.get(i);
                            values.add(new HealthChartView.XValue(lungVolumnResult.getMeasureDate(), lungVolumnResult.getMinScore()));
                        }
                        // The chart is redrawn over the window last passed to updateDateRange,
                        // with one value per remaining entry.
                        heart_chart.setValues(values, StartTime, EndTime, true, false);
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed only closes the dialog; the list and chart are
                    // left as they were.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String url, IOException exception) {
                // A network failure only closes the dialog; nothing is removed locally.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Announces the deletion with the MainActivity.Action_DeleteRecord action so any screen
     * registered for it can react; this class does not receive it.
     */
    protected void sendDeleteBroadcast() {
        sendBroadcast(new Intent(MainActivity.Action_DeleteRecord));
    }


}

/*
 * Displays one heart-sound measurement, charts the member's measurement history and plays the
 * recorded audio of each listening point. onCreate takes the current result from an intent extra
 * or the local database, derives its point count from which sid fields are filled, builds the
 * views and starts a paged history load into heartVolumnResults. The chart, the action buttons and
 * the delete flow all index into that list, and a chart tap makes an entry current. A timer
 * re-polls history until a record matching the current result arrives. Point buttons set playId
 * and fetch missing audio, and AudioPlayer callbacks then drive the progress bar and waveform.
 */
package com.renrito.measure;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.renrito.model.HeartVolumnResult;
import com.renrito.report.AudioShareActivity;
import com.renrito.report.HealthReportActivity;
import com.renrito.utils.AudioPlayer;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.utils.imageloader.Util;
import com.renrito.views.AudioChartView;
import com.renrito.views.AudioSurfaceView;
import com.renrito.views.BMPChartView;
import com.renrito.views.DownloadProgressDialog;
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
 * Two listener roles feed this screen. The audio player reports progress, raw audio, record data
 * and completion, and the chart reports taps on a data point and leftward scrolls. The callbacks
 * that touch views go through runOnUiThread, and onPlayAudioData redraws with postInvalidate, so
 * both work whichever thread the player calls from.
 */
public class HeartVolumeResultActivity extends CCBaseActivity implements
        AudioPlayer.AudioPlayListener, BMPChartView.ChartViewClickListener {
    String TAG = "HeartVolumeResultActivity";

    /**
     * Dialog shown by initBMPChartView for the opening history load. The paged response closes it.
     * Inside those callbacks it is reached as HeartVolumeResultActivity.this.progressDialog,
     * because a local dialog of the same name hides the field there.
     */
    MyProgressDialog progressDialog;

    /**
     * The result on screen. After a chart tap it is the very list entry from heartVolumnResults,
     * not a copy, so setters called on it (status, count, score, wav paths) also change that
     * entry.
     */
    HeartVolumnResult heartVolumnResult;
    /**
     * Result id passed by the opener. It is applied to the current result only when that result
     * arrives as an extra (flag 2).
     */
    int resultId;
    AudioPlayer musicPlayer;
    /**
     * Debounces chart scrolls: onScrollLeft posts runnable on this handler.
     */
    Handler handler = new Handler();
    /**
     * Runs the polling runnable r. onDestroy, onClickDataIndex and a matching poll response remove
     * r from it.
     */
    Handler mHandler = new Handler();

    /**
     * Polls history and then re-posts itself 15 seconds later. It re-posts before the asynchronous
     * response arrives, so stopping the cycle needs mHandler.removeCallbacks(r), which also
     * cancels the run already queued.
     */
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // first is false, so the list is replaced by the newest page and the chart is not
            // redrawn. A poll refreshes only the data, the date label and, on a match, the current
            // result.
            queryRecent(BCConfig.RecentCount, false);
            mHandler.postDelayed(this, 15000);
        }
    };


    /**
     * Activity reference for toasts inside anonymous listeners, where this is the listener object.
     */
    Activity activity;
    /**
     * 1 by default, meaning the result was loaded from the database by row id. 2 means it arrived
     * as a serialized extra. With 1 the report button blinks. With 2 a successful delete also
     * sends a broadcast.
     */
    int flag;
    MySharedPreferences mySharedPreferences;
    View progressbgview;
    AudioSurfaceView audioSurfaceView;
    AudioChartView audio_chart;
    ImageView image_status, image_dot, image_play;
    BMPChartView bmp_chart;
    FamilyMember familyMember;
    RelativeLayout layout_record, layout_detail;
    View view1, view2;
    TextView tv_date_range;
    /**
     * Score shown in tv_score and in the share text. updateUI sets it to the highest point score
     * for results with 2, 4 or 5 points, and to the plain score for a single point.
     */
    int score;
    /**
     * Point to play, 1 to 5. It stays 0 until a point button is pressed. In multi-point modes
     * playAction plays nothing while it is 0, because no switch case matches.
     */
    int playId = 0;

    TextView btn_0text, btn_1text, btn_2text, btn_3text, btn_4text, btn_5text, btn_6text;
    TextView btn_1_5text, btn_2_5text, btn_3_5text, btn_4_5text, btn_5_5text;
    TextView tv_score_text;
    RelativeLayout jkbg_rl;

    Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
    Button btn_1_5, btn_2_5, btn_3_5, btn_4_5, btn_5_5;

    LinearLayout showNumlayout1, showNumlayout2, showNumlayout3, showNumlayout4, showNumlayout5, showNumlayout6;

    /**
     * Screen width in pixels. It is the full length of the playback bar, and the bar's right
     * margin is derived from it.
     */
    int screenWidth;
    /**
     * Sampling stride for onPlayAudioData, used as the loop step.
     */
    public int rateX = 52;


    /**
     * History for the member, one HeartVolumnResult per record id. List positions are the chart's
     * data indexes, so onClickDataIndex and deleteResult use chart indexes on it directly. The
     * parsers insert each new record at index 0, so the list runs opposite to the server's order.
     */
    List<HeartVolumnResult> heartVolumnResults = new ArrayList<HeartVolumnResult>();

    /**
     * Start of the range last drawn, saved by updateDateRange together with EndTime. deleteResult
     * redraws the chart over this same range.
     */
    private String StartTime;
    private String EndTime;
    /**
     * True while a history request is in flight. loadMore does nothing while it is set, and every
     * response and failure path resets it.
     */
    boolean querying = false;
    /**
     * Status of the current result: 1, 2 or 3. It picks the status icon, the dial dot and its
     * angle in updateUI, and the share text in showShare.
     */
    int resultStatus;
    /**
     * Set when a paged load leaves fewer than BCConfig.RecentCount records in the list. loadMore
     * then shows a toast instead of asking for more. A range query clears it.
     */
    boolean hasLoadAll;
    /**
     * Gate for scroll-triggered loading. The range query clears it and nothing in this class sets
     * it back. After a date range is picked, scrolling left no longer loads pages.
     */
    boolean canloadMore = true;

    /**
     * Posted by onScrollLeft with a delay, so a burst of scroll events ends in one loadMore call.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("", " 向左滑动");
            loadMore();
        }
    };

    /**
     * If the member cannot be found, the screen closes before any views or timers exist, and
     * nothing else in onCreate runs. Otherwise the point count is fixed, views are built, the
     * opening load is started and polling is scheduled, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_heartvolume);
        activity = this;
        // Created before the member lookup because the lookup's failure path calls onBackPressed,
        // which stops this player.
        musicPlayer = new AudioPlayer();
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Database row id of the result, 0 when the extra is absent. It is used only when flag is
        // not 2.
        long id = getIntent().getLongExtra("id", 0);
        resultId = getIntent().getIntExtra("resultId", 0);
        flag = getIntent().getIntExtra("flag", 1);
        // With flag 2 the whole result comes from the extra, and the separately passed resultId
        // replaces the one it carries.
        if (flag == 2) {
            heartVolumnResult = (HeartVolumnResult) getIntent().getSerializableExtra("heartVolumnResult");
            heartVolumnResult.setResultId(resultId);
        } else {
            heartVolumnResult = HeartVolumnResult.load(HeartVolumnResult.class, id);
        }
        try {
            // Looks up the family member whose memberId matches the result and uses the first row.
            // A missing result surfaces here as a NullPointerException, a missing member as an
            // IndexOutOfBoundsException; either closes the screen.
            familyMember = new Select().from(FamilyMember.class).where("memberId=" + heartVolumnResult.getMemberId()).execute().get(0);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            onBackPressed();
            Toast.makeText(this, "家庭成员选择异常，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        DisplayMetrics dm;
        // Read before setUpViews, which sets the empty playback bar's margin from this width.
        dm = getResources().getDisplayMetrics();//获取当前手机设备的分辨率
        screenWidth = dm.widthPixels;//获得屏幕的宽度


        // Point count from the filled sid fields. The first non-empty one among sid_5, sid_4 and
        // sid_2 gives 5, 4 or 2, and none of them gives 1. For example, sid_5 empty with sid_4 and
        // sid_2 set gives 4. Only these three are tested, so sid_1 and sid_3 never decide the
        // count.
        if (!Util.ischecknull(heartVolumnResult.getSid_5()).equals("")) {
            heartVolumnResult.setCount(5);
        } else if (!Util.ischecknull(heartVolumnResult.getSid_4()).equals("")) {
            heartVolumnResult.setCount(4);
        } else if (!Util.ischecknull(heartVolumnResult.getSid_2()).equals("")) {
            heartVolumnResult.setCount(2);
        } else {
            heartVolumnResult.setCount(1);
        }

        // Order matters here. setUpViews runs updateUI, which needs the count set above, and only
        // then does initBMPChartView start the opening history load.
        setUpViews();
        initBMPChartView();

        musicPlayer.setAudioPlayListener(this);

        if (!mySharedPreferences.getShownResultGuide()) {
        }
        // Hint labels follow the saved preference. When hidden, the labels of the one-, two- and
        // four-point rows become INVISIBLE and keep their space, while the five-point labels
        // become GONE and give it up.
        if (mySharedPreferences.getShowhinttext()) {
            tv_score_text.setVisibility(View.VISIBLE);

            btn_0text.setVisibility(View.VISIBLE);
            btn_1text.setVisibility(View.VISIBLE);
            btn_2text.setVisibility(View.VISIBLE);
            btn_3text.setVisibility(View.VISIBLE);
            btn_4text.setVisibility(View.VISIBLE);
            btn_5text.setVisibility(View.VISIBLE);
            btn_6text.setVisibility(View.VISIBLE);
            btn_1_5text.setVisibility(View.VISIBLE);
            btn_2_5text.setVisibility(View.VISIBLE);
            btn_3_5text.setVisibility(View.VISIBLE);
            btn_4_5text.setVisibility(View.VISIBLE);
            btn_5_5text.setVisibility(View.VISIBLE);

        } else {
            tv_score_text.setVisibility(View.INVISIBLE);

            btn_0text.setVisibility(View.INVISIBLE);
            btn_1text.setVisibility(View.INVISIBLE);
            btn_2text.setVisibility(View.INVISIBLE);
            btn_3text.setVisibility(View.INVISIBLE);
            btn_4text.setVisibility(View.INVISIBLE);
            btn_5text.setVisibility(View.INVISIBLE);
            btn_6text.setVisibility(View.INVISIBLE);
            btn_1_5text.setVisibility(View.GONE);
            btn_2_5text.setVisibility(View.GONE);
            btn_3_5text.setVisibility(View.GONE);
            btn_4_5text.setVisibility(View.GONE);
            btn_5_5text.setVisibility(View.GONE);
        }
        // The first poll comes 5 seconds after creation. r then repeats every 15 seconds until it
        // is removed.
        mHandler.postDelayed(r, 5000);// 打开定时器，每隔15秒钟定时刷新一次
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
        super.onDestroy();
        // Stops audio and removes the polling runnable, so no further history request or view
        // update runs for a closed screen.
        musicPlayer.stopPlay();
        mHandler.removeCallbacks(r);
    }

    @Override
    public void onBackPressed() {
        // After the base back handling, playback is stopped so audio does not continue once the
        // screen closes.
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Back control handler from the layout. It runs the base back handling directly and then stops
     * playback, with the same effect as onBackPressed.
     */
    @Override
    public void backAction(View v) {
        super.onBackPressed();
        musicPlayer.stopPlay();
    }

    /**
     * Shows the activity-level progress dialog, then starts the opening paged load. The list is
     * still empty here, so that load counts as the opening one, and its response closes this
     * dialog.
     */
    private void initBMPChartView() {
        progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        queryRecent(BCConfig.RecentCount, true);
    }

    /**
     * 自诊
     *
     * @param v
     */
    public void zizhenAction(View v) {
        // Passes the member's local row id (getId), not its server memberId, under the
        // select-member extra key.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, familyMember.getId());
        startActivity(intent);
    }


    /**
     * delete
     *
     * @param v
     */
    public void deleteAction(View v) {
        // With flag 1 the report button is blinking, and deleting stops that animation first.
        if (flag == 1) {
            jkbg_rl.clearAnimation();
        }
        // There is nothing to delete while the history list is empty. Otherwise deletion waits for
        // the confirm dialog.
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.del_w), 1);
        } else {
            showDeleteDialog();
        }
    }

    /**
     * 健康报告
     *
     * @param v
     */
    public void jkbgAction(View v) {

        // Stops the blink started in setUpViews, acting on the tapped view itself.
        v.clearAnimation();

        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            Intent intent = new Intent(this, HealthReportActivity.class);
            intent.putExtra("flag", 1);
            // Report address built from the member and the current result's sid. It ends in '?' so
            // that the separately passed parameter string can be appended. That string carries the
            // token, account and password hash, plus a fixed ttp value.
            intent.putExtra("url", BCConfig.ServerIP + "hs/eval/rp/" + familyMember.getMemberId() + "/" + heartVolumnResult.getSid() + "?");
            String pa = "token=" + mySharedPreferences.getUserToken() + "&ttp=" + "TuoXiao";
            pa += "&account=" + mySharedPreferences.getUserPhoneNum();
            pa += "&password=" + mySharedPreferences.getUserPwdMD5();
            intent.putExtra("paramter", pa);
            startActivity(intent);
        }

    }

    /**
     * 音频传输
     *
     * @param v
     */
    public void ypcysAction(View v) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            // The date is formatted as yyyy-MM-dd and split on '-', so strs[0] is the current year
            // as text.
            String[] strs= sDateFormat.format(System.currentTimeMillis()).split("-");
            int currentYear=Integer.valueOf(strs[0]);
            // The birthday must begin with its year followed by '-'. A null birthday or a
            // non-numeric year throws here. Only the two year values are compared, so the age
            // ignores month and day.
            int birthYear=Integer.valueOf(familyMember.getBirthday().split("-")[0]);
            int age =currentYear-birthYear;
            String gender=familyMember.getGender();
            System.out.println("年龄："+age);
            System.out.println("性别："+gender);
            // The audio-share screen receives the member id, current sid, avatar, nickname, gender
            // and the computed age, with flag fixed at 1.
            Intent intent = new Intent(this, AudioShareActivity.class);
            intent.putExtra("mid", familyMember.getMemberId());
            intent.putExtra("sid", ""+heartVolumnResult.getSid());
            intent.putExtra("headurl", familyMember.getHeadImageURL());
            intent.putExtra("nickname", familyMember.getNickName());
            intent.putExtra("gender", gender);
            intent.putExtra("age", age);
            intent.putExtra("flag", 1);
            startActivity(intent);
        }

    }

    /**
     * True while heartVolumnResults is empty. That holds before the first history response adds
     * records, after a poll clears the list and gets no data, and after the last record is
     * deleted. Every action that needs a result checks it first.
     */
    private boolean checknoData() {
        if (heartVolumnResults.size() == 0) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Binds all widgets, starts the report-button blink for flag 1, empties the playback bar,
     * fills the member header, renders the current result and wires the tab switch. It reads
     * screenWidth and the point count, so onCreate sets both before calling it.
     */
    private void setUpViews() {
        // Rows: layout1 holds a single point, 2 and 3 hold four points, 4 and 5 hold two points,
        // and 6 holds five points. updateUI shows only the rows for the current count.
        showNumlayout1 = (LinearLayout) findViewById(R.id.showNumlayout1);//细分成一个结果
        showNumlayout2 = (LinearLayout) findViewById(R.id.showNumlayout2);
        showNumlayout3 = (LinearLayout) findViewById(R.id.showNumlayout3);
        showNumlayout4 = (LinearLayout) findViewById(R.id.showNumlayout4);//细分成2个结果
        showNumlayout5 = (LinearLayout) findViewById(R.id.showNumlayout5);
        showNumlayout6 = (LinearLayout) findViewById(R.id.showNumlayout6);//细分成5个结果
        btn_1_5text = (TextView) findViewById(R.id.btn_1_5text);
        btn_2_5text = (TextView) findViewById(R.id.btn_2_5text);
        btn_3_5text = (TextView) findViewById(R.id.btn_3_5text);
        btn_4_5text = (TextView) findViewById(R.id.btn_4_5text);
        btn_5_5text = (TextView) findViewById(R.id.btn_5_5text);
        btn_1_5 = (Button) findViewById(R.id.btn_1_5);
        btn_2_5 = (Button) findViewById(R.id.btn_2_5);
        btn_3_5 = (Button) findViewById(R.id.btn_3_5);
        btn_4_5 = (Button) findViewById(R.id.btn_4_5);
        btn_5_5 = (Button) findViewById(R.id.btn_5_5);
        btn_0 = (Button) findViewById(R.id.btn_0);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        btn_3 = (Button) findViewById(R.id.btn_3);
        btn_4 = (Button) findViewById(R.id.btn_4);
        btn_5 = (Button) findViewById(R.id.btn_5);
        btn_6 = (Button) findViewById(R.id.btn_6);

        tv_score_text = (TextView) findViewById(R.id.tv_score_text);

        jkbg_rl = (RelativeLayout) findViewById(R.id.jkbg_rl);
        btn_0text = (TextView) findViewById(R.id.btn_0text);
        btn_1text = (TextView) findViewById(R.id.btn_1text);
        btn_2text = (TextView) findViewById(R.id.btn_2text);
        btn_3text = (TextView) findViewById(R.id.btn_3text);
        btn_4text = (TextView) findViewById(R.id.btn_4text);
        btn_5text = (TextView) findViewById(R.id.btn_5text);
        btn_6text = (TextView) findViewById(R.id.btn_6text);

        // 健康报告按钮闪烁提示
        if (flag == 1) {
            // Alpha runs from 1 to 0 over 500 ms, repeated forever in REVERSE mode. The report
            // button fades out and back in once per second until an action clears it.
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);//闪烁时间间隔
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);//设置重复次数,以次为无限次
            animation.setRepeatMode(Animation.REVERSE);
            jkbg_rl.startAnimation(animation);
        }
        audioSurfaceView = (AudioSurfaceView) findViewById(R.id.audioSurfaceView);
        bmp_chart = (BMPChartView) findViewById(R.id.bmp_chart);
        MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
        bmp_chart.setScrollView(scrollView);
        bmp_chart.setChartViewClickListener(this);
        audio_chart = (AudioChartView) findViewById(R.id.audio_chart);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        tv_date_range = (TextView) findViewById(R.id.tv_date_range);
        image_play = (ImageView) findViewById(R.id.image_play);
        layout_detail = (RelativeLayout) findViewById(R.id.layout_detail);
        layout_record = (RelativeLayout) findViewById(R.id.layout_record);
        image_status = (ImageView) findViewById(R.id.image_status);
        progressbgview = findViewById(R.id.progressbgview);
        // A right margin equal to the screen width leaves the bar with no visible length.
        // updatePlayProgress uses the same state when nothing plays.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
        layoutParams.rightMargin = screenWidth;
        progressbgview.setLayoutParams(layoutParams);
        ImageView image_head = (ImageView) findViewById(R.id.image_head);
        // updateHeadImage comes from CCBaseActivity and fills the avatar from the member.
        updateHeadImage(familyMember, image_head);
        TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_nickname.setText(familyMember.getNickName());

        // The record tab is the default view. The radio group switches between it and the detail
        // layout.
        layout_record.setVisibility(View.VISIBLE);
        layout_detail.setVisibility(View.INVISIBLE);


        updateUI();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkId) {
                // Without history the tab switch is refused with a toast, and both layouts keep
                // their visibility.
                if (checknoData()) {
                    ToastUtils.showToast(activity, getString(R.string.nodata_w), 1);
                } else {
                    switch (checkId) {
                        case R.id.radio_record:
                            // view1 and view2 mark the active tab: view1 shows under record, view2
                            // under detail.
                            layout_record.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.INVISIBLE);
                            layout_detail.setVisibility(View.INVISIBLE);

                            break;
                        case R.id.radio_detail:

                            layout_record.setVisibility(View.INVISIBLE);
                            view1.setVisibility(View.INVISIBLE);
                            view2.setVisibility(View.VISIBLE);
                            layout_detail.setVisibility(View.VISIBLE);
                            break;

                    }
                }
            }
        });


    }

    /**
     * Renders heartVolumnResult. It picks the point row for its count, colours each point button
     * from its result text, and sets score, place, time and the status dial. It runs on create,
     * after a poll match, after a chart tap and after deleting the first entry.
     */
    private void updateUI() {
        // Result texts are classified by substring. A text containing statustext0 gets the *5
        // drawables and a text containing statustext2 gets the *3 drawables. Anything else gets
        // *1, or *2 when selected. statustext0 is tested first, so a text containing both counts
        // as statustext0.
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        // Five points: only row 6 shows, and the play image stays hidden until a point button
        // picks what to play.
        if (heartVolumnResult.getCount() == 5) {
            showNumlayout1.setVisibility(View.GONE);
            showNumlayout2.setVisibility(View.GONE);
            showNumlayout3.setVisibility(View.GONE);
            showNumlayout4.setVisibility(View.GONE);
            showNumlayout5.setVisibility(View.GONE);
            image_play.setVisibility(View.GONE);
            showNumlayout6.setVisibility(View.VISIBLE);
            if (heartVolumnResult.getResult_1().contains(statustext0)) {
                btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_2().contains(statustext0)) {
                btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_3().contains(statustext0)) {
                btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_4().contains(statustext0)) {
                btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_5().contains(statustext0)) {
                btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            btn_1_5text.setText(Util.ischecknull(heartVolumnResult.getResult_1()));
            btn_2_5text.setText(Util.ischecknull(heartVolumnResult.getResult_2()));
            btn_3_5text.setText(Util.ischecknull(heartVolumnResult.getResult_3()));
            btn_4_5text.setText(Util.ischecknull(heartVolumnResult.getResult_4()));
            btn_5_5text.setText(Util.ischecknull(heartVolumnResult.getResult_5()));
            // A multi-point score is the highest point score, taken through getMaxScore.
            score = heartVolumnResult.getMaxScore();


        } else if (heartVolumnResult.getCount() == 4) {
            // Four points use rows 2 and 3, with buttons btn_1 to btn_4 for points 1 to 4.
            showNumlayout1.setVisibility(View.GONE);
            showNumlayout2.setVisibility(View.VISIBLE);
            showNumlayout3.setVisibility(View.VISIBLE);
            showNumlayout4.setVisibility(View.GONE);
            showNumlayout5.setVisibility(View.GONE);
            showNumlayout6.setVisibility(View.GONE);
            image_play.setVisibility(View.GONE);
            if (heartVolumnResult.getResult_1().contains(statustext0)) {
                btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_2().contains(statustext0)) {
                btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }

            if (heartVolumnResult.getResult_3().contains(statustext0)) {
                btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_4().contains(statustext0)) {
                btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            btn_1text.setText(Util.ischecknull(heartVolumnResult.getResult_1()));
            btn_2text.setText(Util.ischecknull(heartVolumnResult.getResult_2()));
            btn_3text.setText(Util.ischecknull(heartVolumnResult.getResult_3()));
            btn_4text.setText(Util.ischecknull(heartVolumnResult.getResult_4()));
            score = heartVolumnResult.getMaxScore();
        } else if (heartVolumnResult.getCount() == 2) {
            // Two points use rows 4 and 5, with btn_5 showing point 1 and btn_6 point 2.
            // btn5Action and btn6Action follow that mapping.
            showNumlayout1.setVisibility(View.GONE);
            showNumlayout2.setVisibility(View.GONE);
            showNumlayout3.setVisibility(View.GONE);
            showNumlayout4.setVisibility(View.VISIBLE);
            showNumlayout5.setVisibility(View.VISIBLE);
            showNumlayout6.setVisibility(View.GONE);
            image_play.setVisibility(View.GONE);
            if (heartVolumnResult.getResult_1().contains(statustext0)) {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_2().contains(statustext0)) {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }

            btn_5text.setText(Util.ischecknull(heartVolumnResult.getResult_1()));
            btn_6text.setText(Util.ischecknull(heartVolumnResult.getResult_2()));
            score = heartVolumnResult.getMaxScore();
        } else {
            // A single point uses its plain score, shows row 1 and keeps row 3's space with
            // INVISIBLE. The play image is visible at once because there is no point to choose.
            score = heartVolumnResult.getScore();
            showNumlayout1.setVisibility(View.VISIBLE);
            showNumlayout2.setVisibility(View.GONE);
            showNumlayout3.setVisibility(View.INVISIBLE);
            showNumlayout4.setVisibility(View.GONE);
            showNumlayout5.setVisibility(View.GONE);
            showNumlayout6.setVisibility(View.GONE);
            image_play.setVisibility(View.VISIBLE);
            if (heartVolumnResult.getResult().contains(statustext0)) {
                btn_0.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult().contains(statustext2)) {
                btn_0.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_0.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            btn_0text.setText(Util.ischecknull(heartVolumnResult.getResult()));

        }


        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        // isChinese picks the local or the English place name. A null or empty name falls back to
        // the no_location string.
        if (isChinese()) {
            String address = heartVolumnResult.getMeasurePlace();
            if (address == null || address.length() < 1) {
                address = getString(R.string.no_location);
            }
            tv_address.setText(address);
        } else {
            String address_en = heartVolumnResult.getMeasurePlaceEn();
            if (address_en == null || address_en.length() < 1) {
                address_en = getString(R.string.no_location);
            }
            tv_address.setText(address_en);
        }
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        // Without a measure date, the time view keeps its previous text.
        if (heartVolumnResult.getMeasureDate() != null) {
            tv_time.setText(BCUtil.formatMeasureResultTime(heartVolumnResult.getMeasureDate()));
        }

        TextView tv_score = (TextView) findViewById(R.id.tv_score);
        // Zero or negative scores show as two dashes.
        if (score > 0) {
            tv_score.setText(score + "");
        } else {
            tv_score.setText("--");
        }

        image_status = (ImageView) findViewById(R.id.image_status);
        image_dot = (ImageView) findViewById(R.id.image_dot);
        resultStatus = heartVolumnResult.getStatus();
        int position = heartVolumnResult.getPosition();
        // Dial angle offset: position is scaled so that 30 maps to 105 degrees, then truncated to
        // int. Example: position 15 gives (15/30)*105 = 52.5, stored as 52.
        int rotate = (int) ((position * 1.0f / 30.0f) * 105);
        tv_score_text.setText(heartVolumnResult.getResult() + "");

        // Each status sets the icon, the dot colour and a base angle, plus the offset. With rotate
        // 52, status 1 gives 315-112.5+52 = 254.5 and status 2 gives 315-7.5+52 = 359.5. Status 3
        // adds another 105, for 464.5. Any other status leaves the icon, dot and angle as they
        // were.
        switch (resultStatus) {
            case 1:
                image_status.setImageResource(R.drawable.icon_status_bad);//红色
                image_dot.setImageResource(R.drawable.bg_dot_bad);
                image_dot.setRotation(315 - 112.5f + rotate);

                break;
            case 2:
                image_status.setImageResource(R.drawable.icon_status_good);//绿色
                image_dot.setImageResource(R.drawable.bg_dot_good);
                image_dot.setRotation(315 - 7.5f + rotate);
                break;
            case 3:
                image_status.setImageResource(R.drawable.icon_status_normal);//黄色
                image_dot.setImageResource(R.drawable.bg_dot_normal);
                image_dot.setRotation(315 - 7.5f + rotate + 105);
                break;
        }
    }


    public void shareAction(View v) {
        // Sharing needs a result in the list. Otherwise only a toast appears.
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            showShare();
        }

    }

    /**
     * Builds the one-key share panel with a status-based text and a screenshot of the screen,
     * hiding platform entries by locale.
     */
    private void showShare() {
        // The share SDK is initialised each time, before the panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // Share text depends on the status and on whether memberId is 0. A memberId of 0 picks the
        // myself strings, which take only the score, while other members get strings taking
        // nickname and score. Statuses 1 and 3 both use the yellow strings, and any other status
        // leaves the text unset.
        switch (resultStatus) {
            case 1:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_heart_yellow_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_heart_yellow_other),
                            familyMember.getNickName(), score));
                }
                break;
            case 2:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_heart_green_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_heart_green_other),
                            familyMember.getNickName(), score));
                }
                break;
            case 3:
                if (familyMember.getMemberId() == 0) {
                    oks.setText(String.format(getString(R.string.share_content_heart_yellow_myself), score));
                } else {
                    oks.setText(String.format(getString(R.string.share_content_heart_yellow_other),
                            familyMember.getNickName(), score));
                }
                break;
            default:
                break;
        }
        // 截图作为分享图片
        String imagepath = BCUtil.saveScreenshot(this);
        // The screenshot is taken when sharing starts. It captures whatever the screen shows at
        // that moment, including the selected point and tab.
        oks.setImagePath(imagepath);
        // When isChinese is false, the Wechat, WechatMoments, QQ, QZone and SinaWeibo entries are
        // hidden. When it is true, Facebook, Twitter and LinkedIn are hidden instead.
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
        oks.show(this);
    }

    //判断音频是不是存在
    private boolean wavFileExist(String wavPath) {
        // A null or empty path counts as missing, so a result never downloaded goes straight to
        // the download branch.
        if (wavPath != null && wavPath.length() > 0) {
            File file = new File(wavPath);
            return file.exists();
        }
        return false;
    }

    /**
     * Selects point 1. It marks that button with the selected drawable, repaints the others
     * normal, resets the bar, stops any playback, and downloads the point's audio if no local file
     * exists. The download's success path calls playAction, so a fresh download plays on its own.
     * With a file already present, the user taps the play image. btn2Action to btn4Action follow
     * the same pattern for their points.
     */
    public void btn1Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            // playId is set before any download, so the automatic playAction after the download
            // plays this point.
            playId = 1;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            // Five points use the btn_N_5 row. Any other count repaints the four-point row, btn_1
            // to btn_4.
            if (heartVolumnResult.getCount() == 5) {//5个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_5().contains(statustext0)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            } else {//四个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            }

            // Stopping first keeps the previous point's audio from overlapping the new selection.
            musicPlayer.stopPlay();
            // Only a missing file triggers the download. Index 1 picks the point-1 entry from the
            // server's path list.
            if (!wavFileExist(heartVolumnResult.getWavPath_1())) {
                downloadWAV(heartVolumnResult.getResultId(), 1);
            }
        }
    }

    /**
     * Point 2 counterpart of btn1Action. Point 2 gets the selected drawable, and its audio is
     * fetched into wavPath_2 when missing.
     */
    public void btn2Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            playId = 2;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            if (heartVolumnResult.getCount() == 5) {//5个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_5().contains(statustext0)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            } else {//四个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }

            }
            musicPlayer.stopPlay();
            if (!wavFileExist(heartVolumnResult.getWavPath_2())) {
                downloadWAV(heartVolumnResult.getResultId(), 2);
            }
        }
    }

    /**
     * Point 3 counterpart of btn1Action, using wavPath_3 and download index 3.
     */
    public void btn3Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            playId = 3;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            if (heartVolumnResult.getCount() == 5) {//5个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_5().contains(statustext0)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            } else {//四个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            }
            musicPlayer.stopPlay();
            if (!wavFileExist(heartVolumnResult.getWavPath_3())) {
                downloadWAV(heartVolumnResult.getResultId(), 3);
            }
        }
    }

    /**
     * Point 4 counterpart of btn1Action, using wavPath_4 and download index 4.
     */
    public void btn4Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            playId = 4;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            if (heartVolumnResult.getCount() == 5) {//5个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_5().contains(statustext0)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
            } else {//四个
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_4.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
            }
            musicPlayer.stopPlay();
            if (!wavFileExist(heartVolumnResult.getWavPath_4())) {
                downloadWAV(heartVolumnResult.getResultId(), 4);
            }
        }
    }

    /**
     * This handler serves two layouts. With five points it selects point 5. Otherwise it belongs
     * to the first button of the two-point row (btn_5) and selects point 1, so playId and the
     * download index differ per branch.
     */
    public void btn5Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            if (heartVolumnResult.getCount() == 5) {//5个
                // playId is set per branch because the same handler means point 5 here and point 1
                // below.
                playId = 5;
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_1_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_2_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_3().contains(statustext0)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_3().contains(statustext2)) {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_3_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_4().contains(statustext0)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_4().contains(statustext2)) {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_4_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                if (heartVolumnResult.getResult_5().contains(statustext0)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_5().contains(statustext2)) {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_5_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                musicPlayer.stopPlay();
                if (!wavFileExist(heartVolumnResult.getWavPath_5())) {
                    downloadWAV(heartVolumnResult.getResultId(), 5);
                }
            } else {//两个
                // btn_5 shows result_1 in the two-point row, so it plays and downloads point 1.
                playId = 1;
                if (heartVolumnResult.getResult_1().contains(statustext0)) {
                    btn_5.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
                } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                    btn_5.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
                } else {
                    btn_5.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
                }
                if (heartVolumnResult.getResult_2().contains(statustext0)) {
                    btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
                } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                    btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
                } else {
                    btn_6.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
                }
                musicPlayer.stopPlay();
                if (!wavFileExist(heartVolumnResult.getWavPath_1())) {
                    downloadWAV(heartVolumnResult.getResultId(), 1);
                }
            }
        }
    }

    /**
     * Second button of the two-point row: selects point 2. It repaints only btn_5 and btn_6 and
     * does not check the count.
     */
    public void btn6Action(View v) {
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            playId = 2;
            image_play.setVisibility(View.VISIBLE);
            updatePlayProgress(0);// 进度条恢复到左边
            if (heartVolumnResult.getResult_1().contains(statustext0)) {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal5);
            } else if (heartVolumnResult.getResult_1().contains(statustext2)) {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal3);
            } else {
                btn_5.setBackgroundResource(R.drawable.bg_btn_wav_normal1);
            }
            if (heartVolumnResult.getResult_2().contains(statustext0)) {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_selected5);
            } else if (heartVolumnResult.getResult_2().contains(statustext2)) {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_selected3);
            } else {
                btn_6.setBackgroundResource(R.drawable.bg_btn_wav_selected2);
            }
            musicPlayer.stopPlay();
            if (!wavFileExist(heartVolumnResult.getWavPath_2())) {
                downloadWAV(heartVolumnResult.getResultId(), 2);
            }
        }
    }

    /**
     * Plays the selected audio. For 2, 4 or 5 points, playId decides the path, and those modes
     * rely on the point buttons to have fetched the file. A single point checks its own file and
     * downloads with index 0 when it is missing, and the download success path calls this method
     * again to start playing. v is unused, so playAction(null) is a valid call.
     */
    public void playAction(View v) {
        if (checknoData()) {
            ToastUtils.showToast(this, getString(R.string.nodata_w), 1);
        } else {
            // The waveform is cleared and the play image hidden before starting. onCompletion
            // shows the image again.
            audio_chart.reset();
            image_play.setVisibility(View.INVISIBLE);
            if (heartVolumnResult.getCount() == 4 || heartVolumnResult.getCount() == 5) {
                switch (playId) {
                    case 1:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_1());
                        break;
                    case 2:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_2());

                        break;
                    case 3:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_3());
                        break;
                    case 4:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_4());
                        break;
                    case 5:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_5());
                        break;

                }
            } else if (heartVolumnResult.getCount() == 2) {

                switch (playId) {
                    case 1:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_1());
                        break;
                    case 2:
                        musicPlayer.startPlay(heartVolumnResult.getWavPath_2());

                        break;

                }
            } else {
                // A null path, an empty path or a path whose file is gone all end in a download of
                // the single-point audio.
                if (heartVolumnResult.getWavPath() != null && heartVolumnResult.getWavPath().length() > 0) {
                    File file = new File(heartVolumnResult.getWavPath());
                    if (file.exists()) {
                        musicPlayer.startPlay(heartVolumnResult.getWavPath());
                    } else {
                        downloadWAV(heartVolumnResult.getResultId(), 0);
                    }
                } else {
                    downloadWAV(heartVolumnResult.getResultId(), 0);
                }

            }
        }
    }

    /**
     * Playback finished: the play image and the empty bar are restored on the main thread.
     */
    @Override
    public void onCompletion(AudioPlayer musicPlayer) {
        Log.e("", " 播放结束");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image_play.setVisibility(View.VISIBLE);
                updatePlayProgress(0);// 进度条恢复到左边
            }
        });


    }

    /**
     * The player's progress is handed straight to updatePlayProgress, which treats it as a
     * fraction from 0 to 1 of the screen width.
     */
    @Override
    public void onUpdatePlayingProgress(float progress) {
        updatePlayProgress(progress);
    }

    /**
     * @param progress 更新播放中的进度条
     */
    private void updatePlayProgress(final float progress) {
        // The bar is drawn by shrinking progressbgview's right margin. Example: width 1080 and
        // progress 0.25 give 1080 - 270 = 810 pixels. When the player is not playing, the progress
        // is ignored and the margin is the full width, so the bar is empty. This is why callers
        // pass 0 right after stopping.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!musicPlayer.isPlaying()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
                    layoutParams.rightMargin = screenWidth - (screenWidth * 0);
                    progressbgview.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressbgview.getLayoutParams();
                    layoutParams.rightMargin = (int) (screenWidth - (screenWidth * progress));
                    progressbgview.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public void selectTimeAction(View v) {
        // Request code 1 identifies the date picker in onActivityResult.
        Intent intent = new Intent(this, SelectTimeActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the picker closes without a choice, is ignored. resultCode is not
        // checked.
        if (requestCode == 1 && data != null) {
            SimpleMonthAdapter.CalendarDay startdate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_StartDate);
            SimpleMonthAdapter.CalendarDay enddate = (SimpleMonthAdapter.CalendarDay) data.getSerializableExtra(SelectTimeActivity.Extra_EndDate);
            // The label shows year/month/day for both ends, zero-padded. The query bounds run from
            // 00:00:00 of the first day to 23:59:59 of the last, so both days are covered in full.
            tv_date_range.setText(String.format("%04d/%02d/%02d-%04d/%02d/%02d", startdate.getYear(),
                    startdate.getMonth(), startdate.getDay(), enddate.getYear(), enddate.getMonth(),
                    enddate.getDay()));
            String beginDate = String.format("%04d-%02d-%02d 00:00:00", startdate.getYear(), startdate.getMonth(),
                    startdate.getDay());
            String endDate = String.format("%04d-%02d-%02d 23:59:59", enddate.getYear(), enddate.getMonth(),
                    enddate.getDay());
            // The range query replaces the list and redraws the chart over exactly this range.
            queryRecent(beginDate, endDate);
        }
    }

    /**
     * Index 0 fetches the single-point audio, and 1 to 5 fetch the audio of that point.
     */
    private void downloadWAV(int resultId, int index) {
        queryheartvolumeWavPath(resultId, index);
    }


    /**
     * Two steps. First, eval/result returns a download url per point in data[].path. Then the
     * file is fetched to local storage, recorded on the result and in the database, and played. The
     * progress dialog is closed on every outcome: download success or failure, a code other than
     * 1, a JSON error, or a request failure.
     */
    private void queryheartvolumeWavPath(int resultid, final int index) {
        // The download dialog starts at 0 and is advanced by onProgress.
        final DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setProgress(0);
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "eval/result");
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("id", resultid + "");
        httpProgram.add("type", "1");

        // Shared default parameters are added to the request after the account, token, id and type
        // set here.
        BCUtil.addDefaultProgram(this, httpProgram);
        Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "心音文件 response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {// 获取下载路径成功
                        JSONArray array = jsonObject.getJSONArray("data");
                        // An empty data array throws JSONException here, and the catch below
                        // closes the dialog. A point takes the entry whose path ends in its
                        // number, as "2.wav".
                        String path = array.getJSONObject(0).getString("path");
                        // The loop runs only when index is above 0. When several paths match, the
                        // last one wins. When none does, the first entry is kept. Index 0 always
                        // uses the first entry.
                        for (int i = 0; index > 0 && i < array.length(); i++) {
                            if (array.getJSONObject(i).getString("path").contains(index + ".wav")) {
                                path = array.getJSONObject(i).getString("path");
                            }
                        }
                        // 本地路径
                        String fileName;
                        // Counts 2, 4 and 5 put the point index into the file name, so each point
                        // gets its own file. A single point uses the overload without an index.
                        if (heartVolumnResult.getCount() == 4 || heartVolumnResult.getCount() == 5) {
                            fileName = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                                    familyMember.getMemberId(), index, heartVolumnResult.getMeasureDate());
                        } else if (heartVolumnResult.getCount() == 2) {
                            fileName = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                                    familyMember.getMemberId(), index, heartVolumnResult.getMeasureDate());
                        } else {
                            fileName = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                                    familyMember.getMemberId(), heartVolumnResult.getMeasureDate());
                        }
                        // The local target lies under the heart-sound directory. It is recorded on
                        // the result only after the download succeeds.
                        final String filePath = BCUtil.getHeartVolumnWAVPath() + "/" + fileName;
                        SelletixHttpClient httpClient = new SelletixHttpClient(path);
                        httpClient.downloadFile(filePath, new SelletixHttpDownloadCallBack() {
                            @Override
                            public void onResponse(String response) {
                                // The dialog closes before the paths are stored and playback
                                // starts, so it never covers playback.
                                progressDialog.dismiss();
                                if (index == 1) {
                                    heartVolumnResult.setWavPath_1(filePath);
                                }else if (index == 2) {
                                    heartVolumnResult.setWavPath_2(filePath);
                                }

                                if (index == 3) {
                                    heartVolumnResult.setWavPath_3(filePath);
                                }

                                if (index == 4) {
                                    heartVolumnResult.setWavPath_4(filePath);
                                }
                                if (index == 5) {
                                    heartVolumnResult.setWavPath_5(filePath);
                                } else {
                                    heartVolumnResult.setWavPath(filePath);
                                }
                                // The database row for the same member and measure date receives
                                // the path, so a later chart tap (onClickDataIndex) finds the file
                                // and skips the download. Without such a row, the in-memory result
                                // is saved instead.
                                List<HeartVolumnResult> heartVolumnResults = new Select().from(HeartVolumnResult.class)
                                        .where("memberId=? and measureDate=?",
                                                heartVolumnResult.getMemberId(),
                                                heartVolumnResult.getMeasureDate()).execute();
                                if (heartVolumnResults != null && heartVolumnResults.size() > 0) {
                                    HeartVolumnResult volumnResult = heartVolumnResults.get(0);

                                    if (index == 1) {
                                        volumnResult.setWavPath_1(filePath);
                                    } else if (index == 2) {
                                        volumnResult.setWavPath_2(filePath);
                                    } else if (index == 3) {
                                        volumnResult.setWavPath_3(filePath);
                                    } else if (index == 4) {
                                        volumnResult.setWavPath_4(filePath);
                                    }
                                    else if (index == 5) {
                                        volumnResult.setWavPath_5(filePath);
                                    }
                                    else {
                                        volumnResult.setWavPath(filePath);
                                    }

                                    // Only the first matching row is updated. After saving,
                                    // playAction(null) plays the file just stored, since playId is
                                    // unchanged.
                                    volumnResult.save();
                                } else {
                                    heartVolumnResult.save();
                                }

                                // 开始播放
                                playAction(null);

                            }

                            @Override
                            public void onFailure(String url, IOException e) {
                                // A download failure only closes the dialog. The paths stay unset,
                                // so the next tap tries the download again.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onProgress(float progress) {
                                progressDialog.setProgress(progress);

                            }
                        });

                    } else {// 没有数据
                        // A code other than 1 ends the request with nothing stored.
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Turns a chunk of 16-bit little-endian samples into chart values, keeping one sample per
     * rateX bytes. rateX is even, so i always lands on a sample's first byte. With readsize 1024
     * and rateX 52, i runs 0, 52, ..., 988, giving 20 values. Bytes 0x34 then 0x12 combine to
     * 0x1234, which is 4660. The high byte keeps its sign, and the low byte is masked to the range
     * 0 to 255.
     */
    @Override
    public void onPlayAudioData(byte[] audiodata, int readsize) {

        // 把audiodata转成点坐标
        int length = readsize - 1;
        // i steps by rateX and stays below readsize - 1, so i + 1 stays inside the buffer.
        for (int i = 0; i < length; i += rateX) {
            short temp = 0;
            short b0 = (short) ((0 | audiodata[i + 1]) << 8);
            short b1 = (short) (audiodata[i] & 0xff);
            temp = (short) (b0 | b1);
            audio_chart.addValue(temp);
        }
        // postInvalidate schedules the redraw on the main thread, so this works from the player's
        // thread.
        audio_chart.postInvalidate();
    }

    /**
     * Loads every record of a chosen date range in one request, replaces the list, draws the chart
     * over that range and selects the last entry. It clears canloadMore first, which turns off
     * scroll loading from then on.
     */
    private void queryRecent(final String beginDate, final String endDate) {
        querying = true;
        canloadMore=false;
        SelletixHttpClient httpClient = new SelletixHttpClient((BCConfig.ServerIP + "eval/his/h/n"));
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", familyMember.getMemberId() + "");
        httpProgram.add("beginDate", beginDate);
        httpProgram.add("endDate", endDate);
        // Offset 0 with size 10000 fetches the whole range as one page.
        httpProgram.add("from", 0 + "");
        httpProgram.add("size", 10000 + "");
        BCUtil.addDefaultProgram(this, httpProgram);
        Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {// 获取Recent记录数据成功
                        JSONArray array = jsonObject.getJSONArray("data");
                        JSONObject itemdata;
                        JSONArray itemarray;
                        int mid;
                        int id;
                        JSONObject item;
                        String point;
                        // Builder for the record being parsed. A new object replaces it whenever
                        // the record id changes.
                        HeartVolumnResult heartVolumnResulteg = new HeartVolumnResult();

                        // An empty range leaves the list, the chart and the current result as they
                        // were.
                        if (array.length() <= 0) {
                            querying = false;
                            return;
                        } else {
                            // The list is cleared only once data exists, so the old history
                            // survives an empty answer.
                            heartVolumnResults.clear();
                            itemdata = array.getJSONObject(0);
                            id = itemdata.getInt("id");
                            heartVolumnResulteg.setResultId(id);
                            heartVolumnResulteg.setMeasurePlaceEn(itemdata.getString("measurePlaceEn"));
                            heartVolumnResulteg.setMeasurePlace(itemdata.getString("measurePlace"));
                            heartVolumnResulteg.setMeasureDate(itemdata.getString("measureDate"));
                            heartVolumnResulteg.setMemberId(familyMember.getMemberId());
                            itemarray = itemdata.getJSONArray("items");
                            for (int j = 0; j < itemarray.length(); j++) {
                                item = itemarray.getJSONObject(j);
                                point = item.getString("point");
                                // Items p1 to p5 fill the numbered fields. Any other point value
                                // fills the plain fields used by single-point results. Every item
                                // sets position, so the record keeps the position of its last
                                // item.
                                if (point.equals("p1")) {
                                    heartVolumnResulteg.setResult_1(item.getString("result"));
                                    heartVolumnResulteg.setScore_1(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                    heartVolumnResulteg.setSid_1(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p2")) {
                                    heartVolumnResulteg.setResult_2(item.getString("result"));
                                    heartVolumnResulteg.setScore_2(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                    heartVolumnResulteg.setSid_2(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p3")) {
                                    heartVolumnResulteg.setResult_3(item.getString("result"));
                                    heartVolumnResulteg.setScore_3(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                    heartVolumnResulteg.setSid_3(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p4")) {
                                    heartVolumnResulteg.setResult_4(item.getString("result"));
                                    heartVolumnResulteg.setScore_4(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                    heartVolumnResulteg.setSid_4(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p5")) {
                                    heartVolumnResulteg.setResult_5(item.getString("result"));
                                    heartVolumnResulteg.setScore_5(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                    heartVolumnResulteg.setSid_5(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else {
                                    heartVolumnResulteg.setResult(item.getString("result"));
                                    heartVolumnResulteg.setScore(item.getInt("score"));
                                    heartVolumnResulteg.setStatus(item.getInt("status"));
                                    heartVolumnResulteg.setSid(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                }
                            }

                            // When no item filled the plain sid, getMaxSid supplies one, so
                            // multi-point records still have a sid for poll matching and for
                            // reports.
                            if (heartVolumnResulteg.getSid() == null) {
                                String minSid = heartVolumnResulteg.getMaxSid();
                                heartVolumnResulteg.setSid(minSid);
                            }
                            // The record-level result text replaces any item result stored in the
                            // plain field.
                            heartVolumnResulteg.setResult(itemdata.getString("result"));
                            heartVolumnResults.add(0, heartVolumnResulteg);

                        }
                        // Grouping pass. It starts again at 0, so the first entry is merged into
                        // the record built above. An entry with a new id starts a record inserted
                        // at index 0, and an entry with the same id as the one before adds its
                        // items to the current record. Example: ids 7, 7, 9 give two records and
                        // the list [9, 7].
                        for (int i = 0; i < array.length(); i++) {
                            itemdata = array.getJSONObject(i);
                            mid = itemdata.getInt("id");
                            if (mid != id) {// 新的一条记录
                                heartVolumnResulteg = new HeartVolumnResult();
                                heartVolumnResulteg.setResultId(mid);
                                heartVolumnResulteg.setMeasurePlaceEn(itemdata.getString("measurePlaceEn"));
                                heartVolumnResulteg.setMeasurePlace(itemdata.getString("measurePlace"));
                                heartVolumnResulteg.setMeasureDate(itemdata.getString("measureDate"));
                                heartVolumnResulteg.setMemberId(familyMember.getMemberId());
                                itemarray = itemdata.getJSONArray("items");
                                // 解析item
                                for (int j = 0; j < itemarray.length(); j++) {
                                    item = itemarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        heartVolumnResulteg.setResult_1(item.getString("result"));
                                        heartVolumnResulteg.setScore_1(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                        heartVolumnResulteg.setSid_1(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p2")) {
                                        heartVolumnResulteg.setResult_2(item.getString("result"));
                                        heartVolumnResulteg.setScore_2(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                        heartVolumnResulteg.setSid_2(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p3")) {
                                        heartVolumnResulteg.setResult_3(item.getString("result"));
                                        heartVolumnResulteg.setScore_3(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                        heartVolumnResulteg.setSid_3(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p4")) {
                                        heartVolumnResulteg.setResult_4(item.getString("result"));
                                        heartVolumnResulteg.setScore_4(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                        heartVolumnResulteg.setSid_4(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p5")) {
                                        heartVolumnResulteg.setResult_5(item.getString("result"));
                                        heartVolumnResulteg.setScore_5(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                        heartVolumnResulteg.setSid_5(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else {
                                        heartVolumnResulteg.setResult(item.getString("result"));
                                        heartVolumnResulteg.setScore(item.getInt("score"));
                                        heartVolumnResulteg.setStatus(item.getInt("status"));
                                        heartVolumnResulteg.setSid(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                }
                                if (heartVolumnResulteg.getSid() == null) {
                                    String minSid = heartVolumnResulteg.getMaxSid();
                                    heartVolumnResulteg.setSid(minSid);
                                }
                                heartVolumnResulteg.setResult(itemdata.getString("result"));

                                heartVolumnResults.add(0, heartVolumnResulteg);
                                // Tracks the id of the record being filled, so only a change of id
                                // starts a new record.
                                id = mid;
                            } else {
                                itemarray = itemdata.getJSONArray("items");
                                for (int j = 0; j < itemarray.length(); j++) {
                                    item = itemarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        heartVolumnResulteg.setResult_1(item.getString("result"));
                                        heartVolumnResulteg.setScore_1(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                        heartVolumnResulteg.setSid_1(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p2")) {
                                        heartVolumnResulteg.setResult_2(item.getString("result"));
                                        heartVolumnResulteg.setScore_2(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                        heartVolumnResulteg.setSid_2(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p3")) {
                                        heartVolumnResulteg.setResult_3(item.getString("result"));
                                        heartVolumnResulteg.setScore_3(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                        heartVolumnResulteg.setSid_3(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p4")) {
                                        heartVolumnResulteg.setResult_4(item.getString("result"));
                                        heartVolumnResulteg.setScore_4(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                        heartVolumnResulteg.setSid_4(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p5")) {
                                        heartVolumnResulteg.setResult_5(item.getString("result"));
                                        heartVolumnResulteg.setScore_5(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                        heartVolumnResulteg.setSid_5(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else {
                                        heartVolumnResulteg.setResult(item.getString("result"));
                                        heartVolumnResulteg.setScore(item.getInt("score"));
                                        heartVolumnResulteg.setStatus(item.getInt("status"));
                                        heartVolumnResulteg.setSid(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                }
                                if (heartVolumnResulteg.getSid() == null) {
                                    String minSid = heartVolumnResulteg.getMaxSid();
                                    heartVolumnResulteg.setSid(minSid);
                                }
                                heartVolumnResulteg.setResult(itemdata.getString("result"));
                            }
                        }


                        // Chart values follow list order, each with the record's date and its
                        // highest point score.
                        ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
                        if (heartVolumnResults.size() > 0) {
                            hasLoadAll = false;
                            String startTimeStr = beginDate;
                            String endTimestr = endDate;
                            Log.e("", " startTimeStr");
                            // Clears the chart's selected index before the new values are set.
                            bmp_chart.setClickIndex(-1);
                            // 判断跨度是不是大于7天

                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int itemCount = heartVolumnResults.size();
                                for (int i = 0; i < itemCount; i++) {
                                    HeartVolumnResult hr = heartVolumnResults.get(i);
                                    values.add(new BMPChartView.XValue(hr.getMeasureDate(), hr.getMaxScore()));
                                }
                                // The label shows the picked range, not the dates of the first and
                                // last records.
                                updateDateRange(startTimeStr, endTimestr);
                                bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
                            } else {
                                Log.e("", " 跨度小于7天");

                                int itemCount = heartVolumnResults.size();
                                for (int i = 0; i < itemCount; i++) {
                                    HeartVolumnResult hr = heartVolumnResults.get(i);
                                    values.add(new BMPChartView.XValue(hr.getMeasureDate(), hr.getMaxScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                bmp_chart.setValues(values, startTimeStr, endTimestr, true, true);
                            }

                            // After a range query, the last list entry (the first record in server
                            // order) becomes the result on screen, as a tap on it shows it.
                            onClickDataIndex(heartVolumnResults.size() - 1);
                        } else {
                            bmp_chart.setValues(values, beginDate, endDate, true, true);
                        }

                    }
                    // querying is cleared after any parsed response, including one with a code
                    // other than 1.
                    querying = false;

                } catch (JSONException e) {
                    querying = false;
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                querying = false;
            }
        });
    }

    /**
     * Paged history load. With first true, it asks for a page after the records already held, puts
     * the new records in front of them and redraws the chart. The opening load and loadMore use
     * this mode. With first false, used by the timer's poll, it asks for the newest 30, replaces
     * the list and leaves the chart as drawn. In both modes, the current result is updated from a
     * matching record whose result text is not statustext3.
     */
    private void queryRecent(int size, final boolean first) {
        // Captured before the request. It is true only when nothing is held yet, which marks the
        // opening load for the resultId update below.
        final boolean opening = heartVolumnResults.isEmpty();
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        // Polls run without a dialog. A paged load shows one unless the activity is finishing.
        if (!isFinishing() && first) {
            progressDialog.show();
        }
        querying = true;
        SelletixHttpClient httpClient = new SelletixHttpClient((BCConfig.ServerIP + "eval/his/h/n"));
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        httpProgram.add("memberId", familyMember.getMemberId() + "");
        // Paging numbers: a poll sends from 0 and size 30. A paged load sends from = records held
        // and size = records held plus the size argument. For example, with 10 held and size 10 it
        // sends from 10 and size 20.
        if (!first) {
            httpProgram.add("from", 0 + "");
            httpProgram.add("size", 30 + "");

        } else {
            httpProgram.add("from", heartVolumnResults.size() + "");
            httpProgram.add("size", (heartVolumnResults.size() + size) + "");
        }

        BCUtil.addDefaultProgram(this, httpProgram);
        Log.d("voll", "httpProgram:" + httpProgram.getPrograms().toString());
        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.d("voll", "queryRecent response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {// 获取Recent记录数据成功
                        // A poll replaces the list, clearing it even when the data turns out
                        // empty. A paged load keeps what it has.
                        if (!first)
                            heartVolumnResults.clear();
                        JSONArray array = jsonObject.getJSONArray("data");
                        JSONObject itemdata;
                        JSONArray itemarray;
                        int mid;
                        int id;
                        JSONObject item;
                        String point;
                        HeartVolumnResult heartVolumnResulteg = new HeartVolumnResult();

                        // Empty data closes both dialogs and returns. By then a poll has already
                        // cleared the list, while a paged load keeps it, and hasLoadAll is not
                        // changed on this path.
                        if (array.length() <= 0) {
                            querying = false;
                            progressDialog.dismiss();
                            HeartVolumeResultActivity.this.progressDialog.dismiss();
                            return;
                        } else {
                            itemdata = array.getJSONObject(0);
                            id = itemdata.getInt("id");
                            heartVolumnResulteg.setResultId(id);
                            heartVolumnResulteg.setMeasurePlaceEn(itemdata.getString("measurePlaceEn"));
                            heartVolumnResulteg.setMeasurePlace(itemdata.getString("measurePlace"));
                            heartVolumnResulteg.setMeasureDate(itemdata.getString("measureDate"));
                            heartVolumnResulteg.setMemberId(familyMember.getMemberId());
                            itemarray = itemdata.getJSONArray("items");
                            for (int j = 0; j < itemarray.length(); j++) {
                                item = itemarray.getJSONObject(j);
                                point = item.getString("point");
                                if (point.equals("p1")) {
                                    heartVolumnResulteg.setResult_1(item.getString("result"));
                                    heartVolumnResulteg.setScore_1(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                    heartVolumnResulteg.setSid_1(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p2")) {
                                    heartVolumnResulteg.setResult_2(item.getString("result"));
                                    heartVolumnResulteg.setScore_2(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                    heartVolumnResulteg.setSid_2(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p3")) {
                                    heartVolumnResulteg.setResult_3(item.getString("result"));
                                    heartVolumnResulteg.setScore_3(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                    heartVolumnResulteg.setSid_3(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                } else if (point.equals("p4")) {
                                    heartVolumnResulteg.setResult_4(item.getString("result"));
                                    heartVolumnResulteg.setScore_4(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                    heartVolumnResulteg.setSid_4(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                }
                                else if (point.equals("p5")) {
                                    heartVolumnResulteg.setResult_5(item.getString("result"));
                                    heartVolumnResulteg.setScore_5(item.getInt("score"));
                                    heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                    heartVolumnResulteg.setSid_5(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                }else {
                                    heartVolumnResulteg.setResult(item.getString("result"));
                                    heartVolumnResulteg.setScore(item.getInt("score"));
                                    heartVolumnResulteg.setStatus(item.getInt("status"));
                                    heartVolumnResulteg.setSid(item.getString("sid"));
                                    heartVolumnResulteg.setPosition(item.getInt("position"));
                                }
                            }
                            if (heartVolumnResulteg.getSid() == null) {
                                String minSid = heartVolumnResulteg.getMaxSid();
                                heartVolumnResulteg.setSid(minSid);
                            }
                            heartVolumnResulteg.setResult(itemdata.getString("result"));
                            heartVolumnResults.add(0, heartVolumnResulteg);

                        }
                        for (int i = 0; i < array.length(); i++) {
                            itemdata = array.getJSONObject(i);
                            mid = itemdata.getInt("id");
                            if (mid != id) {// 新的一条记录
                                heartVolumnResulteg = new HeartVolumnResult();
                                heartVolumnResulteg.setResultId(mid);
                                heartVolumnResulteg.setMeasurePlaceEn(itemdata.getString("measurePlaceEn"));
                                heartVolumnResulteg.setMeasurePlace(itemdata.getString("measurePlace"));
                                heartVolumnResulteg.setMeasureDate(itemdata.getString("measureDate"));
                                heartVolumnResulteg.setMemberId(familyMember.getMemberId());
                                itemarray = itemdata.getJSONArray("items");
                                // 解析item
                                for (int j = 0; j < itemarray.length(); j++) {
                                    item = itemarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        heartVolumnResulteg.setResult_1(item.getString("result"));
                                        heartVolumnResulteg.setScore_1(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                        heartVolumnResulteg.setSid_1(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p2")) {
                                        heartVolumnResulteg.setResult_2(item.getString("result"));
                                        heartVolumnResulteg.setScore_2(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                        heartVolumnResulteg.setSid_2(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p3")) {
                                        heartVolumnResulteg.setResult_3(item.getString("result"));
                                        heartVolumnResulteg.setScore_3(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                        heartVolumnResulteg.setSid_3(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p4")) {
                                        heartVolumnResulteg.setResult_4(item.getString("result"));
                                        heartVolumnResulteg.setScore_4(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                        heartVolumnResulteg.setSid_4(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                    else if (point.equals("p5")) {
                                        heartVolumnResulteg.setResult_5(item.getString("result"));
                                        heartVolumnResulteg.setScore_5(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                        heartVolumnResulteg.setSid_5(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }else {
                                        heartVolumnResulteg.setResult(item.getString("result"));
                                        heartVolumnResulteg.setScore(item.getInt("score"));
                                        heartVolumnResulteg.setStatus(item.getInt("status"));
                                        heartVolumnResulteg.setSid(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                }
                                if (heartVolumnResulteg.getSid() == null) {
                                    String minSid = heartVolumnResulteg.getMaxSid();
                                    heartVolumnResulteg.setSid(minSid);
                                }
                                heartVolumnResulteg.setResult(itemdata.getString("result"));

                                heartVolumnResults.add(0, heartVolumnResulteg);
                                id = mid;
                            } else {
                                itemarray = itemdata.getJSONArray("items");
                                for (int j = 0; j < itemarray.length(); j++) {
                                    item = itemarray.getJSONObject(j);
                                    point = item.getString("point");
                                    if (point.equals("p1")) {
                                        heartVolumnResulteg.setResult_1(item.getString("result"));
                                        heartVolumnResulteg.setScore_1(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_1(item.getInt("status"));
                                        heartVolumnResulteg.setSid_1(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p2")) {
                                        heartVolumnResulteg.setResult_2(item.getString("result"));
                                        heartVolumnResulteg.setScore_2(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_2(item.getInt("status"));
                                        heartVolumnResulteg.setSid_2(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p3")) {
                                        heartVolumnResulteg.setResult_3(item.getString("result"));
                                        heartVolumnResulteg.setScore_3(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_3(item.getInt("status"));
                                        heartVolumnResulteg.setSid_3(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    } else if (point.equals("p4")) {
                                        heartVolumnResulteg.setResult_4(item.getString("result"));
                                        heartVolumnResulteg.setScore_4(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_4(item.getInt("status"));
                                        heartVolumnResulteg.setSid_4(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                    else if (point.equals("p5")) {
                                        heartVolumnResulteg.setResult_5(item.getString("result"));
                                        heartVolumnResulteg.setScore_5(item.getInt("score"));
                                        heartVolumnResulteg.setStatus_5(item.getInt("status"));
                                        heartVolumnResulteg.setSid_5(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }else {
                                        heartVolumnResulteg.setResult(item.getString("result"));
                                        heartVolumnResulteg.setScore(item.getInt("score"));
                                        heartVolumnResulteg.setStatus(item.getInt("status"));
                                        heartVolumnResulteg.setSid(item.getString("sid"));
                                        heartVolumnResulteg.setPosition(item.getInt("position"));
                                    }
                                }
                                if (heartVolumnResulteg.getSid() == null) {
                                    String minSid = heartVolumnResulteg.getMaxSid();
                                    heartVolumnResulteg.setSid(minSid);
                                }
                                heartVolumnResulteg.setResult(itemdata.getString("result"));
                            }
                        }
                        getResources().getString(R.string.result_text_heart1);
                        String statustext3 = getResources().getString(R.string.result_text_heart3);
                        String statustext0 = getResources().getString(R.string.result_text_heart0);
                        String statustext2 = getResources().getString(R.string.result_text_heart2);

                        // Poll match for five points. A list record matches when its sid is
                        // non-empty, equals any of the current result's sid and sid_1 to sid_5,
                        // and its result text is not statustext3. The first match copies into the
                        // current result its overall result, the status derived from that text,
                        // and the five point results and scores.
                        if (heartVolumnResult.getCount() == 5) {//5个

                            for (int i = 0; i < heartVolumnResults.size(); i++) {
                                if (heartVolumnResults.get(i).getSid() != null
                                        && !heartVolumnResults.get(i).getSid().equals("")
                                        && (heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_1()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_2()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_3()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_4())||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_5())) && !heartVolumnResults.get(i).getResult().equals(statustext3)) {
                                    heartVolumnResult.setResult(heartVolumnResults.get(i).getResult());
                                    if (heartVolumnResults.get(i).getResult().contains(statustext0)) {
                                        heartVolumnResult.setStatus(1);
                                    } else if (heartVolumnResults.get(i).getResult().contains(statustext2)) {
                                        heartVolumnResult.setStatus(3);
                                    } else {
                                        heartVolumnResult.setStatus(2);
                                    }
                                    heartVolumnResult.setResult_1(heartVolumnResults.get(i).getResult_1());
                                    heartVolumnResult.setResult_2(heartVolumnResults.get(i).getResult_2());
                                    heartVolumnResult.setResult_3(heartVolumnResults.get(i).getResult_3());
                                    heartVolumnResult.setResult_4(heartVolumnResults.get(i).getResult_4());
                                    heartVolumnResult.setResult_5(heartVolumnResults.get(i).getResult_5());
                                    heartVolumnResult.setScore_1(heartVolumnResults.get(i).getScore_1());
                                    heartVolumnResult.setScore_2(heartVolumnResults.get(i).getScore_2());
                                    heartVolumnResult.setScore_3(heartVolumnResults.get(i).getScore_3());
                                    heartVolumnResult.setScore_4(heartVolumnResults.get(i).getScore_4());
                                    heartVolumnResult.setScore_5(heartVolumnResults.get(i).getScore_5());
                                    // The score is recomputed from the point scores just copied.
                                    heartVolumnResult.setScore(heartVolumnResult.getMaxScore());
                                    // The result is saved, then polling stops. removeCallbacks
                                    // cancels whichever run of r is queued, the first delayed one
                                    // or a re-post, and nothing in this class posts r again.
                                    // updateUI then shows the new data.
                                    heartVolumnResult.save();
                                    mHandler.removeCallbacks(r);
                                    updateUI();
                                    // Only the first matching record is applied.
                                    break;
                                }
                            }


                        } else if (heartVolumnResult.getCount() == 4) {
                            // Four points follow the same rule, with sid_5 left out of the
                            // comparison and four point results and scores copied.
                            for (int i = 0; i < heartVolumnResults.size(); i++) {
                                if (heartVolumnResults.get(i).getSid() != null
                                        && !heartVolumnResults.get(i).getSid().equals("")
                                        && (heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_1()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_2()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_3()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_4())) && !heartVolumnResults.get(i).getResult().equals(statustext3)) {
                                    heartVolumnResult.setResult(heartVolumnResults.get(i).getResult());
                                    if (heartVolumnResults.get(i).getResult().contains(statustext0)) {
                                        heartVolumnResult.setStatus(1);
                                    } else if (heartVolumnResults.get(i).getResult().contains(statustext2)) {
                                        heartVolumnResult.setStatus(3);
                                    } else {
                                        heartVolumnResult.setStatus(2);
                                    }
                                    heartVolumnResult.setResult_1(heartVolumnResults.get(i).getResult_1());
                                    heartVolumnResult.setResult_2(heartVolumnResults.get(i).getResult_2());
                                    heartVolumnResult.setResult_3(heartVolumnResults.get(i).getResult_3());
                                    heartVolumnResult.setResult_4(heartVolumnResults.get(i).getResult_4());
                                    heartVolumnResult.setScore_1(heartVolumnResults.get(i).getScore_1());
                                    heartVolumnResult.setScore_2(heartVolumnResults.get(i).getScore_2());
                                    heartVolumnResult.setScore_3(heartVolumnResults.get(i).getScore_3());
                                    heartVolumnResult.setScore_4(heartVolumnResults.get(i).getScore_4());
                                    heartVolumnResult.setScore(heartVolumnResult.getMaxScore());
                                    heartVolumnResult.save();
                                    mHandler.removeCallbacks(r);
                                    updateUI();
                                    break;
                                }
                            }
                        } else if (heartVolumnResult.getCount() == 2) {
                            // Two points compare sid, sid_1 and sid_2, and copy two point results
                            // and scores.
                            for (int i = 0; i < heartVolumnResults.size(); i++) {
                                if (heartVolumnResults.get(i).getSid() != null
                                        && !heartVolumnResults.get(i).getSid().equals("")
                                        && (heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_1()) ||
                                        heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid_2())) && !heartVolumnResults.get(i).getResult().equals(statustext3)) {
                                    heartVolumnResult.setResult(heartVolumnResults.get(i).getResult());
                                    if (heartVolumnResults.get(i).getResult().contains(statustext0)) {
                                        heartVolumnResult.setStatus(1);
                                    } else if (heartVolumnResults.get(i).getResult().contains(statustext2)) {
                                        heartVolumnResult.setStatus(3);
                                    } else {
                                        heartVolumnResult.setStatus(2);
                                    }
                                    heartVolumnResult.setResult_1(heartVolumnResults.get(i).getResult_1());
                                    heartVolumnResult.setResult_2(heartVolumnResults.get(i).getResult_2());
                                    heartVolumnResult.setScore_1(heartVolumnResults.get(i).getScore_1());
                                    heartVolumnResult.setScore_2(heartVolumnResults.get(i).getScore_2());
                                    heartVolumnResult.setScore(heartVolumnResult.getMaxScore());
                                    heartVolumnResult.save();
                                    mHandler.removeCallbacks(r);
                                    updateUI();
                                    break;
                                }
                            }
                        } else {
                            // A single point compares only the plain sid and copies the plain
                            // score instead of a maximum.
                            for (int i = 0; i < heartVolumnResults.size(); i++) {
                                if (heartVolumnResults.get(i).getSid() != null
                                        && !heartVolumnResults.get(i).getSid().equals("")
                                        && heartVolumnResults.get(i).getSid().equals(heartVolumnResult.getSid())
                                        && !heartVolumnResults.get(i).getResult().equals(statustext3)) {
                                    heartVolumnResult.setResult(heartVolumnResults.get(i).getResult());
                                    if (heartVolumnResults.get(i).getResult().contains(statustext0)) {
                                        heartVolumnResult.setStatus(1);
                                    } else if (heartVolumnResults.get(i).getResult().contains(statustext2)) {
                                        heartVolumnResult.setStatus(3);
                                    } else {
                                        heartVolumnResult.setStatus(2);
                                    }

                                    heartVolumnResult.setScore(heartVolumnResults.get(i).getScore());
                                    heartVolumnResult.save();
                                    mHandler.removeCallbacks(r);
                                    updateUI();
                                    break;
                                }
                            }
                        }


                        ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
                        // Fewer records than one page size means the server has no more, so
                        // loadMore stops asking.
                        if (heartVolumnResults.size() < BCConfig.RecentCount) {
                            hasLoadAll = true;

                        }
                        if (heartVolumnResults.size() > 0) {
                            // On the opening load, the current result takes the resultId of the
                            // last list entry.
                            if (first && opening) {
                                heartVolumnResult.setResultId(heartVolumnResults.get(heartVolumnResults.size() - 1)
                                        .getResultId());
                            }

                            // The range shown runs from the date of the first list entry to the
                            // date of the last.
                            String startTimeStr = heartVolumnResults.get(0).getMeasureDate();
                            String endTimestr = heartVolumnResults.get(heartVolumnResults.size() - 1).getMeasureDate();
                            Log.e("", " startTimeStr");
                            // 判断跨度是不是大于7天

                            if (BCUtil.isOver7days(startTimeStr, endTimestr)) {
                                Log.e("", " 跨度大于7天");
                                int itemCount = heartVolumnResults.size();
                                for (int i = 0; i < itemCount; i++) {
                                    HeartVolumnResult hr = heartVolumnResults.get(i);
                                    values.add(new BMPChartView.XValue(hr.getMeasureDate(), hr.getMaxScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                // The chart is redrawn on the first load and by loadMore. Polls
                                // update only the date label and the list.
                                if (first) {
                                    bmp_chart.setValues(values, startTimeStr, endTimestr, first, first);
                                }
                            } else {
                                Log.e("", " 跨度小于7天");
                                // For spans of 7 days or less, the start moves to 6 days before
                                // the last record, giving a week that ends on that record:
                                // 6*24*60*60*1000 = 518,400,000 ms.
                                startTimeStr = BCUtil.formatTimeLongToString(BCUtil.formatTimeSringToLong(endTimestr)
                                        - 6 * 24 * 60 * 60 * 1000L);
                                int itemCount = heartVolumnResults.size();
                                for (int i = 0; i < itemCount; i++) {
                                    HeartVolumnResult hr = heartVolumnResults.get(i);
                                    values.add(new BMPChartView.XValue(hr.getMeasureDate(), hr.getMaxScore()));
                                }
                                updateDateRange(startTimeStr, endTimestr);
                                if (first) {
                                    bmp_chart.setValues(values, startTimeStr, endTimestr, first, first);

                                }

                            }


                        }

                        // Two dialogs can be open. The local one is shown only when first is true,
                        // and the activity's own one comes from initBMPChartView, which always
                        // runs before the first call. Both are closed on every exit of this
                        // callback.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (HeartVolumeResultActivity.this.progressDialog.isShowing()) {
                            HeartVolumeResultActivity.this.progressDialog.dismiss();
                        }
                    }
                    querying = false;

                } catch (JSONException e) {
                    // A malformed response also closes both dialogs, and the error is logged.
                    querying = false;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (HeartVolumeResultActivity.this.progressDialog.isShowing()) {
                        HeartVolumeResultActivity.this.progressDialog.dismiss();
                    }
                    Log.e("", e.toString());
                }
            }

            @Override
            public void onFailure(String url, IOException e) {
                querying = false;
                // Only a failure whose message equals one fixed host-resolution text shows the
                // network toast. Other failures close the dialogs without a message.
                if ("Unable to resolve host \"ichildcare.example\": No address associated with hostname".equals(e.getMessage())) {
                    Toast.makeText(getApplicationContext(), "网络环境不好，请重试", Toast.LENGTH_SHORT).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (HeartVolumeResultActivity.this.progressDialog.isShowing()) {
                    HeartVolumeResultActivity.this.progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the range for deleteResult and writes it as year/month/day for each end, read from
     * fixed positions: characters 0-3, 5-6 and 8-9. Both strings need at least ten characters in
     * that layout, or substring throws.
     */
    private void updateDateRange(String startTime, String endTime) {
        StartTime = startTime;
        EndTime = endTime;
        tv_date_range.setText(String.format("%s/%s/%s-%s/%s/%s",
                startTime.substring(0, 4), startTime.substring(5, 7),
                startTime.substring(8, 10), endTime.substring(0, 4),
                endTime.substring(5, 7), endTime.substring(8, 10)));
    }

    /**
     * Makes a chart entry the current result. It stops polling, takes the stored wav paths and
     * score from the matching database row, derives status and point count from the entry,
     * redraws, and stops and resets playback. Besides taps, a range query and a delete call it to
     * select an entry.
     */
    @Override
    public void onClickDataIndex(int dataIndex) {
        getResources().getString(R.string.result_text_heart3);
        getResources().getString(R.string.result_text_heart1);
        String statustext0 = getResources().getString(R.string.result_text_heart0);
        String statustext2 = getResources().getString(R.string.result_text_heart2);
        // Selecting any entry stops polling for good, since nothing re-posts r afterwards.
        mHandler.removeCallbacks(r);
        // The list entry itself becomes current, so the setters below also update the list.
        heartVolumnResult = heartVolumnResults.get(dataIndex);
        // This local list hides the field. It holds the database rows for the same member and
        // measure date, which is where downloads store wav paths.
        List<HeartVolumnResult> heartVolumnResults = new Select()
                .from(HeartVolumnResult.class)
                .where("memberId=? and measureDate=?", heartVolumnResult.getMemberId(),
                        heartVolumnResult.getMeasureDate()).execute();
        if (heartVolumnResults != null && heartVolumnResults.size() > 0) {
            // The score comes from the stored row's highest point score.
            heartVolumnResult.setScore(heartVolumnResults.get(0).getMaxScore());
            heartVolumnResult.setWavPath(heartVolumnResults.get(0).getWavPath());
            heartVolumnResult.setWavPath_1(heartVolumnResults.get(0).getWavPath_1());
            heartVolumnResult.setWavPath_2(heartVolumnResults.get(0).getWavPath_2());
            heartVolumnResult.setWavPath_3(heartVolumnResults.get(0).getWavPath_3());
            heartVolumnResult.setWavPath_4(heartVolumnResults.get(0).getWavPath_4());
            heartVolumnResult.setWavPath_5(heartVolumnResults.get(0).getWavPath_5());
        }
        // Status comes from the result text: statustext0 gives 1, statustext2 gives 3, and
        // anything else gives 2.
        if (heartVolumnResult.getResult().contains(statustext0)) {
            heartVolumnResult.setStatus(1);
        } else if (heartVolumnResult.getResult().contains(statustext2)) {
            heartVolumnResult.setStatus(3);
        } else {
            heartVolumnResult.setStatus(2);
        }
        // This is the same count rule as in onCreate. Multi-point results hide the play image
        // until a point button is pressed, and a single point shows it at once.
        if (!Util.ischecknull(heartVolumnResult.getSid_5()).equals("")) {
            heartVolumnResult.setCount(5);
            image_play.setVisibility(View.INVISIBLE);
        } else if (!Util.ischecknull(heartVolumnResult.getSid_4()).equals("")) {
            heartVolumnResult.setCount(4);
            image_play.setVisibility(View.INVISIBLE);
        } else if (!Util.ischecknull(heartVolumnResult.getSid_2()).equals("")) {
            heartVolumnResult.setCount(2);
            image_play.setVisibility(View.INVISIBLE);
        } else {
            heartVolumnResult.setCount(1);
            image_play.setVisibility(View.VISIBLE);
        }
        updateUI();
        // Playback of the previous entry stops, and the bar and waveform are cleared. The waveform
        // is made visible again because onRecordData hides it during playback.
        musicPlayer.stopPlay();
        updatePlayProgress(0);
        audio_chart.reset();
        audio_chart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollLeft() {
        // Debounce: each call cancels the pending load and posts a new one 150 ms ahead, so
        // loadMore runs once, 150 ms after the last scroll event. It does nothing after a range
        // query has cleared canloadMore.
        if (canloadMore) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 150);
        }

    }

    /**
     * Skipped while a request is running. Once hasLoadAll is set it only shows a toast. Otherwise
     * it requests the next page with first true, which also redraws the chart.
     */
    private void loadMore() {
        if (!querying) {
            if (hasLoadAll) {
                ToastUtils.showToast(this, getString(R.string.no_more_data), 2000);
            } else {
                queryRecent(BCConfig.RecentCount, true);
            }
        }
    }

    /**
     * While playing, record data goes to the surface view and the line chart is hidden. Once
     * playback ends, the data is ignored. The view changes run on the main thread.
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
     * Shows the measuring guide and, once it is dismissed, records in preferences that it has been
     * shown.
     */
    private void showGuide() {
        final MeasureGuideDialog dialog = new MeasureGuideDialog(this);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mySharedPreferences.saveShownResultGuide(true);
            }
        });
    }

    /**
     * Confirm dialog. The left button (ok) closes it and deletes the current result, and the right
     * button (cancel) only closes it.
     */
    private void showDeleteDialog() {
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(getString(R.string.sure_to_delete));
        dialog.setLeftButtonText(getString(R.string.ok));
        dialog.setRightButtonText(getString(R.string.cancel));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes whichever result is current at the moment ok is tapped.
                deleteResult(heartVolumnResult);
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
     * Deletes a result on the server by its resultId. It then removes the chart's selected entry,
     * or the last one, from the list, selects the entry before it and redraws the chart over the
     * saved range.
     */
    protected void deleteResult(final HeartVolumnResult heartVolumnResult) {
        int id = heartVolumnResult.getResultId();
        Log.e("", " delte id：" + id);
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();

        // The result id goes in the request path, and the body carries the account, password hash
        // and token.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hs/eval/delete/" + id);
        SelletixHttpProgram httpProgram = new SelletixHttpProgram();
        httpProgram.add("account", mySharedPreferences.getUserPhoneNum());
        httpProgram.add("password", mySharedPreferences.getUserPwdMD5());
        httpProgram.add("token", mySharedPreferences.getUserToken());
        BCUtil.addDefaultProgram(this, httpProgram);
        Log.e("", "httpProgram:" + httpProgram.getPrograms().toString());

        httpClient.postAsync(httpProgram, new SelletixHttpCallBack() {
            @Override
            public void onFailure(String url, IOException e) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("", " response:" + response);
                // The dialog closes before parsing, for success and error codes alike.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {// 删除成功
                        // With flag 2, a broadcast with MainActivity.Action_DeleteRecord goes out
                        // so receivers of that action can react.
                        if (flag == 2) {
                            sendDeleteBroadcast();
                        }
                        // The chart's selected index names the entry to remove. -1, meaning
                        // nothing is selected, falls back to the last entry.
                        int oldIndex = bmp_chart.getClickIndex();
                        if (oldIndex < 0) oldIndex = heartVolumnResults.size() - 1;
                        Log.e("", "  oldIndex:" + oldIndex);
                        heartVolumnResults.remove(oldIndex);
                        // The previous entry becomes the selection. For example, removing index 3
                        // shows index 2. Removing index 0 shows whatever is now at index 0, or an
                        // empty result when the list is empty. With no point tapped the last
                        // entry is the one shown.
                        oldIndex--;
                        if (oldIndex < 0) {
                            oldIndex = 0;
                            HeartVolumeResultActivity.this.heartVolumnResult = new HeartVolumnResult();
                            updateUI();
                        }
                        // 设置oldIndex
                        if (oldIndex < heartVolumnResults.size()) {
                            onClickDataIndex(oldIndex);
                            bmp_chart.setClickIndex(oldIndex);
                        }

                        ArrayList<BMPChartView.XValue> values = new ArrayList<BMPChartView.XValue>();
                        for (int i = 0; i < heartVolumnResults.size(); i++) {
                            HeartVolumnResult hr = heartVolumnResults.get(i);
                            values.add(new BMPChartView.XValue(hr.getMeasureDate(), hr.getMaxScore()));
                        }
                        // Chart values are rebuilt from the shortened list and drawn over the
                        // range stored by updateDateRange.
                        bmp_chart.setValues(values, StartTime, EndTime, true, false);
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    protected void sendDeleteBroadcast() {
        // The intent carries only the delete action, with no record id.
        Intent intent = new Intent(MainActivity.Action_DeleteRecord);
        sendBroadcast(intent);
    }


}

/*
 * Records lung-sound clips from 4, 6 or 9 chest points for one family member, then either saves
 * them as a local upload record or posts them to the server for analysis. The point count, read
 * from preferences into cjnum, decides the title button's label, whether a second page of points
 * appears, which WAV files must exist before submitting, and which files and form fields are sent.
 * A start action for point n creates a new recorder that writes to a fresh file. The recorder's
 * start callback drives arc n over wavDuration and starts a seconds counter; the arc's animation
 * end stops the recorder, and the completion callback either starts the next point or, once every
 * required file exists, offers submission at most once. flagclick, audioRecord, measureDate,
 * hasShowAnalyzeDialog and the filePath_n and fileName_n pairs are the state these callbacks
 * share.
 */
package com.renrito.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpFileProgram;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.selletix.comyouhttp.SelletixHttpUploadCallBack;
import com.renrito.cc.CCApplication;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.cc.service.LocationService;
import com.renrito.model.FamilyMember;
import com.renrito.model.LungVolumnResult;
import com.renrito.model.UserLocalupload;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.BleConnectEventMessage;
import com.renrito.utils.SelletixAudioRecorder;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.ArcProgressBar;
import com.renrito.views.AudioChartView;
import com.renrito.views.AudioSurfaceView;
import com.renrito.views.MeasureProgressDialog;
import com.renrito.views.MyDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the animation listener for all nine arcs and as the record listener for every recorder
 * it creates. Recorder callbacks carry no point number, so they rely on flagclick to find the
 * active point, while onAnimationEnd tells points apart by comparing the bar it receives with each
 * arc field.
 */
public class LungVolumeMeasureActivity extends CCBaseActivity implements
        ArcProgressBar.ProgressAnimationListener, SelletixAudioRecorder.RecordListener {
    String TAG = "LungVolumeMeasureActivity";
    /**
     * One arc per chest point. Arc n pairs with tv_start_n, layout_btnn, filePath_n and fileName_n
     * through the same digit, and every per-point if-chain below depends on that pairing.
     */
    ArcProgressBar arcprogress_1;
    ArcProgressBar arcprogress_2;
    ArcProgressBar arcprogress_3;
    ArcProgressBar arcprogress_4;
    ArcProgressBar arcprogress_5;
    ArcProgressBar arcprogress_6;
    ArcProgressBar arcprogress_7;
    ArcProgressBar arcprogress_8;
    ArcProgressBar arcprogress_9;

    /**
     * Status label per point. It gets the collecting text when the point starts, a fixed done text
     * when its arc animation ends, and a fixed retake text on all nine labels when the user
     * declines analysis.
     */
    TextView tv_start_1;
    TextView tv_start_2;
    TextView tv_start_3;
    TextView tv_start_4;
    TextView tv_start_5;
    TextView tv_start_6;
    TextView tv_start_7;
    TextView tv_start_8;
    TextView tv_start_9;

    /**
     * layout_guide and layout_measure_guide are overlays whose visibility depends on preference
     * flags; layout_no_device is shown whenever neither a wired device nor Bluetooth is detected.
     */
    LinearLayout layout_guide;
    LinearLayout layout_no_device;
    RelativeLayout layout_measure_guide;
    /**
     * The chart is made visible in onResume and hidden again as soon as the first batch of
     * recorded samples is drawn on audioSurfaceView.
     */
    AudioChartView audio_chart;
    AudioSurfaceView audioSurfaceView;
    /**
     * Shows the running seconds count during a recording and goes back to the start-timing text
     * when a recording completes.
     */
    TextView tvTimeCounting;

    /**
     * Per-point button containers. The active point gets the done drawable and is set back to the
     * normal drawable by resetBtnState or the advance step in onRecordComplete.
     */
    RelativeLayout layout_btn1;
    RelativeLayout layout_btn2;
    RelativeLayout layout_btn3;
    RelativeLayout layout_btn4;
    RelativeLayout layout_btn5;
    RelativeLayout layout_btn6;
    RelativeLayout layout_btn7;
    RelativeLayout layout_btn8;
    RelativeLayout layout_btn9;

    LinearLayout layout_btntop2;
    LinearLayout layout_btndown2;
    /**
     * Reads as analyze in 4-point mode and as next in 6- and 9-point mode, until analyzeAction
     * opens the second page and relabels it to analyze.
     */
    Button title_right_btn;
    /**
     * Second page holding points 5 and up; analyzeAction shows it in 6- and 9-point mode once the
     * first four files exist.
     */
    RelativeLayout layout_bg2;
    TextView text6;
    TextView text5;
    TextView text7;
    TextView qshx_tv2;
    /**
     * Each pair stays null until its point is first started. Existence of the file at filePath_n
     * is the progress test used by analyzeAction and onRecordComplete, and fileName_n is the
     * multipart key used on upload.
     */
    String filePath_1, filePath_2, filePath_3;
    String fileName_1, fileName_2, fileName_3;
    String filePath_4, fileName_4;
    String filePath_5, fileName_5;
    String filePath_6, fileName_6;
    String filePath_7, fileName_7;
    String filePath_8, fileName_8;
    String filePath_9, fileName_9;
    /**
     * Source of the user phone number, password hash, token, family code and login status read
     * during recording and upload.
     */
    MySharedPreferences mySharedPreferences;
    /**
     * Loaded in onCreate from the id passed in the intent; its member id and birthday are used
     * without null checks.
     */
    FamilyMember familyMember;
    /**
     * Rewritten every time a point starts, so at upload it holds the start time of the most
     * recently started point, while each file name keeps the time of its own start.
     */
    String measureDate;
    /**
     * Both places start empty and are filled only by the location broadcast; if none arrives,
     * empty strings are stored and uploaded.
     */
    String measurePlace = "";
    String measurePlaceEn = "";

    int position;
    /**
     * Set by showsubmitdialog. Once true, onRecordComplete returns right after its timer cleanup,
     * so later recordings neither reopen the dialog nor start the next point.
     */
    boolean hasShowAnalyzeDialog = false;

    /**
     * First page background and button rows for points 1 to 4; rows 3 and 4 are shown by
     * analyzeAction in 9-point mode only.
     */
    RelativeLayout layout_bg;
    LinearLayout layout_btntop, layout_btndown;
    LinearLayout layout_btntop3, layout_btntop4;
    LinearLayout layout_btndown3, layout_btndown4;
    CCApplication application;
    RelativeLayout layout_guide_btn;
    /**
     * Recording length in milliseconds, used as the arc's duration. The 20 s default is replaced
     * in onCreate by the stored seconds times 1000, so a stored 15 gives 15000.
     */
    int wavDuration = 20 * 1000;
    /**
     * Number of points as a string. Only "4", "6" and "9" match any branch; any other value leaves
     * the title unchanged and makes analyzeAction do nothing.
     */
    String cjnum = "4";
    ImageView bluedisconnect;
    ImageView blueconnect;
    private ImageView guide_lungvolume_iv;

    /**
     * Reads only the application's Bluetooth flag, not the wired-device check, to pick the visible
     * icon and the no-device panel.
     */
    public void changebluestatus() {
        if (CCApplication.getInstance().getConnectBlue()) {
            blueconnect.setVisibility(View.VISIBLE);
            bluedisconnect.setVisibility(View.GONE);
            layout_no_device.setVisibility(View.GONE);
        } else {
            blueconnect.setVisibility(View.GONE);
            bluedisconnect.setVisibility(View.VISIBLE);
            layout_no_device.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shown only for members whose year-based age is above 5; see setUpViews.
     */
    TextView qshx_tv;

    /**
     * Sets up the screen for the member in the intent, registers the event and broadcast
     * listeners, reads the point count and duration from preferences, and starts point 1 straight
     * away when Bluetooth is already connected.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Log.d(TAG,"test000LungVoluneonCreate");
        // Subscribes onReceiveMsg for Bluetooth connection events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        application = (CCApplication) getApplication();
        application.setIsMeasure(1);
        // Starts the location service whose result comes back as the ACTION_GotLocation broadcast
        // handled by broadcastReceiver.
        startLocate();
        Log.d(TAG,"test111LungVoluneonCreate");
        // Falls back to id 0 when the extra is missing; the log line below and setUpViews read
        // familyMember without a null check, so the member must exist.
        long id = (long) getIntent().getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        position = getIntent().getIntExtra("position", 0);
        familyMember = FamilyMember.load(FamilyMember.class, id);
        Log.e(TAG, " familymember id:" + familyMember.getId() + " nickname:"
                + familyMember.getNickName());
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // The layout must be set before setUpViews, which looks up every view and also needs
        // familyMember already loaded for the birthday.
        setContentView(R.layout.activity_measure_lungvolume);
        setUpViews();
        // Read after setUpViews because title_right_btn must already be bound before its text is
        // set.
        cjnum = MySharedPreferences.getInstance(this).getLungCJnum();
        if (cjnum.equals("4")) {
            title_right_btn.setText(getResources().getString(R.string.analyze));
        } else if (cjnum.equals("6")) {
            title_right_btn.setText(getResources().getString(R.string.next));
        } else if (cjnum.equals("9")) {
            title_right_btn.setText(getResources().getString(R.string.next));
        }
        // Wired detection and the Bluetooth flag both count as a device for the no-device panel
        // here, but changebluestatus is called right after and sets the panel from Bluetooth
        // alone.
        boolean isConnect = BCUtil.isDevicePluged(this);
        IntentFilter intentFilter = new IntentFilter(
                "Action_change_state");
        // Listens for the custom state-change action that refreshes the Bluetooth icons;
        // unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
          if (isConnect || CCApplication.getInstance().getConnectBlue()) {
            layout_no_device.setVisibility(View.GONE);
        } else {
            layout_no_device.setVisibility(View.VISIBLE);
        }
        changebluestatus();
        // Each guide overlay stays visible unless its preference flag was cleared by knowAction or
        // measurGuideKnown.
        boolean needGuide = mySharedPreferences.getNeedLungVolumeGuide();
        if (!needGuide) {
            layout_guide.setVisibility(View.GONE);
        }
        boolean needMeasureGuide = mySharedPreferences
                .getNeedLungVolumeMeasureGuide();
        if (!needMeasureGuide) {
            layout_measure_guide.setVisibility(View.GONE);
        }
        // One receiver handles both headset plug changes and the location result; unregistered at
        // the end of onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(LocationService.ACTION_GotLocation);
        registerReceiver(broadcastReceiver, filter);
        // Must run before any recording starts, because onRecordStart hands this value to the arc.
        wavDuration = MySharedPreferences.getInstance(this).getLungCJtime()*1000;
        CCApplication.getInstance().setStatusbluenotify(1);
        // With Bluetooth connected, recording starts without a tap; otherwise the user starts
        // point 1 from its button.
        if(CCApplication.getInstance().getConnectBlue()){
            startClickAction_1(null);
        }
        // Copies the stored seconds into the shared static config. This happens after the
        // automatic start of point 1 above.
        BCConfig.LungSoundSampleSeconds=(mySharedPreferences.getLungCJtime());
    }

    /**
     * Refreshes the Bluetooth icons and the no-device panel whenever the custom state-change
     * action is broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Action_change_state")) {
                changebluestatus();
            }
        }
    };

    /**
     * Makes the chart visible again on every resume; the next recorded data batch hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        audio_chart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases everything registered in onCreate and stops any recording still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        // Detaching the listeners keeps arcs that are still animating from calling onAnimationEnd
        // on a destroyed activity.
        arcprogress_1.setAnimationListener(null);
        arcprogress_2.setAnimationListener(null);
        arcprogress_3.setAnimationListener(null);
        arcprogress_4.setAnimationListener(null);
        arcprogress_5.setAnimationListener(null);
        arcprogress_6.setAnimationListener(null);
        arcprogress_7.setAnimationListener(null);
        arcprogress_8.setAnimationListener(null);
        arcprogress_9.setAnimationListener(null);
        // The recorder is stopped and released only while it is recording; a finished recorder is
        // left as it is.
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.setRecordListener(null);
            audioRecord.stopRecord();
            audioRecord.release();
        }
        // The field is never null because it has an initializer, and cancelling an already
        // cancelled Timer has no effect.
        timecounting.cancel();

        unregisterReceiver(broadcastReceiver);
    }


    /**
     * Runs on the main thread. Type 1 shows the disconnected icon and type 0 the connected one;
     * any other type changes nothing, and the no-device panel is not touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BleConnectEventMessage msg){
        Log.e(TAG, "onReceiveMsg: " + msg.toString());
        if(msg.getType()==1){
            blueconnect.setVisibility(View.GONE);
            bluedisconnect.setVisibility(View.VISIBLE);
        }else if(msg.getType()==0){
            blueconnect.setVisibility(View.VISIBLE);
            bluedisconnect.setVisibility(View.GONE);
        }
    }
    /**
     * Binds every view, chooses Chinese or English guide images, and shows or hides the
     * age-dependent texts on both pages.
     */
    private void setUpViews() {
        blueconnect = (ImageView) findViewById(R.id.blueconnect);
        bluedisconnect = (ImageView) findViewById(R.id.bluedisconnect);
        layout_btntop3 = (LinearLayout) findViewById(R.id.layout_btntop3);
        layout_btntop4 = (LinearLayout) findViewById(R.id.layout_btntop4);
        title_right_btn = (Button) findViewById(R.id.title_right_btn);
        guide_lungvolume_iv = (ImageView) findViewById(R.id.guide_lungvolum_iv);
        tvTimeCounting = (TextView) findViewById(R.id.tv_timecounting);
        if (isChinese()) {
            guide_lungvolume_iv.setImageResource(R.drawable.image_guide_lungvolume);
        } else {
            guide_lungvolume_iv.setImageResource(R.drawable.image_guide_lungvolume_eng);
        }
        // Age uses the year parts only. Birthday year Y viewed in year Y + 6 gives 6 even if the
        // birthday has not passed yet. The birthday must start with a numeric year before the
        // first dash, or Integer.valueOf throws.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String contime = format.format(System.currentTimeMillis());
        String today[] = contime.split("-");
        String birthday[] = familyMember.getBirthday().split("-");
        int convertToday = Integer.valueOf(today[0]);
        int convertbriday = Integer.valueOf(birthday[0]);
        int age = convertToday - convertbriday;
        layout_guide_btn = (RelativeLayout) findViewById(R.id.layout_guide_btn);
        qshx_tv = (TextView) this.findViewById(R.id.qshx_tv);
        // Above 5 means 6 or more under this year-only count, so a member whose birth year is five
        // years back still has these texts hidden.
        if(age>5){
            qshx_tv.setVisibility(View.VISIBLE);
        }
        else {
            qshx_tv.setVisibility(View.GONE);
        }
        ImageView image_guide_measure_lungvolume=(ImageView)findViewById(R.id.image_guide_measure_lungvolume);
        ImageButton bg_btn_known=(ImageButton)findViewById(R.id.bg_btn_known);
        // Uses the application's isChinese field, while the guide image above uses isChinese();
        // the two choices are made independently.
        if(!application.isChinese){
            image_guide_measure_lungvolume.setImageResource(R.drawable.image_guide_measure_lungvolume_en);
            bg_btn_known.setImageResource(R.drawable.bg_btn_known_en);
        }

        audioSurfaceView = (AudioSurfaceView) this
                .findViewById(R.id.audioSurfaceView);
        audio_chart = (AudioChartView) findViewById(R.id.audio_chart);
        layout_no_device = (LinearLayout) findViewById(R.id.layout_no_device);
        layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
        layout_measure_guide = (RelativeLayout) findViewById(R.id.layout_measure_guide);
        // swallow clicks so they do not reach the views underneath the guide
        layout_measure_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Every arc reports to this activity; onDestroy sets each listener back to null.
        arcprogress_1 = (ArcProgressBar) findViewById(R.id.arcprogress_1);
        arcprogress_1.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_2 = (ArcProgressBar) findViewById(R.id.arcprogress_2);
        arcprogress_2.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_3 = (ArcProgressBar) findViewById(R.id.arcprogress_3);
        arcprogress_3.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_4 = (ArcProgressBar) findViewById(R.id.arcprogress_4);
        arcprogress_4.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_5 = (ArcProgressBar) findViewById(R.id.arcprogress_5);
        arcprogress_5.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_6 = (ArcProgressBar) findViewById(R.id.arcprogress_6);
        arcprogress_6.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_7 = (ArcProgressBar) findViewById(R.id.arcprogress_7);
        arcprogress_7.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_8 = (ArcProgressBar) findViewById(R.id.arcprogress_8);
        arcprogress_8.setAnimationListener(LungVolumeMeasureActivity.this);
        arcprogress_9 = (ArcProgressBar) findViewById(R.id.arcprogress_9);
        arcprogress_9.setAnimationListener(LungVolumeMeasureActivity.this);
        tv_start_1 = (TextView) findViewById(R.id.tv_start_1);
        tv_start_2 = (TextView) findViewById(R.id.tv_start_2);
        tv_start_3 = (TextView) findViewById(R.id.tv_start_3);
        tv_start_4 = (TextView) findViewById(R.id.tv_start_4);
        tv_start_5 = (TextView) findViewById(R.id.tv_start_5);
        tv_start_6 = (TextView) findViewById(R.id.tv_start_6);
        tv_start_7 = (TextView) findViewById(R.id.tv_start_7);
        tv_start_8 = (TextView) findViewById(R.id.tv_start_8);
        tv_start_9 = (TextView) findViewById(R.id.tv_start_9);
        // The background image is sized to 70 percent of the screen width; for example 1080 px
        // gives (int) 756.0 = 756 px.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        ImageView image_bg = (ImageView) findViewById(R.id.image_bg);
        ImageView image_bg2 = (ImageView) findViewById(R.id.image_bg2);

        // The cast requires image_bg's parent to be a RelativeLayout in the layout file.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) image_bg
                .getLayoutParams();
        rlParams.width = (int) (width * 0.7);
        image_bg.setLayoutParams(rlParams);
        layout_bg = (RelativeLayout) findViewById(R.id.layout_bg);

        layout_btntop = (LinearLayout) findViewById(R.id.layout_btntop);
        layout_btndown = (LinearLayout) findViewById(R.id.layout_btndown);
        layout_btntop2 = (LinearLayout) findViewById(R.id.layout_btntop2);
        layout_btndown2 = (LinearLayout) findViewById(R.id.layout_btndown2);

        layout_btntop3 = (LinearLayout) findViewById(R.id.layout_btntop3);
        layout_btndown3 = (LinearLayout) findViewById(R.id.layout_btndown3);
        layout_btntop4 = (LinearLayout) findViewById(R.id.layout_btntop4);
        layout_btndown4 = (LinearLayout) findViewById(R.id.layout_btndown4);

        layout_btn1 = (RelativeLayout) findViewById(R.id.layout_btn1);
        layout_btn2 = (RelativeLayout) findViewById(R.id.layout_btn2);
        layout_btn3 = (RelativeLayout) findViewById(R.id.layout_btn3);
        layout_btn4 = (RelativeLayout) findViewById(R.id.layout_btn4);
        layout_btn5 = (RelativeLayout) findViewById(R.id.layout_btn5);
        layout_btn6 = (RelativeLayout) findViewById(R.id.layout_btn6);
        layout_btn7 = (RelativeLayout) findViewById(R.id.layout_btn7);
        layout_btn8 = (RelativeLayout) findViewById(R.id.layout_btn8);
        layout_btn9 = (RelativeLayout) findViewById(R.id.layout_btn9);

        layout_bg2 = (RelativeLayout) findViewById(R.id.layout_bg2);
        qshx_tv2 = (TextView) this.findViewById(R.id.qshx_tv2);
        text6 = (TextView) this.findViewById(R.id.text6);
        text5 = (TextView) this.findViewById(R.id.text5);
        text7 = (TextView) this.findViewById(R.id.text7);

        // Same year-based age rule as qshx_tv, applied to the second-page texts.
        if(age>5){
            qshx_tv2.setVisibility(View.VISIBLE);
            text5.setVisibility(View.VISIBLE);
            text6.setVisibility(View.VISIBLE);
            text7.setVisibility(View.VISIBLE);
        }
        else {
            qshx_tv2.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the top of the window's visible display frame, which is the height taken by the
     * status bar once the window is laid out.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Replaced by a new Timer on every TimeCounting call, since a cancelled Timer cannot schedule
     * again. onRecordStart cancels it before restarting, and onRecordComplete and onDestroy cancel
     * it.
     */
    Timer timecounting = new Timer();

    /**
     * Counts elapsed seconds for the current recording into tvTimeCounting. The Handler binds to
     * the calling thread's Looper, so the text is updated on that thread, while the timer thread
     * only posts messages.
     */
    private void TimeCounting(int flag) {
        Log.e(TAG, "startClickAction_1-start-TimeCounting=");
        tvTimeCounting = (TextView) this.findViewById(R.id.tv_timecounting);
        Handler handlerCountDown = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Log.e(TAG, "startClickAction_1-start-TimeCounting1=");
                // The first tick, at 0 ms, carries 0 and is skipped, so the label first changes
                // one second in: ticks 0, 1, 2 give no change, then 1 second, then 2 seconds.
                if (msg.what > 0) {
                    Log.e(TAG, "startClickAction_1-start-TimeCounting2=");
                    tvTimeCounting.setText(getString(R.string.timing) + "：" + msg.what + getString(R.string.second));
                }
            }
        };
        // Fixed-delay schedule with no initial delay and a one-second period; i lives in this
        // TimerTask, so each recording counts from 0.
        timecounting = new Timer();
        timecounting.schedule(new TimerTask() {
            int i = 0; //设置初始时间

            @Override
            public void run() {
                Message msg = new Message();

                msg.what = i++;  //给出实时时间

                handlerCountDown.sendMessage(msg);
            }
        }, 0, 1000); //每1秒钟更新一次


    }


    /**
     * Title-button action: uploads once all points for the mode are recorded, otherwise moves to
     * the second page or asks for more data. In each condition the recorder check comes last, so
     * it is reached only after the files exist, which means a start action has created
     * audioRecord.
     */
    public void analyzeAction(View v) {
        if (cjnum.equals("4")) {


            // 4-point mode: all four files present and nothing recording gives an upload; anything
            // else gives a toast asking for data.
            if (BCUtil.fileExists(filePath_1) && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && !audioRecord.isRecording()) {
                uptoServer();
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_capture_data), 2000);
            }
        } else if (cjnum.equals("6")) {
            // 6-point mode: all six files give an upload. With only the first four, the second
            // page is shown, and if it was already visible a toast asks for the remaining points;
            // the visibility writes after the toast then leave the page as it is.
            if (BCUtil.fileExists(filePath_1) && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && BCUtil.fileExists(filePath_5)
                    && BCUtil.fileExists(filePath_6)
                    && !audioRecord.isRecording()) {
                uptoServer();
            } else if (BCUtil.fileExists(filePath_1) && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && !audioRecord.isRecording()) {

                if (layout_bg2.getVisibility() == View.VISIBLE) {
                    if (!BCUtil.fileExists(filePath_5)
                            || !BCUtil.fileExists(filePath_6)) {
                        ToastUtils.showToast(this, this.getString(R.string.please_capture_data_next), 2000);
                    }
                }
                // Hides page one with INVISIBLE rather than GONE, so it keeps its place in the
                // layout while page two is shown.
                layout_bg.setVisibility(View.INVISIBLE);
                layout_bg2.setVisibility(View.VISIBLE);
                title_right_btn.setText(getResources().getString(R.string.analyze));
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_capture_data_next), 2000);
            }
        }
        //双肺音 9点数据上传
        else if (cjnum.equals("9")) {
            // 9-point mode follows the 6-point rules with points 5 to 9 on the second page, and
            // also reveals button rows 3 and 4.
            if (BCUtil.fileExists(filePath_1)
                    && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && BCUtil.fileExists(filePath_5)
                    && BCUtil.fileExists(filePath_6)
                    && BCUtil.fileExists(filePath_7)
                    && BCUtil.fileExists(filePath_8)
                    && BCUtil.fileExists(filePath_9)
                    && !audioRecord.isRecording()) {
                uptoServer();
            } else if (BCUtil.fileExists(filePath_1)
                    && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && !audioRecord.isRecording()) {

                if (layout_bg2.getVisibility() == View.VISIBLE) {
                    if (!BCUtil.fileExists(filePath_5)
                            || !BCUtil.fileExists(filePath_6)
                            || !BCUtil.fileExists(filePath_7)
                            || !BCUtil.fileExists(filePath_8)
                            || !BCUtil.fileExists(filePath_9))//判断是否存在
                    {
                        ToastUtils.showToast(this, this.getString(R.string.please_capture_data_next), 2000);
                    }
                }
                layout_bg.setVisibility(View.INVISIBLE);
                layout_bg2.setVisibility(View.VISIBLE);
                layout_btntop3.setVisibility(View.VISIBLE);
                layout_btntop4.setVisibility(View.VISIBLE);
                title_right_btn.setText(getResources().getString(R.string.analyze));
            } else {
                ToastUtils.showToast(this, this.getString(R.string.please_capture_data_next), 2000);
            }
        }

    }

    /**
     * Fire-and-forget start of the location service; the result arrives later as a broadcast.
     */
    private void startLocate() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    /**
     * Gives one point's button the done drawable; a null button is ignored.
     */
    private void setBtnDone(RelativeLayout btn) {
        if (btn != null) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.bg_measure_btn_done);
            btn.setBackground(drawable);
        }
    }

    //恢复按钮状态
    private void resetBtnState() {
        // Sets only the button named by flagclick back to the normal drawable. With flagclick at
        // its initial -1 no branch matches and nothing changes.
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.bg_measure_btn);
        if (flagclick == 1) {
            layout_btn1.setBackground(drawable);
        } else if (flagclick == 2) {
            layout_btn2.setBackground(drawable);
        } else if (flagclick == 3) {
            layout_btn3.setBackground(drawable);
        } else if (flagclick == 4) {
            layout_btn4.setBackground(drawable);
        } else if (flagclick == 5) {
            layout_btn5.setBackground(drawable);
        } else if (flagclick == 6) {
            layout_btn6.setBackground(drawable);
        } else if (flagclick == 7) {
            layout_btn7.setBackground(drawable);
        } else if (flagclick == 8) {
            layout_btn8.setBackground(drawable);
        } else if (flagclick == 9) {
            layout_btn9.setBackground(drawable);
        }

    }

    int x, y;
    /**
     * Replaced by a new recorder on each point start, so only the most recent recorder is stopped
     * or released by later code.
     */
    SelletixAudioRecorder audioRecord;
    /**
     * Point being recorded, or last recorded: -1 before any start, then 1 to 9. onRecordStart,
     * resetBtnState and onRecordComplete use it to pick the arc and button.
     */
    int flagclick = -1;

    /**
     * Starts recording point 1; the view is unused, so onCreate passes null. While any recording
     * is running the call does nothing, so a tap on another point cannot interrupt it.
     */
    public void startClickAction_1(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            // Must run before flagclick changes, since resetBtnState restores the previous point's
            // button.
            resetBtnState();
            setBtnDone(layout_btn1);
            // Set before startRecord because onRecordStart reads flagclick to choose the arc to
            // drive.
            flagclick = 1;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            // Sets the arc back to zero for a retake before the new recording drives it again.
            arcprogress_1.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_1.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System
                    .currentTimeMillis());
            // Deletes the previous clip for this point before the name is replaced, so a retake
            // leaves one file; on the first take filePath_1 is still null.
            BCUtil.deleteFile(filePath_1);
            // The name combines phone number, member id, point index and the start time just
            // stored in measureDate, so each take gets a new name.
            fileName_1 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 1, measureDate);
            filePath_1 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_1;
            // The recorder's start and completion callbacks come back to this activity through the
            // listener set above.
            audioRecord.startRecord(filePath_1);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }


    /**
     * Same steps as point 1 for point 2; onRecordComplete calls it with null after point 1 ends.
     */
    public void startClickAction_2(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn2);
            flagclick = 2;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_2.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_2.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System
                    .currentTimeMillis());
            BCUtil.deleteFile(filePath_2);
            fileName_2 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 2, measureDate);
            filePath_2 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_2;
            audioRecord.startRecord(filePath_2);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Same steps for point 3, started automatically after point 2.
     */
    public void startClickAction_3(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn3);
            flagclick = 3;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_3.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_3.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System
                    .currentTimeMillis());
            BCUtil.deleteFile(filePath_3);
            fileName_3 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 3, measureDate);
            filePath_3 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_3;
            audioRecord.startRecord(filePath_3);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same steps for point 4. In 4-point mode it is the last point: onRecordComplete does not
     * start point 5 then.
     */
    public void startClickAction_4(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn4);
            flagclick = 4;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_4.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_4.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System
                    .currentTimeMillis());
            BCUtil.deleteFile(filePath_4);
            fileName_4 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 4, measureDate);
            filePath_4 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_4;

            audioRecord.startRecord(filePath_4);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();

        }
    }

    /**
     * Same steps for point 5, the first on the second page; started automatically after point 4
     * unless cjnum is "4".
     */
    public void startClickAction_5(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn5);
            flagclick = 5;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_5.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_5.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_5);
            fileName_5 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 5, measureDate);
            filePath_5 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_5;

            audioRecord.startRecord(filePath_5);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same steps for point 6. In 6-point mode it is the last point: onRecordComplete does not
     * start point 7 then.
     */
    public void startClickAction_6(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn6);
            flagclick = 6;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_6.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_6.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_6);
            fileName_6 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 6, measureDate);
            filePath_6 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_6;

            audioRecord.startRecord(filePath_6);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Same steps for point 7, started automatically after point 6 unless cjnum is "6".
     */
    public void startClickAction_7(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn7);
            flagclick = 7;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_7.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_7.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_7);
            fileName_7 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 7, measureDate);
            filePath_7 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_7;

            audioRecord.startRecord(filePath_7);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Same steps for point 8, started automatically after point 7.
     */
    public void startClickAction_8(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn8);
            flagclick = 8;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_8.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_8.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_8);
            fileName_8 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 8, measureDate);
            filePath_8 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_8;

            audioRecord.startRecord(filePath_8);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Same steps for point 9. onRecordComplete has no branch for flagclick 9, so the automatic
     * chain ends here.
     */
    public void startClickAction_9(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            setBtnDone(layout_btn9);
            flagclick = 9;
            audioRecord = new SelletixAudioRecorder();
            audioRecord.setRecordListener(LungVolumeMeasureActivity.this);
            arcprogress_9.setProgress(0, 0, false);
            audio_chart.reset();
            tv_start_9.setText(getResources().getString(R.string.collecting));
            measureDate = BCUtil.formatTimeLongToString(System
                    .currentTimeMillis());
            BCUtil.deleteFile(filePath_9);
            fileName_9 = BCUtil.getLungVolumnFileName(
                    mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 9, measureDate);

            filePath_9 = BCUtil.getLungVolumnWAVPath() + "/" + fileName_9;
            audioRecord.startRecord(filePath_9);
            Toast.makeText(getApplicationContext(),
                    R.string.start_recording_text, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Lets the base class handle back first, then stops a running recording. The listener is
     * cleared before the stop, so the stop is not reported back to this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.setRecordListener(null);
            audioRecord.stopRecord();
            audioRecord.release();
        }
    }

    /**
     * Title back-button handler with the same stop sequence as the system back key.
     */
    @Override
    public void backAction(View v) {
        super.onBackPressed();
        if (audioRecord != null && audioRecord.isRecording()) {

            audioRecord.setRecordListener(null);
            audioRecord.stopRecord();
            audioRecord.release();
        }

    }

    /**
     * Hides the first guide. The preference is cleared only when the dismiss checkbox is ticked,
     * so otherwise onCreate shows the guide again next time.
     */
    public void knowAction(View v) {
        layout_guide.setVisibility(View.GONE);
        CheckBox checkBox = (CheckBox) this.findViewById(R.id.checkbox_dismiss);
        boolean needDismiss = checkBox.isChecked();
        if (needDismiss) {
            mySharedPreferences.saveNeedLungVolumeGuide(false);

        }

    }

    /**
     * Unlike knowAction, this clears its preference with no checkbox, so the measure guide does
     * not appear again.
     */
    public void measurGuideKnown(View v) {
        layout_measure_guide.setVisibility(View.GONE);
        mySharedPreferences.saveNeedLungVolumeMeasureGuide(false);

    }

    /**
     * Handles headset plug changes and the location result from LocationService.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("", " action:" + action);
            // 插拔耳机时处理相关事件
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {

                // A wired plug or a Bluetooth connection hides the no-device panel; either alone
                // is enough.
                boolean isPlugged = BCUtil.isDevicePluged(LungVolumeMeasureActivity.this);
                if (isPlugged || CCApplication.getInstance().getConnectBlue()) {
                    layout_no_device.setVisibility(View.GONE);
                } else {
                    layout_no_device.setVisibility(View.VISIBLE);
                }

            } else if (action.equals(LocationService.ACTION_GotLocation)) {
                String location = intent
                        .getStringExtra(LocationService.Extra_Address);
                String locationEn = intent
                        .getStringExtra(LocationService.Extra_Address_En);
                // Null extras become empty strings, so the saved and uploaded places are never
                // null.
                measurePlace = (location == null ? "" : location);
                measurePlaceEn = (locationEn == null ? "" : locationEn);
            }

        }


    };


    /**
     * Runs when a clip is finished. It stops the seconds counter, checks whether every point for
     * the mode is now recorded and offers submission, and then starts the next point in order.
     */
    @Override
    public void onRecordComplete(String filePath) {
        Toast.makeText(getApplicationContext(), R.string.end_collect_point, Toast.LENGTH_SHORT).show();
        tvTimeCounting.setText(R.string.start_timming);
        timecounting.cancel();
        Toast.makeText(getApplicationContext(), R.string.end_recording, Toast.LENGTH_SHORT).show();
        // After the submission dialog has been offered once, later completions stop here, so the
        // automatic chain does not continue.
        if (hasShowAnalyzeDialog) {
            return;
        }
        // 4-point mode also restores the last button on the UI thread before offering submission.
        if (cjnum.equals("4")) {
            if (BCUtil.fileExists(filePath_1)
                    && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetBtnState();
                    }
                });
                // Offline mode saves and finishes here; the advance step below still runs, but for
                // flagclick 4 in this mode it only resets the button.
                showsubmitdialog();
            }
        } else if (cjnum.equals("6")) {
            // 6-point and 9-point modes offer submission once their full set of files exists.
            if (BCUtil.fileExists(filePath_1)
                    && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && BCUtil.fileExists(filePath_5)
                    && BCUtil.fileExists(filePath_6)) {
                showsubmitdialog();
            }
        } else if (cjnum.equals("9")) {
            if (BCUtil.fileExists(filePath_1)
                    && BCUtil.fileExists(filePath_2)
                    && BCUtil.fileExists(filePath_3)
                    && BCUtil.fileExists(filePath_4)
                    && BCUtil.fileExists(filePath_5)
                    && BCUtil.fileExists(filePath_6)
                    && BCUtil.fileExists(filePath_7)
                    && BCUtil.fileExists(filePath_8)
                    && BCUtil.fileExists(filePath_9)) {
                showsubmitdialog();
            }
        }
        // reset the finished point's button and move on to the next point
        runOnUiThread(new Runnable() {
            // runOnUiThread runs at once on the main thread and posts otherwise, so this works on
            // whichever thread the recorder uses. Example in 6-point mode: when 4 ends, 5 starts;
            // when 6 ends, nothing new starts.
            @Override
            public void run() {
                if (flagclick == 1) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn1.setBackground(drawable);
                    startClickAction_2(null);
                } else if (flagclick == 2) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn2.setBackground(drawable);
                    startClickAction_3(null);
                } else if (flagclick == 3) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn3.setBackground(drawable);
                    startClickAction_4(null);
                } else if (flagclick == 4) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn4.setBackground(drawable);
                    // 4-point mode stops the chain after point 4.
                    if (!cjnum.equals("4")) {
                        startClickAction_5(null);
                    }
                } else if (flagclick == 5) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn5.setBackground(drawable);
                    startClickAction_6(null);
                } else if (flagclick == 6) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn6.setBackground(drawable);
                    // 6-point mode stops the chain after point 6.
                    if (!cjnum.equals("6")) {
                        startClickAction_7(null);
                    }
                } else if (flagclick == 7) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn7.setBackground(drawable);
                    startClickAction_8(null);
                } else if (flagclick == 8) {
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.bg_measure_btn);
                    layout_btn8.setBackground(drawable);
                    // After point 8 comes point 9; no branch follows 9.
                    startClickAction_9(null);
                }
            }
        });
    }

    /**
     * Offers submission once all points are recorded. The flag is set first, so onRecordComplete
     * will not call this again.
     */
    public void showsubmitdialog() {
        hasShowAnalyzeDialog = true;
        Log.e(TAG, "saveLocaldata-start-test00=" + "filePath_1" + filePath_1);
        // With the offline login status the clips are saved as a local upload record and the
        // activity finishes, with no dialog.
        if (mySharedPreferences.getLoginstatus().equals("Nonetlogin")) {
            Log.e(TAG, "saveLocaldata-start-test22=" + "filePath_1" + filePath_1);
            saveLocaldata();
            Toast.makeText(getApplicationContext(), R.string.save_local_success, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is built on the UI thread because the caller may be a recorder callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String yesStr = getString(R.string.yes);
                    String noStr = getString(R.string.no);
                    MyDialog dialog = new MyDialog(LungVolumeMeasureActivity.this);
                    // Not cancelable, so the user has to choose one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.setContent(getString(R.string.capture_complete_analyze));
                    dialog.setLeftButtonText(noStr);
                    dialog.setRightButtonText(yesStr);
                    // No: relabels every point for a retake. hasShowAnalyzeDialog stays true, so
                    // the user must start points by hand and submit through analyzeAction.
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            tv_start_1.setText("重新测量");
                            tv_start_2.setText("重新测量");
                            tv_start_3.setText("重新测量");
                            tv_start_4.setText("重新测量");
                            tv_start_5.setText("重新测量");
                            tv_start_6.setText("重新测量");
                            tv_start_7.setText("重新测量");
                            tv_start_8.setText("重新测量");
                            tv_start_9.setText("重新测量");
                        }
                    });
                    // Yes: starts the upload, which checks the login status again.
                    dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            uptoServer();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * The end of arc n's animation is what ends the clip: it stops the current recorder and marks
     * point n done, so clip length follows the arc's wavDuration.
     */
    @Override
    public void onAnimationEnd(ArcProgressBar progressBar) {
        // Stops the recorder even after it has stopped once; there is no isRecording check here.
        if (audioRecord != null) {
            audioRecord.stopRecord();
        }
        if (progressBar == arcprogress_1) {
            tv_start_1.setText("完成");
        } else if (progressBar == arcprogress_2) {
            tv_start_2.setText("完成");
        } else if (progressBar == arcprogress_3) {
            tv_start_3.setText("完成");
        } else if (progressBar == arcprogress_4) {
            tv_start_4.setText("完成");
        } else if (progressBar == arcprogress_5) {
            tv_start_5.setText("完成");
        } else if (progressBar == arcprogress_6) {
            tv_start_6.setText("完成");
        } else if (progressBar == arcprogress_7) {
            tv_start_7.setText("完成");
        } else if (progressBar == arcprogress_8) {
            tv_start_8.setText("完成");
        } else if (progressBar == arcprogress_9) {
            tv_start_9.setText("完成");
        }
    }

    /**
     * Builds one local upload record from the current member, date, place, point count and all
     * nine name and path fields, saves it and closes the activity. Points never recorded are
     * stored as null.
     */
    private void saveLocaldata() {
        UserLocalupload userlocalupload = new UserLocalupload();
        userlocalupload.setUserphone(mySharedPreferences.getUserPhoneNum());
        userlocalupload.setUserpassword(mySharedPreferences.getUserPwdMD5());
        userlocalupload.setMemberId("" + familyMember.getMemberId());
        userlocalupload.setFamilyCode(familyMember.getFamilyCode());
        userlocalupload.setMeasureDate(measureDate);
        userlocalupload.setMeasurePlace(measurePlace);
        userlocalupload.setMeasurePlaceEn(measurePlaceEn);
        userlocalupload.setLocaltype(getResources().getString(R.string.lung_volume));
        userlocalupload.setMeasureName(familyMember.getNickName());
        userlocalupload.setCjnum(cjnum);
        // The single-file name and path are left empty; this measurement uses the numbered fields.
        userlocalupload.setFileName("");
        userlocalupload.setFileName_1(fileName_1);
        userlocalupload.setFileName_2(fileName_2);
        userlocalupload.setFileName_3(fileName_3);
        userlocalupload.setFileName_4(fileName_4);
        userlocalupload.setFileName_5(fileName_5);
        userlocalupload.setFileName_6(fileName_6);
        userlocalupload.setFileName_7(fileName_7);
        userlocalupload.setFileName_8(fileName_8);
        userlocalupload.setFileName_9(fileName_9);
        userlocalupload.setFilePath("");
        userlocalupload.setFilePath_1(filePath_1);
        userlocalupload.setFilePath_2(filePath_2);
        userlocalupload.setFilePath_3(filePath_3);
        userlocalupload.setFilePath_4(filePath_4);
        userlocalupload.setFilePath_5(filePath_5);
        userlocalupload.setFilePath_6(filePath_6);
        userlocalupload.setFilePath_7(filePath_7);
        userlocalupload.setFilePath_8(filePath_8);
        userlocalupload.setFilePath_9(filePath_9);
        // A member id of -1 is the unregistered case, so the member's profile fields are copied
        // onto the record as well.
        if (familyMember.getMemberId() == -1) { // 未注册
            userlocalupload.setTempMemberId("" + familyMember.getTempMemberId());
            userlocalupload.setCode("" + familyMember.getCode());
            userlocalupload.setNickName("" + familyMember.getNickName());
            userlocalupload.setBirthday("" + familyMember.getBirthday());
            userlocalupload.setWeight(familyMember.getWeight());
            userlocalupload.setHeight(familyMember.getHeight());
            userlocalupload.setGender("" + familyMember.getGender());
            userlocalupload.setHeadImageURLFile(familyMember.getHeadImageURLFile());
        }
        Log.e(TAG, "saveLocaldata-start-test11=" + "filePath_1" + filePath_1);
        userlocalupload.save();
        // Callers show their toast after this returns; finish only schedules the close, so that
        // toast still appears.
        LungVolumeMeasureActivity.this.finish();
    }

    /**
     * Uploads the clips for analysis, or saves them locally when the login status is offline. On
     * success the result is saved and the result screen opens.
     */
    private void uptoServer() {
        if (mySharedPreferences.getLoginstatus().equals("Nonetlogin")) {
            saveLocaldata();
            Toast.makeText(getApplicationContext(), R.string.save_local_success, Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog follows the upload through onProgress and is dismissed on every
            // response or failure path.
            final MeasureProgressDialog chartProgressDialog = new MeasureProgressDialog(this);

            chartProgressDialog.show();

            // Posts to the lung evaluation endpoint under the configured server address.
            SelletixHttpClient sc = new SelletixHttpClient(BCConfig.ServerIP
                    + "ls/eval");
            SelletixHttpProgram progressbar = new SelletixHttpProgram();
            progressbar.add("token", mySharedPreferences.getUserToken());
            progressbar.add("account", mySharedPreferences.getUserPhoneNum());
            progressbar.add("password", mySharedPreferences.getUserPwdMD5());
            progressbar.add("memberId", "" + familyMember.getMemberId());
            progressbar.add("familyCode", mySharedPreferences.getFamilyCode());
            progressbar.add("measureDate", measureDate);
            progressbar.add("measurePlace", measurePlace);
            progressbar.add("measurePlaceEn", measurePlaceEn);
            // Each clip is tied to its point through a field named after its file: the key
            // fileName_3 + "Point" carries "p3". These keys match the multipart keys used for the
            // files below.
            progressbar.add(fileName_1 + "Point", "p1");
            progressbar.add(fileName_2 + "Point", "p2");
            progressbar.add(fileName_3 + "Point", "p3");
            progressbar.add(fileName_4 + "Point", "p4");
            // count is sent only for "4", "6" and "9", and the extra point fields follow the same
            // cjnum.
            if (cjnum.equals("4")) {
                progressbar.add("count", "4");
            } else if (cjnum.equals("6")) {
                progressbar.add("count", "6");
                progressbar.add(fileName_5 + "Point", "p5");
                progressbar.add(fileName_6 + "Point", "p6");
            } else if (cjnum.equals("9")) {
                progressbar.add("count", "9");
                progressbar.add(fileName_5 + "Point", "p5");
                progressbar.add(fileName_6 + "Point", "p6");
                progressbar.add(fileName_7 + "Point", "p7");
                progressbar.add(fileName_8 + "Point", "p8");
                progressbar.add(fileName_9 + "Point", "p9");
            }

            // Files are keyed by their file names; points 1 to 4 always go, and points 5 to 9 go
            // only when the mode needs them.
            SelletixHttpFileProgram file = new SelletixHttpFileProgram();
            file.add(fileName_1, BCUtil.getFile(filePath_1));
            file.add(fileName_2, BCUtil.getFile(filePath_2));
            file.add(fileName_3, BCUtil.getFile(filePath_3));
            file.add(fileName_4, BCUtil.getFile(filePath_4));
            if (cjnum.equals("6")) {
                file.add(fileName_5, BCUtil.getFile(filePath_5));
                file.add(fileName_6, BCUtil.getFile(filePath_6));
            } else if (cjnum.equals("9")) {
                file.add(fileName_5, BCUtil.getFile(filePath_5));
                file.add(fileName_6, BCUtil.getFile(filePath_6));
                file.add(fileName_7, BCUtil.getFile(filePath_7));
                file.add(fileName_8, BCUtil.getFile(filePath_8));
                file.add(fileName_9, BCUtil.getFile(filePath_9));
            }
            // The shared helper adds its standard fields to the form before it is sent.
            BCUtil.addDefaultProgram(this, progressbar);

            Log.d("voll", "program prepared");

            sc.postFile(progressbar, file, new SelletixHttpUploadCallBack() {
                // Parses the JSON reply. Any JSONException, including a missing key in a point
                // entry, ends in the same dismissal and failure toast as a non-1 code.
                @Override
                public void onResponse(String response) {
                    Log.d("voll", "response:" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int code = result.getInt("code");
                        // Code 1 opens the result screen. Any other code dismisses the progress
                        // dialog and reports the failure, leaving the activity open.
                        if (code == 1) {
                            LungVolumnResult entity = new LungVolumnResult();
                            entity.setMeasureDate(measureDate);
                            entity.setMeasurePlace(measurePlace);
                            entity.setMeasurePlaceEn(measurePlaceEn);
                            JSONArray array = result.getJSONArray("data");
                            // Entries are matched by measurePoint; unknown tags are skipped, and a
                            // point missing from the reply keeps the entity's defaults.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String point = obj.getString("measurePoint");
                                if (point.equals("p1")) {
                                    entity.setResult_1(obj.getString("result"));
                                    entity.setStatus_1(obj.getInt("status"));
                                    entity.setScore_1(obj.getInt("score"));
                                    entity.setSid_1(obj.getString("sid"));
                                } else if (point.equals("p2")) {
                                    entity.setResult_2(obj.getString("result"));
                                    entity.setStatus_2(obj.getInt("status"));
                                    entity.setScore_2(obj.getInt("score"));
                                    entity.setSid_2(obj.getString("sid"));

                                } else if (point.equals("p3")) {
                                    entity.setResult_3(obj.getString("result"));
                                    entity.setStatus_3(obj.getInt("status"));
                                    entity.setScore_3(obj.getInt("score"));
                                    entity.setSid_3(obj.getString("sid"));

                                } else if (point.equals("p4")) {
                                    entity.setResult_4(obj.getString("result"));
                                    entity.setStatus_4(obj.getInt("status"));
                                    entity.setScore_4(obj.getInt("score"));
                                    entity.setSid_4(obj.getString("sid"));

                                } else if (point.equals("p5")) {
                                    entity.setResult_5(obj.getString("result"));
                                    entity.setStatus_5(obj.getInt("status"));
                                    entity.setScore_5(obj.getInt("score"));
                                    entity.setSid_5(obj.getString("sid"));

                                } else if (point.equals("p6")) {
                                    entity.setResult_6(obj.getString("result"));
                                    entity.setStatus_6(obj.getInt("status"));
                                    entity.setScore_6(obj.getInt("score"));
                                    entity.setSid_6(obj.getString("sid"));

                                } else if (point.equals("p7")) {
                                    entity.setResult_7(obj.getString("result"));
                                    entity.setStatus_7(obj.getInt("status"));
                                    entity.setScore_7(obj.getInt("score"));
                                    entity.setSid_7(obj.getString("sid"));

                                } else if (point.equals("p8")) {
                                    entity.setResult_8(obj.getString("result"));
                                    entity.setStatus_8(obj.getInt("status"));
                                    entity.setScore_8(obj.getInt("score"));
                                    entity.setSid_8(obj.getString("sid"));

                                } else if (point.equals("p9")) {
                                    entity.setResult_9(obj.getString("result"));
                                    entity.setStatus_9(obj.getInt("status"));
                                    entity.setScore_9(obj.getInt("score"));
                                    entity.setSid_9(obj.getString("sid"));

                                }

                            }
                            // Paths are stored so the result screen can play back the local clips.
                            entity.setMemberId(familyMember.getMemberId());
                            entity.setWavPath_1(filePath_1);
                            entity.setWavPath_2(filePath_2);
                            entity.setWavPath_3(filePath_3);
                            entity.setWavPath_4(filePath_4);
                            // Starts at 4 and is raised to 6 or 9 below, so any other cjnum value
                            // is saved as 4.
                            entity.setCount(4);
                            if (cjnum.equals("6")) {
                                entity.setCount(6);
                                entity.setWavPath_5(filePath_5);
                                entity.setWavPath_6(filePath_6);
                            } else if (cjnum.equals("9")) {
                                entity.setCount(9);
                                entity.setWavPath_5(filePath_5);
                                entity.setWavPath_6(filePath_6);
                                entity.setWavPath_7(filePath_7);
                                entity.setWavPath_8(filePath_8);
                                entity.setWavPath_9(filePath_9);
                            }

                            // The sid returned by the entity's getMinSid becomes the record's main
                            // sid and is also sent to the result screen.
                            String minSid = entity.getMinSid();
                            entity.setSid(minSid);
                            entity.setMinScore1(0);
                            String statustext3 = getResources().getString(R.string.result_text_heart3);
                            entity.setAllresult(statustext3);
                            // Saved before the intent is built, because the intent carries
                            // entity.getId().
                            entity.save();
                            System.out.println("最小sid ： " + minSid);
                            chartProgressDialog.dismiss();
                            Intent intent = new Intent(LungVolumeMeasureActivity.this, LungVolumeResultActivity.class);
                            intent.putExtra("id", entity.getId());
                            intent.putExtra("minSid", minSid);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                            // Finishing removes the measure screen, so back from the result screen
                            // does not come here.
                            LungVolumeMeasureActivity.this.finish();
                        } else {
                            chartProgressDialog.dismiss();
                            ToastUtils.showToast(LungVolumeMeasureActivity.this, LungVolumeMeasureActivity.this.getString(R.string.analyze_failed), 2000);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is handled like a failed analysis: the dialog closes
                        // and the activity stays open for a retry.
                        chartProgressDialog.dismiss();
                        ToastUtils.showToast(LungVolumeMeasureActivity.this, LungVolumeMeasureActivity.this.getString(R.string.analyze_failed), 2000);
                    }
                }

                // Network or I/O failure: the dialog closes with the same failure toast, and the
                // recorded files stay in place for a retry.
                @Override
                public void onFailure(String notice, IOException e) {
                    Log.e(TAG, "response:" + e.toString());
                    chartProgressDialog.dismiss();
                    ToastUtils.showToast(LungVolumeMeasureActivity.this, LungVolumeMeasureActivity.this.getString(R.string.analyze_failed), 2000);
                }

                // Passes upload progress to the dialog and starts its animation when progress
                // equals exactly 1; a value such as 0.5 only moves the bar.
                @Override
                public void onProgress(float progress) {
                    chartProgressDialog.setProgress(progress);
                    if (progress == 1) {
                        chartProgressDialog.startAnimation();
                    }
                }
            });

        }
    }

    /**
     * Recorder start callback: drives the arc for flagclick over wavDuration and restarts the
     * seconds counter.
     */
    @Override
    public void onRecordStart() {
        Toast.makeText(getApplicationContext(),
                R.string.start_recording, Toast.LENGTH_SHORT).show();
        // Passes wavDuration to the arc's animation; when that animation ends, onAnimationEnd
        // stops the recorder.
        if (flagclick == 1) {
            arcprogress_1.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 2) {
            arcprogress_2.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 3) {
            arcprogress_3.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 4) {
            arcprogress_4.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 5) {
            arcprogress_5.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 6) {
            arcprogress_6.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 7) {
            arcprogress_7.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 8) {
            arcprogress_8.setProgressNew(1, wavDuration, false);
        } else if (flagclick == 9) {
            arcprogress_9.setProgressNew(1, wavDuration, false);
        }
        // The old timer is cancelled first so two counters cannot write to the label; TimeCounting
        // then creates a new one.
        timecounting.cancel();
        TimeCounting(flagclick);
    }

    @Override
    public void onRecordProgress(float value) {
    }

    /**
     * Thins each batch of samples to about one per pixel of the surface view, doubles them, and
     * draws them on the UI thread.
     */
    @Override
    public void onRecordData(ArrayList<Short> datas) {
        // A new list per batch, which the posted runnable captures, so later batches do not change
        // data already handed over.
        ArrayList<Short> dataList = new ArrayList<Short>();
        // With 4000 samples and a 1000 px view, skipCnt is 4 and indices 0, 4, 8 and so on are
        // kept, giving 1000 points.
        int skipCnt = (int) Math.floor(datas.size()
                / audioSurfaceView.getViewWidth());
        Log.e(TAG, "response-onRecordData-skipCnt=:" + skipCnt);
        for (int i = 0; i < datas.size(); i++) {
            // With fewer samples than pixels, skipCnt is 0. The modulo below would then divide by
            // zero, so this branch keeps every sample, doubled like the kept samples below.
            if (skipCnt == 0) { // 如果数据点太少，不能减少任何数据点的
                // The cast keeps the low 16 bits of the doubled value, so samples beyond ±16383
                // wrap around: 20000 doubles to 40000 and becomes -25536.
                dataList.add((short) (2.0 * datas.get(i)));
            } else if (i % skipCnt == 0) { // 实现减少数据点
                // Same doubling and wrap as the branch above, applied only to every skipCnt-th
                // sample.
                short data = (short) (2.0 * datas.get(i));
                dataList.add(data);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The surface view takes over from the chart for live data; onResume makes the
                // chart visible again.
                audio_chart.setVisibility(View.GONE);
                audioSurfaceView.setAudioData(dataList);
            }
        });
    }

    @Override
    public void onUpdateHeartRate(int heartRate) {
    }
}

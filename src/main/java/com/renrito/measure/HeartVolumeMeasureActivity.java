/*
 * Records heart-sound audio for one family member at one, two, four or five chest points, then
 * uploads the recordings for analysis or stores them for later upload. onCreate reads the stored
 * point count into cjnum, shows the matching button row and starts the first point when Bluetooth
 * is reported connected. Each start method creates a fresh HeartVolumeRecorder writing its own WAV
 * path, and the recorder's callbacks update the arc bars, timer, waveform and heart rate.
 * onRecordComplete chains to the next point until the mode's files exist, then showsubmitDialog or
 * analyzeAction hands off to uptoServer, which saves a HeartVolumnResult and opens
 * HeartVolumeResultActivity.
 */
package com.renrito.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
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
import com.renrito.model.HeartVolumnResult;
import com.renrito.model.UserLocalupload;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.BleConnectEventMessage;
import com.renrito.utils.HeartVolumeRecorder;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.ArcProgressBar;
import com.renrito.views.AudioChartView;
import com.renrito.views.AudioSurfaceView;
import com.renrito.views.MeasureProgressDialog;
import com.renrito.views.MyDialog;

import java.io.IOException;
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
 * Acts as the listener for every HeartVolumeRecorder it creates and for all twelve arc bars, which
 * is how recording events reach the UI; onDestroy and stopplay detach these listeners again.
 */
public class HeartVolumeMeasureActivity extends CCBaseActivity
        implements HeartVolumeRecorder.RecordListener, ArcProgressBar.ProgressAnimationListener {
    String TAG = "HeartVolumeMeasureActivity";

    /**
     * Assigned first in onCreate because setUpViews reads application.isChinese; moving setUpViews
     * above that assignment would dereference a null field.
     */
    CCApplication application;
    RelativeLayout layout_bg;
    LinearLayout layout_btn;
    /**
     * Progress arc for the single-point mode, driven when flagclick is 0.
     */
    ArcProgressBar arcProgressBar;
    /**
     * Arcs 1 to 4 serve the four-point mode and arcs 5 and 6 the two-point mode; which one
     * animates is chosen by flagclick in onRecordStart.
     */
    ArcProgressBar arcprogress_1;
    ArcProgressBar arcprogress_2;
    ArcProgressBar arcprogress_3;
    ArcProgressBar arcprogress_4;
    ArcProgressBar arcprogress_5;
    ArcProgressBar arcprogress_6;
    /**
     * The _5-suffixed arcs are used only when cjnum is "5"; each start method and onRecordStart
     * switch to them for that mode.
     */
    ArcProgressBar arcprogress_1_5;
    ArcProgressBar arcprogress_2_5;
    ArcProgressBar arcprogress_3_5;
    ArcProgressBar arcprogress_4_5;
    ArcProgressBar arcprogress_5_5;

    /**
     * Point buttons painted by setBtnDone while a point records and restored by resetBtnState;
     * layout_btn0 belongs to the single-point mode, 1 to 4 to the four-point mode, 5 and 6 to the
     * two-point mode.
     */
    RelativeLayout layout_btn0;
    RelativeLayout layout_btn1;
    RelativeLayout layout_btn2;
    RelativeLayout layout_btn3;
    RelativeLayout layout_btn4;
    RelativeLayout layout_btn5;
    RelativeLayout layout_btn6;
    RelativeLayout layout_btn1_5;
    RelativeLayout layout_btn2_5;
    RelativeLayout layout_btn3_5;
    RelativeLayout layout_btn4_5;

    RelativeLayout layout_btn5_5;
    /**
     * Button rows for cjnum "1", "2", "4" and "5"; onCreate makes exactly one of them visible when
     * cjnum matches one of those values.
     */
    LinearLayout layout_btntop;
    LinearLayout layout_btntop2;
    LinearLayout layout_btntop4;
    LinearLayout layout_btntop5;
    LinearLayout layout_btndown;
    /**
     * Measurement guide overlay; hidden at start once the user has dismissed it via
     * measurGuideKnown.
     */
    RelativeLayout layout_measure_guide;
    RelativeLayout layout_guide_btn;

    /**
     * Connection icons toggled both by changebluestatus and by onReceiveMsg.
     */
    ImageView bluedisconnect;
    ImageView blueconnect;

    /**
     * audioSurfaceView draws the thinned samples from onRecordData; audio_chart is hidden when
     * samples arrive and shown again on onResume.
     */
    AudioSurfaceView audioSurfaceView;
    AudioChartView audio_chart;

    TextView tvTimeCounting;

    /**
     * Filled from the location broadcast, with null extras turned into ""; stays "" until such a
     * broadcast arrives, and is sent in both the upload and the local record.
     */
    String measurePlace = "";
    String measurePlaceEn = "";

    TextView tv_rate;
    /**
     * Recording length in milliseconds used only as the arc bar duration; onCreate replaces the
     * 20000 default with getHeartCJtime() * 1000, so a stored 15 gives 15000.
     */
    int wavDuration = 20000;
    MediaPlayer player = null;
    LinearLayout layout_no_device;
    private ImageView guide_heartvolume_iv;

    LinearLayout layout_guide;

    /**
     * Loaded in onCreate from the id passed in the intent extra; its member id and profile feed
     * file names, the upload and the local record.
     */
    FamilyMember familyMember;
    MySharedPreferences mySharedPreferences;
    /**
     * Null until the first start; every start method builds a new instance, and isRecording on it
     * is what blocks a second start while one runs.
     */
    HeartVolumeRecorder audioRecord;

    /**
     * Single-point file; onRecordComplete also overwrites both fields with whichever recording
     * just finished, in every mode.
     */
    String fileName;
    /**
     * Slots _1 to _4 hold points 1 to 4 of the four- and five-point modes; _5 holds point 5 in
     * mode "5" or the first point in mode "2"; _6 holds the second point in mode "2".
     */
    String fileName_1;
    String fileName_2;
    String fileName_3;
    String fileName_4;
    String fileName_5;
    String fileName_6;

    String filePath;
    String filePath_1;
    String filePath_2;
    String filePath_3;
    String filePath_4;
    String filePath_5;
    String filePath_6;

    /**
     * Restamped at each start and again at each completion, so the upload and local record carry
     * the time the last recording finished.
     */
    String measureDate;
    /**
     * Heart rate per point, reset to 0 when its point starts and overwritten only by positive
     * values from onUpdateHeartRate, so a point without a detected beat is sent as 0.
     */
    int rate;
    int rate1;
    int rate2;
    int rate3;
    int rate4;
    int rate5;
    int rate6;

    boolean stopplay;
    /**
     * Replaced in onCreate by the stored value; "1", "2", "4" and "5" are recognised, and any
     * other value takes the single-point branches in analyzeAction, onRecordComplete and
     * uptoServer.
     */
    String cjnum = "4";
    /**
     * Current point: -1 before any start, 0 for the single-point mode, 1 to 6 for the numbered
     * points; it selects the button, arc bar and rate slot in the callbacks.
     */
    int flagclick = -1;
    /**
     * Set by showsubmitDialog; once true, onRecordComplete returns right after its toasts, so no
     * further point is chained and the dialog is not shown again.
     */
    boolean hasShowAnalyzeDialog;
    int x;
    int y;
    public int rateX = 352;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "test000onCreate");
        // Registered before anything else so BleConnectEventMessage posts reach onReceiveMsg;
        // onDestroy unregisters it.
        EventBus.getDefault()
                .register(this);
        application = (CCApplication) getApplication();
        application.setIsMeasure(0);
        // The resulting address comes back as an ACTION_GotLocation broadcast handled by
        // broadcastReceiver, which is registered further down.
        startLocate();
        Log.d(TAG, "test111onCreate");
        setContentView(R.layout.activity_measure_heartvolume);

        // Falls back to id 0 when the intent carries no member id extra.
        long memberId = getIntent().getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        familyMember = FamilyMember.load(FamilyMember.class, memberId);
        Log.e(TAG, " familymember id:" + familyMember.getId() + " nickname:" + familyMember.getNickName() + " " + familyMember.getWeight());
        mySharedPreferences = MySharedPreferences.getInstance(this);
        // Must run before the code below, which reads the view fields this call assigns.
        setUpViews();
        boolean isConnected = BCUtil.isDevicePluged(this);

        // Chooses the button row from the stored count; for example "4" shows layout_btntop4 and
        // hides the other three rows, while an unrecognised value leaves all rows as the layout
        // defines them.
        cjnum = MySharedPreferences.getInstance(this).getHeartCJnum();
        if (cjnum.equals("1")) {
            layout_btntop.setVisibility(View.VISIBLE);
            layout_btntop2.setVisibility(View.GONE);
            layout_btntop4.setVisibility(View.GONE);
            layout_btntop5.setVisibility(View.GONE);
        } else if (cjnum.equals("4")) {
            layout_btntop.setVisibility(View.GONE);
            layout_btntop2.setVisibility(View.GONE);
            layout_btntop4.setVisibility(View.VISIBLE);
            layout_btntop5.setVisibility(View.GONE);

        } else if (cjnum.equals("2")) {
            layout_btntop.setVisibility(View.GONE);
            layout_btntop2.setVisibility(View.VISIBLE);
            layout_btntop4.setVisibility(View.GONE);
            layout_btntop5.setVisibility(View.GONE);
        } else if (cjnum.equals("5")) {
            layout_btntop.setVisibility(View.GONE);
            layout_btntop2.setVisibility(View.GONE);
            layout_btntop4.setVisibility(View.GONE);
            layout_btntop5.setVisibility(View.VISIBLE);
        }

        // Bluetooth state changes arrive as the "Action_change_state" broadcast, which refreshes
        // the connection icons through changebluestatus.
        IntentFilter intentFilter = new IntentFilter("Action_change_state");

        registerReceiver(receiver, intentFilter);

        // The no-device banner appears only when neither a wired device is plugged in nor
        // Bluetooth is connected.
        if (!isConnected && !CCApplication.getInstance()
                .getConnectBlue())
            layout_no_device.setVisibility(View.VISIBLE);
        else
            layout_no_device.setVisibility(View.GONE);
        // Runs after the check above and sets the banner from the Bluetooth flag alone, so its
        // result is what the screen shows at start.
        changebluestatus();
        // Both guide overlays stay visible unless their flags were cleared by knowAction or
        // measurGuideKnown.
        boolean needguide = mySharedPreferences.getNeedHeartVolumeGuide();
        if (!needguide)
            layout_guide.setVisibility(View.GONE);

        if (!mySharedPreferences.getNeedHeartVolumeMeasureGuide())
            layout_measure_guide.setVisibility(View.GONE);
        // The second receiver watches wired plug changes and location results together.
        intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

        intentFilter.addAction(LocationService.ACTION_GotLocation);
        registerReceiver(broadcastReceiver, intentFilter);

        // Set before the automatic start below, since onRecordStart reads wavDuration when it
        // animates the arc bar.
        wavDuration = MySharedPreferences.getInstance(this)
                .getHeartCJtime() * 1000;

        CCApplication.getInstance()
                .setStatusbluenotify(1);
        // Starts the first point without a tap when Bluetooth is connected: "1" uses the single
        // point, "4" and "5" point 1, and "2" startClickAction_5, which outside mode "5" uses
        // layout_btn5, arcprogress_5 and point index 1.
        if (CCApplication.getInstance()
                .getConnectBlue()) {

            if (cjnum.equals("1"))
                startClickAction(null);
            else if (cjnum.equals("4"))
                startClickAction_1(null);
            else if (cjnum.equals("2"))
                startClickAction_5(null);
            else if (cjnum.equals("5"))
                startClickAction_1(null);
        }
        BCConfig.HeartSoundSampleSeconds = mySharedPreferences.getHeartCJtime();
    }

    /**
     * Refreshes the connection icons and banner whenever the Bluetooth state broadcast arrives;
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("Action_change_state")) {
                HeartVolumeMeasureActivity.this.changebluestatus();
            }
        }
    };

    /**
     * Reads the application's Bluetooth flag and shows the matching icon; the banner is shown
     * whenever that flag is false, regardless of a wired device.
     */
    public void changebluestatus() {
        if (CCApplication.getInstance()
                .getConnectBlue()) {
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
     * Handles the two actions registered in onCreate: a plug change recomputes the banner with the
     * same rule as onCreate, a location result updates measurePlace and measurePlaceEn.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("", " action:" + action);
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                boolean isConnected = BCUtil.isDevicePluged(HeartVolumeMeasureActivity.this);
                if (!isConnected && !CCApplication.getInstance()
                        .getConnectBlue())
                    layout_no_device.setVisibility(View.VISIBLE);
                else
                    layout_no_device.setVisibility(View.GONE);
            } else if (action.equals(LocationService.ACTION_GotLocation)) {
                String address = intent.getStringExtra(LocationService.Extra_Address);
                String address_en = intent.getStringExtra(LocationService.Extra_Address_En);
                measurePlace = address == null ? "" : address;
                measurePlaceEn = address_en == null ? "" : address_en;
            }
        }
    };

    /**
     * Shows the placeholder chart again; onRecordData hides it as soon as waveform samples arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        audio_chart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Undoes each registration made in onCreate and setUpViews, stops a running recording and
     * cancels the timer so no more ticks post to its handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(receiver);
        arcProgressBar.setAnimationListener(null);
        arcprogress_1.setAnimationListener(null);
        arcprogress_2.setAnimationListener(null);
        arcprogress_3.setAnimationListener(null);
        arcprogress_4.setAnimationListener(null);
        arcprogress_5.setAnimationListener(null);
        arcprogress_6.setAnimationListener(null);
        arcprogress_1_5.setAnimationListener(null);
        arcprogress_2_5.setAnimationListener(null);
        arcprogress_3_5.setAnimationListener(null);
        arcprogress_4_5.setAnimationListener(null);
        arcprogress_5_5.setAnimationListener(null);
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.setRecordListener(null);
            audioRecord.stopRecord();
            audioRecord.release();
        }
        stopplay();
        // timecounting is never null here because the field starts with a Timer and TimeCounting
        // only replaces it.
        timecounting.cancel();
    }

    /**
     * EventBus delivers this on the main thread, so the icons can be changed directly; type 1
     * shows the disconnected icon, type 0 the connected one, other types change nothing, and the
     * banner is left untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BleConnectEventMessage message) {
        Log.e(TAG, "onReceiveMsg: " + message.toString());
        if (message.getType() == 1) {
            blueconnect.setVisibility(View.GONE);
            bluedisconnect.setVisibility(View.VISIBLE);
        } else if (message.getType() == 0) {
            blueconnect.setVisibility(View.VISIBLE);
            bluedisconnect.setVisibility(View.GONE);
        }
    }

    /**
     * Stops a running recording before closing so the recorder is no longer writing when the
     * activity finishes.
     */
    @Override
    public void backAction(View v) {
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.stopRecord();
        }
        stopplay();
        finish();
    }

    /**
     * Binds every view field, picks localised guide images, sizes the background image and
     * registers this activity on all twelve arc bars; onCreate depends on it running before any
     * view is touched.
     */
    private void setUpViews() {
        bluedisconnect = findViewById(R.id.bluedisconnect);
        blueconnect = findViewById(R.id.blueconnect);
        layout_btntop2 = findViewById(R.id.layout_btntop2);
        layout_btntop4 = findViewById(R.id.layout_btntop4);
        guide_heartvolume_iv = (ImageView) findViewById(R.id.guide_heartvolume_iv);

        layout_btntop5 = findViewById(R.id.layout_btntop5);
        tvTimeCounting = findViewById(R.id.tv_timecounting);
        // Uses the base activity's isChinese() here but application.isChinese for the second guide
        // image below; both decide between the Chinese and English drawables.
        if (isChinese()) {
            guide_heartvolume_iv.setImageResource(R.drawable.image_guide_heartvolume);
        } else {
            guide_heartvolume_iv.setImageResource(R.drawable.image_guide_heartvolume_eng);
        }
        layout_guide_btn = findViewById(R.id.layout_guide_btn);
        ImageView image_guide_measure_heartvolume = (ImageView) findViewById(R.id.image_guide_measure_heartvolume);
        ImageButton bg_btn_known = (ImageButton) findViewById(R.id.bg_btn_known);
        if (!application.isChinese) {
            image_guide_measure_heartvolume.setImageResource(R.drawable.image_guide_measure_heartvolume_en);
            bg_btn_known.setImageResource(R.drawable.bg_btn_known_en);
        }

        audioSurfaceView = findViewById(R.id.audioSurfaceView);
        audio_chart = findViewById(R.id.audio_chart);
        layout_no_device = findViewById(R.id.layout_no_device);
        layout_guide = findViewById(R.id.layout_guide);
        layout_measure_guide = findViewById(R.id.layout_measure_guide);
        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the buttons underneath.
        layout_measure_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        arcProgressBar = findViewById(R.id.arcprogress);
        arcProgressBar.setAnimationListener(this);
        arcprogress_1 = findViewById(R.id.arcprogress_1);
        arcprogress_1.setAnimationListener(this);

        arcprogress_2 = findViewById(R.id.arcprogress_2);
        arcprogress_2.setAnimationListener(this);

        arcprogress_3 = findViewById(R.id.arcprogress_3);
        arcprogress_3.setAnimationListener(this);

        arcprogress_4 = findViewById(R.id.arcprogress_4);
        arcprogress_4.setAnimationListener(this);

        arcprogress_5 = findViewById(R.id.arcprogress_5);
        arcprogress_5.setAnimationListener(this);

        arcprogress_6 = findViewById(R.id.arcprogress_6);
        arcprogress_6.setAnimationListener(this);

        arcprogress_1_5 = findViewById(R.id.arcprogress_1_5);
        arcprogress_1_5.setAnimationListener(this);

        arcprogress_2_5 = findViewById(R.id.arcprogress_2_5);
        arcprogress_2_5.setAnimationListener(this);

        arcprogress_3_5 = findViewById(R.id.arcprogress_3_5);
        arcprogress_3_5.setAnimationListener(this);

        arcprogress_4_5 = findViewById(R.id.arcprogress_4_5);
        arcprogress_4_5.setAnimationListener(this);

        arcprogress_5_5 = findViewById(R.id.arcprogress_5_5);
        arcprogress_5_5.setAnimationListener(this);

        tv_rate = findViewById(R.id.tv_rate);

        //获取手机的屏幕
        int w_screen = getResources().getDisplayMetrics().widthPixels;
        double per = 0.7;

        ImageView image_bg = (ImageView) findViewById(R.id.image_bg);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) image_bg.getLayoutParams();
        // The background image takes 70% of the screen width; on a 1080 px wide screen that is
        // (int) (1080 * 0.7) = 756 px.
        layoutParams.width = (int) (w_screen * per);
        image_bg.setLayoutParams(layoutParams);
        layout_bg = findViewById(R.id.layout_bg);

        layout_btntop = findViewById(R.id.layout_btntop);
        layout_btndown = findViewById(R.id.layout_btndown);
        layout_btn0 = findViewById(R.id.layout_btn0);
        layout_btn1 = findViewById(R.id.layout_btn1);
        layout_btn2 = findViewById(R.id.layout_btn2);
        layout_btn3 = findViewById(R.id.layout_btn3);
        layout_btn4 = findViewById(R.id.layout_btn4);
        layout_btn5 = findViewById(R.id.layout_btn5);
        layout_btn6 = findViewById(R.id.layout_btn6);
        layout_btn1_5 = findViewById(R.id.layout_btn1_5);
        layout_btn2_5 = findViewById(R.id.layout_btn2_5);
        layout_btn3_5 = findViewById(R.id.layout_btn3_5);
        layout_btn4_5 = findViewById(R.id.layout_btn4_5);
        layout_btn5_5 = findViewById(R.id.layout_btn5_5);
        layout_bg.getViewTreeObserver();
    }

    /**
     * Returns the top of the window's visible display frame, which is the height taken above the
     * window's visible area.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Starts the elapsed-seconds label for the current recording; callers must cancel the previous
     * timer first, as onRecordStart does.
     */
    private void TimeCounting(int timeFlag) {
        Log.e(TAG, "startClickAction_1-start-TimeCounting=");
        tvTimeCounting = findViewById(R.id.tv_timecounting);
        // A Handler built with no Looper argument binds to the calling thread's Looper, so the
        // label update runs on the thread that called TimeCounting rather than on the timer
        // thread.
        Handler handlerCountDown = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Log.e(TAG, "startClickAction_1-start-TimeCounting1=");
                // The first tick carries 0 and is skipped, so the label first changes after one
                // second; ticks 1, 2, 3 then show 1, 2, 3 seconds of elapsed time.
                if (msg.what > 0) {
                    Log.e(TAG, "startClickAction_1-start-TimeCounting2=");// 第一次进来为0
                    tvTimeCounting.setText(getString(R.string.timing) + "：" + msg.what + getString(R.string.second));
                }
            }
        };
        // A fresh Timer is needed each time because java.util.Timer refuses to schedule after
        // cancel, which onRecordStart and onRecordComplete call on the old one.
        timecounting = new Timer();
        timecounting.schedule(new TimerTask() {
            int i = 0;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i++;//第一次为0因为我们从0开始计数
                handlerCountDown.sendMessage(msg);// 发送消息，handleMessage收到消息
            }
        }, 0, 1000);
    }

    /**
     * Starts LocationService; its answer reaches this screen only through the ACTION_GotLocation
     * broadcast.
     */
    private void startLocate() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    /**
     * Single-point start; ignored while a recording runs, so repeated taps cannot start a second
     * recorder.
     */
    public void startClickAction(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            setBtnDone(layout_btn0);
            flagclick = 0;
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            arcProgressBar.setProgress(0, 0, false);

            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            // Removes the previous single-point recording before a new name is made, so
            // re-recording replaces the old file rather than leaving it behind.
            BCUtil.deleteFile(filePath);
            // Single-point names carry no point index; they are built from the phone number,
            // member id and the new measureDate.
            fileName = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), measureDate);
            filePath = BCUtil.getHeartVolumnWAVPath() + "/" + fileName;
            // Clears the placeholder chart before recording begins so old data is not shown for
            // the new point.
            audio_chart.reset();
            audioRecord.startRecord(filePath);

            // Rate starts at 0 and the label at "--" until onUpdateHeartRate reports a positive
            // beat.
            rate = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Marks a point's button as in progress with the done background; a null button is ignored.
     */
    private void setBtnDone(RelativeLayout btn) {
        if (btn != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.bg_measure_btn_done);
            btn.setBackground(drawable);
        }
    }

    // Resets the background of the button of the current measuring point
    private void resetBtnState() {
        Drawable drawable = getResources().getDrawable(R.drawable.bg_measure_btn);
        Log.d(TAG, "test000HeartVolumeRecorderstartClickAction_1_resetBtnState");
        // Mode "5" has its own button set for points 1 to 5; in other modes points 0 to 6 map to
        // the standard buttons, and flagclick -1 matches nothing.
        if (cjnum.equals("5")) {
            if (flagclick == 1) {
                layout_btn1_5.setBackground(drawable);
            } else if (flagclick == 2) {
                layout_btn2_5.setBackground(drawable);
            } else if (flagclick == 3) {
                layout_btn3_5.setBackground(drawable);
            } else if (flagclick == 4) {
                layout_btn4_5.setBackground(drawable);
            } else if (flagclick == 5) {
                layout_btn5_5.setBackground(drawable);
            }
        } else {
            if (flagclick == 1) {
                layout_btn1.setBackground(drawable);
            } else if (flagclick == 2) {
                layout_btn2.setBackground(drawable);
            } else if (flagclick == 3) {
                layout_btn3.setBackground(drawable);
            } else if (flagclick == 4) {
                layout_btn4.setBackground(drawable);
            } else if (flagclick == 0) {
                layout_btn0.setBackground(drawable);
            } else if (flagclick == 5) {
                layout_btn5.setBackground(drawable);
            } else if (flagclick == 6) {
                layout_btn6.setBackground(drawable);
            }
        }
    }

    /**
     * Resets the previous point's button first, because flagclick still holds the old point when
     * resetBtnState runs; for example re-tapping point 1 after point 3 restores point 3's
     * background.
     */
    public void startClickAction_1(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            Log.d(TAG, "test000HeartVolumeRecorderstartClickAction_1");
            flagclick = 1;
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            // Mode "5" paints and clears its own _5 button and arc; every other mode uses the
            // standard point 1 pair.
            if (cjnum.equals("5")) {
                setBtnDone(layout_btn1_5);
                arcprogress_1_5.setProgress(0, 0, false);//清空进度条
            } else {
                setBtnDone(layout_btn1);
                arcprogress_1.setProgress(0, 0, false);//清空进度条
            }
            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            // Deletes the earlier point 1 file so a repeat replaces it, then names the new file
            // with point index 1.
            BCUtil.deleteFile(filePath_1);
            fileName_1 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 1, measureDate);
            filePath_1 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_1;
            audioRecord.startRecord(filePath_1);

            rate1 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Point 2 start, following the same order as point 1: reset the previous button, mark this
     * one, clear its arc and chart, replace the file and reset rate2.
     */
    public void startClickAction_2(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            flagclick = 2;
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            if (cjnum.equals("5")) {
                setBtnDone(layout_btn2_5);
                arcprogress_2_5.setProgress(0, 0, false);//清空进度条
            } else {
                setBtnDone(layout_btn2);
                arcprogress_2.setProgress(0, 0, false);//清空进度条
            }
            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_2);
            fileName_2 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 2, measureDate);
            filePath_2 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_2;
            audioRecord.startRecord(filePath_2);

            rate2 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Point 3 start with the same steps; onRecordComplete calls it after point 2 finishes in modes
     * "4" and "5".
     */
    public void startClickAction_3(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            flagclick = 3;
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            if (cjnum.equals("5")) {
                setBtnDone(layout_btn3_5);
                arcprogress_3_5.setProgress(0, 0, false);//清空进度条
            } else {
                setBtnDone(layout_btn3);
                arcprogress_3.setProgress(0, 0, false);//清空进度条
            }
            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_3);
            fileName_3 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 3, measureDate);
            filePath_3 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_3;
            audioRecord.startRecord(filePath_3);

            rate3 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Point 4 start with the same steps; in mode "4" its completion is the one that normally finds
     * all four files present.
     */
    public void startClickAction_4(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            resetBtnState();
            flagclick = 4;
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            if (cjnum.equals("5")) {
                setBtnDone(layout_btn4_5);
                arcprogress_4_5.setProgress(0, 0, false);//清空进度条
            } else {
                setBtnDone(layout_btn4);
                arcprogress_4.setProgress(0, 0, false);//清空进度条
            }
            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_4);
            fileName_4 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 4, measureDate);
            filePath_4 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_4;
            audioRecord.startRecord(filePath_4);

            rate4 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Here flagclick is set before resetBtnState, so the reset targets this point's own button,
     * which setBtnDone then repaints.
     */
    public void startClickAction_5(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            flagclick = 5;
            resetBtnState();
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            if (cjnum.equals("5")) {
                setBtnDone(layout_btn5_5);
                arcprogress_5_5.setProgress(0, 0, false);//清空进度条
            } else {
                setBtnDone(layout_btn5);
                arcprogress_5.setProgress(0, 0, false);//清空进度条
            }
            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_5);
            fileName_5 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), cjnum.equals("5") ? 5 : 1, measureDate);
            filePath_5 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_5;
            audioRecord.startRecord(filePath_5);

            rate5 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Second point of the two-point mode; it has no mode "5" variant, always uses layout_btn6 and
     * arcprogress_6, and names its file with point index 2.
     */
    public void startClickAction_6(View v) {
        if (audioRecord == null || !audioRecord.isRecording()) {
            flagclick = 6;
            resetBtnState();
            setBtnDone(layout_btn6);
            audioRecord = new HeartVolumeRecorder();
            audioRecord.setRecordListener(this);
            arcprogress_6.setProgress(0, 0, false);//清空进度条

            audio_chart.reset();
            measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
            BCUtil.deleteFile(filePath_6);
            fileName_6 = BCUtil.getHeartVolumnFileName(mySharedPreferences.getUserPhoneNum(),
                    familyMember.getMemberId(), 2, measureDate);
            filePath_6 = BCUtil.getHeartVolumnWAVPath() + "/" + fileName_6;
            audioRecord.startRecord(filePath_6);

            rate6 = 0;
            tv_rate.setText("--");
            Toast.makeText(getApplicationContext(), R.string.start_recording_text,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * super.onBackPressed starts finishing first; the recording is then stopped and the recorder
     * released if still running.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.stopRecord();
        }
        stopplay();
    }

    /**
     * Acts only while recording: the listener is cleared before stopRecord and release, so this
     * recorder's later events are not passed to this activity.
     */
    private void stopplay() {
        if (audioRecord != null && audioRecord.isRecording()) {
            audioRecord.setRecordListener(null);
            audioRecord.stopRecord();
            audioRecord.release();
        }
    }

    /**
     * Hides the intro guide for now and stores the choice only when the dismiss checkbox is
     * ticked, so an unticked box shows the guide again next time.
     */
    public void knowAction(View v) {
        layout_guide.setVisibility(View.GONE);
        CheckBox checkbox_dismiss = (CheckBox) findViewById(R.id.checkbox_dismiss);
        if (checkbox_dismiss.isChecked()) {
            mySharedPreferences.saveNeedHeartVolumeGuide(false);
        }
    }

    /**
     * Unlike knowAction, always stores that the measurement guide was seen.
     */
    public void measurGuideKnown(View v) {
        layout_measure_guide.setVisibility(View.GONE);
        mySharedPreferences.saveNeedHeartVolumeMeasureGuide(false);
    }

    /**
     * Manual analyze button: requires every file of the current mode and no running recording;
     * otherwise it toasts a request to capture data. The && chain checks isRecording last, only
     * after all files exist.
     */
    public void analyzeAction(View v) {
        if (cjnum.equals("4")) {
            if ((BCUtil.fileExists(filePath_1)) && (BCUtil.fileExists(filePath_2)) && BCUtil.fileExists(filePath_3) && BCUtil.fileExists(filePath_4) && !audioRecord.isRecording()) {
                uptoServer();
            } else {
                ToastUtils.showToast(this, getString(R.string.please_capture_data), 2000);
            }
        } else if (cjnum.equals("2")) {
            // Mode "2" needs the _5 and _6 files, the two paths that startClickAction_5 and
            // startClickAction_6 write there.
            if ((BCUtil.fileExists(filePath_5)) && (BCUtil.fileExists(filePath_6)) && !audioRecord.isRecording()) {
                uptoServer();
            } else {
                ToastUtils.showToast(this, getString(R.string.please_capture_data), 2000);
            }
        } else if (cjnum.equals("5")) {
            if ((BCUtil.fileExists(filePath_1)) && (BCUtil.fileExists(filePath_2)) && BCUtil.fileExists(filePath_3) && BCUtil.fileExists(filePath_4) && BCUtil.fileExists(filePath_5) && !audioRecord.isRecording()) {
                uptoServer();
            } else {
                ToastUtils.showToast(this, getString(R.string.please_capture_data), 2000);
            }
        } else {
            if ((BCUtil.fileExists(filePath)) && !audioRecord.isRecording()) {
                uptoServer();
            } else {
                ToastUtils.showToast(this, getString(R.string.please_capture_data), 2000);
            }
        }
    }

    /**
     * Starts as an unscheduled Timer so cancel calls before the first TimeCounting have something
     * to act on.
     */
    Timer timecounting = new Timer();

    /**
     * Called by the recorder when a point finishes; stops the timer, records the finished file and
     * either chains to the next point or, once every file of the mode exists, offers analysis.
     */
    @Override
    public void onRecordComplete(String filePathname) {
        Toast.makeText(this.getApplicationContext(), R.string.end_collect_point, Toast.LENGTH_SHORT)
                .show();
        tvTimeCounting.setText(R.string.start_timming);
        timecounting.cancel();
        Toast.makeText(getApplicationContext(), R.string.end_recording, Toast.LENGTH_SHORT)
                .show();
        // After the analysis dialog has been offered once, completions only show their toasts and
        // stop here.
        if (hasShowAnalyzeDialog) {
            return;
        }
        Log.e(TAG, "  onRecordComplete");
        // Keeps the part after the last '/', so a path ending in "/dir/F" gives the name "F"; this
        // overwrites fileName and filePath in every mode.
        fileName = filePathname.substring(filePathname.lastIndexOf('/') + 1);
        filePath = filePathname;

        measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());

        // Releases the recorder if it still reports recording after completion.
        stopplay();
        if (cjnum.equals("4")) {
            // Mode "4": all four files present means the last point finished, so its button is
            // restored and analysis offered; the button reset is posted to the UI thread, while
            // showsubmitDialog posts its own dialog.
            if ((BCUtil.fileExists(filePath_1)) && (BCUtil.fileExists(filePath_2)) && BCUtil.fileExists(filePath_3) && BCUtil.fileExists(filePath_4)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetBtnState();
                    }
                });
                showsubmitDialog();

            } else {

                // Otherwise the next point starts: 1 leads to 2, 2 to 3, 3 to 4; a point 4
                // completion with an earlier file missing matches no case and starts nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flagclick == 1) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn1.setBackground(drawable);
                            startClickAction_2(null);
                        } else if (flagclick == 2) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn2.setBackground(drawable);
                            startClickAction_3(null);
                        } else if (flagclick == 3) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn3.setBackground(drawable);
                            startClickAction_4(null);
                        }
                    }
                });
            }
        } else if (cjnum.equals("2")) {
            // Mode "2": with both files present analysis is offered; otherwise finishing the first
            // point (flagclick 5) starts the second through startClickAction_6.
            if ((BCUtil.fileExists(filePath_5)) && (BCUtil.fileExists(filePath_6))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetBtnState();
                    }
                });
                showsubmitDialog();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flagclick == 5) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn5.setBackground(drawable);
                            startClickAction_6(null);
                        }
                    }
                });
            }
        } else if (cjnum.equals("5")) {
            //判断条数
            if ((BCUtil.fileExists(filePath_1)) && (BCUtil.fileExists(filePath_2)) && BCUtil.fileExists(filePath_3) && BCUtil.fileExists(filePath_4) && BCUtil.fileExists(filePath_5)) {
                // Mode "5": all five files present ends the sequence and offers analysis.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetBtnState();
                    }
                });
                showsubmitDialog();

            } else {

                // Otherwise points chain 1 to 2 to 3 to 4 to 5 using the _5 buttons;
                // startClickAction_5 is reached from point 4 and names its file as point 5 in this
                // mode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (flagclick == 1) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn1_5.setBackground(drawable);
                            startClickAction_2(null);
                        } else if (flagclick == 2) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn2_5.setBackground(drawable);
                            startClickAction_3(null);
                        } else if (flagclick == 3) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn3_5.setBackground(drawable);
                            startClickAction_4(null);
                        } else if (flagclick == 4) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.bg_measure_btn);
                            layout_btn4_5.setBackground(drawable);
                            startClickAction_5(null);
                        }
                    }
                });
            }
        } else {
            // Single-point mode, and any unrecognised count, offers analysis right after the one
            // recording.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetBtnState();
                }
            });
            showsubmitDialog();
        }
    }

    /**
     * Sets hasShowAnalyzeDialog first so later completions stop early. With login status
     * "Nonetlogin" the data is stored locally and the screen closes; otherwise a non-cancelable
     * dialog asks whether to analyze, "No" just dismisses it and leaves analyzeAction available,
     * "Yes" calls uptoServer.
     */
    public void showsubmitDialog() {
        hasShowAnalyzeDialog = true;
        if (mySharedPreferences.getLoginstatus()
                .equals("Nonetlogin")) {
            saveLocaldata();
            // saveLocaldata has already called onBackPressed, so this toast uses the application
            // context while the activity is finishing.
            Toast.makeText(getApplicationContext(), R.string.save_local_success, Toast.LENGTH_SHORT)
                    .show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MyDialog dialog = new MyDialog(HeartVolumeMeasureActivity.this);
                    dialog.setCancelable(false);
                    dialog.setContent(getString(R.string.capture_complete_analyze));
                    dialog.setLeftButtonText(getString(R.string.no));
                    dialog.setRightButtonText(getString(R.string.yes));
                    dialog.getLeftButton()
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.getRighrButton()
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Log.e(TAG, "program-TEST1: ");
                                    uptoServer();
                                }
                            });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Ignores zero and negative values, stores the rate in the slot of the current point and shows
     * it; for example bpm 72 with flagclick 3 sets rate3 to 72 and the label to "72".
     */
    @Override
    public void onUpdateHeartRate(int bpm) {
        if (bpm > 0) {
            if (flagclick == 0) {
                rate = bpm;//单点
            } else if (flagclick == 1) {
                rate1 = bpm;//点1
            } else if (flagclick == 2) {
                rate2 = bpm;//点2
            } else if (flagclick == 3) {
                rate3 = bpm;//点3
            } else if (flagclick == 4) {
                rate4 = bpm;//点4
            } else if (flagclick == 5) {
                rate5 = bpm;//点5
            } else if (flagclick == 6) {
                rate6 = bpm;//点6
            }
            tv_rate.setText("" + bpm);
        }
    }

    /**
     * Arc bar animation end only logs; chaining to the next point is driven by onRecordComplete.
     */
    @Override
    public void onAnimationEnd(ArcProgressBar progressBar) {
        Log.e(TAG, " onAnimationEnd ");
    }

    /**
     * Saves every file name and path slot whatever the mode; slots the mode does not record keep
     * whatever those fields hold, null if never set.
     */
    private void saveLocaldata() {
        UserLocalupload data = new UserLocalupload();
        data.setUserphone(mySharedPreferences.getUserPhoneNum());
        data.setUserpassword(mySharedPreferences.getUserPwdMD5());
        data.setMemberId("" + familyMember.getMemberId());
        data.setFamilyCode(familyMember.getFamilyCode());
        data.setMeasureDate(measureDate);

        data.setMeasurePlace(measurePlace);
        data.setMeasurePlaceEn(measurePlaceEn);

        // The local type is the localised "heart_volume" string, so its text follows the device
        // language at save time.
        data.setLocaltype(
                getResources().getString(R.string.heart_volume));
        data.setMeasureName(familyMember.getNickName());
        data.setCjnum(cjnum);
        data.setFileName(fileName);
        data.setFileName_1(fileName_1);
        data.setFileName_2(fileName_2);
        data.setFileName_3(fileName_3);
        data.setFileName_4(fileName_4);
        data.setFileName_5(fileName_5);
        data.setFileName_6(fileName_6);

        data.setFilePath(filePath);
        data.setFilePath_1(filePath_1);

        data.setFilePath_2(filePath_2);
        data.setFilePath_3(filePath_3);
        data.setFilePath_4(filePath_4);
        data.setFilePath_5(filePath_5);
        data.setFilePath_6(filePath_6);
        // Member id -1 marks a member not yet stored on the server, so the temporary member's
        // profile is saved with the record for later upload.
        if (familyMember.getMemberId() == -1) {
            data.setTempMemberId("" + familyMember.getTempMemberId());
            data.setCode("" + familyMember.getCode());
            data.setNickName("" + familyMember.getNickName());
            data.setBirthday("" + familyMember.getBirthday());
            data.setWeight(familyMember.getWeight());
            data.setHeight(familyMember.getHeight());
            data.setGender("" + familyMember.getGender());
            data.setHeadImageURLFile(familyMember.getHeadImageURLFile());
        }
        data.save();
        // Closing through onBackPressed also stops and releases a recorder that is still running.
        onBackPressed();
    }

    // Uploads the recordings for analysis, or saves them locally when logged in offline
    private void uptoServer() {
        // Same offline rule as showsubmitDialog, since analyzeAction can reach this method
        // directly without the dialog.
        if (mySharedPreferences.getLoginstatus()
                .equals("Nonetlogin")) {
            saveLocaldata();
            Toast.makeText(getApplicationContext(), R.string.save_local_success, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Log.e(TAG, "program-TEST2-uptoServer1: " + BCConfig.ServerIP);
            // The progress dialog stays up until onResponse or onFailure dismisses it.
            final MeasureProgressDialog progressDialog = new MeasureProgressDialog(this);
            progressDialog.show();
            // The path "hs/eval" is appended to BCConfig.ServerIP with no separator added.
            SelletixHttpClient httpClient =
                    new SelletixHttpClient(BCConfig.ServerIP + "hs/eval");
            Log.e(TAG, "program0: ");

            SelletixHttpProgram program = new SelletixHttpProgram();
            program.add("token", mySharedPreferences.getUserToken());
            program.add("account", mySharedPreferences.getUserPhoneNum());
            program.add("password", mySharedPreferences.getUserPwdMD5());
            program.add("memberId", "" + familyMember.getMemberId());
            program.add("familyCode", familyMember.getFamilyCode());
            program.add("measureDate", measureDate);

            program.add("measurePlace", measurePlace);
            program.add("measurePlaceEn", measurePlaceEn);
            // Per-file fields are keyed by the file name plus "Point" or "Rate"; a file named F
            // recorded as point 1 at 72 bpm sends FPoint=p1 and FRate=72.
            if (cjnum.equals("4")) {
                program.add("count", "4");
                program.add(fileName_1 + "Point", "p1");
                program.add(fileName_2 + "Point", "p2");
                program.add(fileName_3 + "Point", "p3");
                program.add(fileName_4 + "Point", "p4");
                program.add(fileName_1 + "Rate", "" + rate1);
                program.add(fileName_2 + "Rate", "" + rate2);
                program.add(fileName_3 + "Rate", "" + rate3);
                program.add(fileName_4 + "Rate", "" + rate4);
            } else if (cjnum.equals("2")) {
                program.add("count", "2");
                program.add(fileName_5 + "Point", "p1");
                program.add(fileName_6 + "Point", "p2");
                program.add(fileName_5 + "Rate", "" + rate5);
                program.add(fileName_6 + "Rate", "" + rate6);
            } else if (cjnum.equals("5")) {
                program.add("count", "5");
                program.add(fileName_1 + "Point", "p1");
                program.add(fileName_2 + "Point", "p2");
                program.add(fileName_3 + "Point", "p3");
                program.add(fileName_4 + "Point", "p4");
                program.add(fileName_5 + "Point", "p5");
                program.add(fileName_1 + "Rate", "" + rate1);
                program.add(fileName_2 + "Rate", "" + rate2);
                program.add(fileName_3 + "Rate", "" + rate3);
                program.add(fileName_4 + "Rate", "" + rate4);
                program.add(fileName_5 + "Rate", "" + rate5);
                Log.e(TAG, "program-TEST2-uptoServer2: " + rate1);
                Log.e(TAG, "program-TEST2-uptoServer3: " + rate2);
            } else {
                // The single-point mode labels its file "1" rather than "p1".
                program.add("count", "1");
                program.add(fileName + "Point", "1");
                program.add(fileName + "Rate", "" + rate);
            }
            // File parts use the same names as the Point and Rate keys, which is what links each
            // file to its point label and rate.
            SelletixHttpFileProgram fileProgram = new SelletixHttpFileProgram();

            if (cjnum.equals("4")) {
                fileProgram.add(fileName_1, BCUtil.getFile(filePath_1));
                fileProgram.add(fileName_2, BCUtil.getFile(filePath_2));
                fileProgram.add(fileName_3, BCUtil.getFile(filePath_3));
                fileProgram.add(fileName_4, BCUtil.getFile(filePath_4));
                Log.e(TAG, "program3: " + fileName_1);
                Log.e(TAG, "program4: " + fileName_1);

            } else if (cjnum.equals("2")) {
                fileProgram.add(fileName_5, BCUtil.getFile(filePath_5));
                fileProgram.add(fileName_6, BCUtil.getFile(filePath_6));
            } else if (cjnum.equals("5")) {
                fileProgram.add(fileName_1, BCUtil.getFile(filePath_1));
                fileProgram.add(fileName_2, BCUtil.getFile(filePath_2));
                fileProgram.add(fileName_3, BCUtil.getFile(filePath_3));
                fileProgram.add(fileName_4, BCUtil.getFile(filePath_4));
                fileProgram.add(fileName_5, BCUtil.getFile(filePath_5));
            } else {
                fileProgram.add(fileName, BCUtil.getFile(filePath));
            }

            BCUtil.addDefaultProgram(this, program);
            Log.e(TAG, "program-TEST2-uptoServer4");
            httpClient.postFile(program, fileProgram, new SelletixHttpUploadCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "program-TEST2-uptoServer1:-response:" + response);
                    progressDialog.dismiss();
                    try {
                        // A reply whose code is not 1 shows the analyze_failed toast; a
                        // JSONException, including one from a missing key, ends this handler with
                        // the dialog already dismissed and no toast or navigation.
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            HeartVolumnResult heartVolumnResult = new HeartVolumnResult();
                            heartVolumnResult.setMeasureDate(measureDate);
                            heartVolumnResult.setMeasurePlace(measurePlace);
                            heartVolumnResult.setMeasurePlaceEn(measurePlaceEn);
                            // Each array entry carries measurePoint, result, status, score,
                            // position and sid; entries are matched by measurePoint, not by array
                            // order.
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (cjnum.equals("4")) {
                                // setPosition is shared by all points, so each matching entry
                                // overwrites it and the last one in the array stands until the
                                // overall pass below.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object =
                                            array.getJSONObject(i);
                                    String measurePoint = object.getString("measurePoint");
                                    if (measurePoint.equals("p1")) {
                                        heartVolumnResult.setResult_1(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_1(object.getInt("status"));
                                        heartVolumnResult.setScore_1(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_1(object.getString("sid"));
                                    } else if (measurePoint.equals("p2")) {
                                        heartVolumnResult.setResult_2(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_2(object.getInt("status"));
                                        heartVolumnResult.setScore_2(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_2(object.getString("sid"));
                                    } else if (measurePoint.equals("p3")) {
                                        heartVolumnResult.setResult_3(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_3(object.getInt("status"));
                                        heartVolumnResult.setScore_3(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_3(object.getString("sid"));
                                    } else if (measurePoint.equals("p4")) {
                                        heartVolumnResult.setResult_4(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_4(object.getInt("status"));
                                        heartVolumnResult.setScore_4(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_4(object.getString("sid"));
                                    }
                                }
                                heartVolumnResult.setWavPath_1(filePath_1);//波形对象
                                heartVolumnResult.setWavPath_2(filePath_2);
                                heartVolumnResult.setWavPath_3(filePath_3);
                                heartVolumnResult.setWavPath_4(filePath_4);
                                heartVolumnResult.setCount(4);
                                // The overall result comes from the array entry whose sid equals
                                // the value from getMaxSid, with its score replaced by
                                // getMaxScore; when getMaxSid returns null the overall fields stay
                                // unset.
                                String minSid = heartVolumnResult.getMaxSid();
                                if (minSid != null) {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object =
                                                array.getJSONObject(j);
                                        String mSid = object.getString("sid");
                                        if (minSid.equals(mSid)) {
                                            heartVolumnResult.setResult(
                                                    object.getString("result"));
                                            heartVolumnResult.setStatus(object.getInt("status"));
                                            heartVolumnResult.setScore(
                                                    heartVolumnResult.getMaxScore());
                                            heartVolumnResult.setPosition(
                                                    object.getInt("position"));
                                            heartVolumnResult.setSid(object.getString("sid"));
                                        }
                                    }
                                }
                            } else if (cjnum.equals("5")) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object =
                                            array.getJSONObject(i);
                                    String measurePoint = object.getString("measurePoint");
                                    if (measurePoint.equals("p1")) {
                                        heartVolumnResult.setResult_1(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_1(object.getInt("status"));
                                        heartVolumnResult.setScore_1(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_1(object.getString("sid"));
                                    } else if (measurePoint.equals("p2")) {
                                        heartVolumnResult.setResult_2(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_2(object.getInt("status"));
                                        heartVolumnResult.setScore_2(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_2(object.getString("sid"));
                                    } else if (measurePoint.equals("p3")) {
                                        heartVolumnResult.setResult_3(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_3(object.getInt("status"));
                                        heartVolumnResult.setScore_3(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_3(object.getString("sid"));
                                    } else if (measurePoint.equals("p4")) {
                                        heartVolumnResult.setResult_4(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_4(object.getInt("status"));
                                        heartVolumnResult.setScore_4(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_4(object.getString("sid"));
                                    } else if (measurePoint.equals("p5")) {
                                        heartVolumnResult.setResult_5(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_5(object.getInt("status"));
                                        heartVolumnResult.setScore_5(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_5(object.getString("sid"));
                                    }
                                }
                                heartVolumnResult.setWavPath_1(filePath_1);//波形对象
                                heartVolumnResult.setWavPath_2(filePath_2);
                                heartVolumnResult.setWavPath_3(filePath_3);
                                heartVolumnResult.setWavPath_4(filePath_4);
                                heartVolumnResult.setWavPath_5(filePath_5);
                                heartVolumnResult.setCount(5);
                                // Same overall selection as the four-point branch, now over five
                                // points.
                                String minSid = heartVolumnResult.getMaxSid();
                                if (minSid != null) {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object =
                                                array.getJSONObject(j);
                                        String mSid = object.getString("sid");
                                        if (minSid.equals(mSid)) {
                                            heartVolumnResult.setResult(
                                                    object.getString("result"));
                                            heartVolumnResult.setStatus(object.getInt("status"));
                                            heartVolumnResult.setScore(
                                                    heartVolumnResult.getMaxScore());
                                            heartVolumnResult.setPosition(
                                                    object.getInt("position"));
                                            heartVolumnResult.setSid(object.getString("sid"));
                                        }
                                    }
                                }
                            } else if (cjnum.equals("2")) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object =
                                            array.getJSONObject(i);
                                    String measurePoint = object.getString("measurePoint");
                                    if (measurePoint.equals("p1")) {
                                        heartVolumnResult.setResult_1(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_1(object.getInt("status"));
                                        heartVolumnResult.setScore_1(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_1(object.getString("sid"));
                                    } else if (measurePoint.equals("p2")) {
                                        heartVolumnResult.setResult_2(
                                                object.getString("result"));
                                        heartVolumnResult.setStatus_2(object.getInt("status"));
                                        heartVolumnResult.setScore_2(object.getInt("score"));
                                        heartVolumnResult.setPosition(object.getInt("position"));
                                        heartVolumnResult.setSid_2(object.getString("sid"));
                                    }
                                }
                                // Mode "2" stores its _5 and _6 recordings as wave paths 1 and 2.
                                heartVolumnResult.setWavPath_1(filePath_5);//波形对象
                                heartVolumnResult.setWavPath_2(filePath_6);
                                heartVolumnResult.setCount(2);
                                String minSid = heartVolumnResult.getMaxSid();
                                if (minSid != null) {
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object =
                                                array.getJSONObject(j);
                                        String mSid = object.getString("sid");
                                        if (minSid.equals(mSid)) {
                                            heartVolumnResult.setResult(
                                                    object.getString("result"));
                                            heartVolumnResult.setStatus(object.getInt("status"));
                                            heartVolumnResult.setScore(
                                                    heartVolumnResult.getMaxScore());
                                            heartVolumnResult.setPosition(
                                                    object.getInt("position"));
                                            heartVolumnResult.setSid(object.getString("sid"));
                                        }
                                    }
                                }
                            } else {
                                // The single-point mode reads only the first array entry and keeps
                                // that entry's own score.
                                JSONObject object = array.getJSONObject(0);
                                heartVolumnResult.setResult(object.getString("result"));
                                heartVolumnResult.setStatus(object.getInt("status"));
                                heartVolumnResult.setScore(object.getInt("score"));
                                heartVolumnResult.setPosition(object.getInt("position"));
                                heartVolumnResult.setSid(object.getString("sid"));
                                heartVolumnResult.setWavPath(filePath);//波形对象
                                heartVolumnResult.setCount(1);
                            }
                            // Runs after every branch and replaces any status copied from the
                            // server entries with 2.
                            heartVolumnResult.setStatus(2);
                            heartVolumnResult.setMemberId(familyMember.getMemberId());
                            // Saving assigns the id handed to HeartVolumeResultActivity with flag
                            // 1; finishing means back from the result screen does not return here.
                            heartVolumnResult.save();
                            Intent intent =
                                    new Intent(HeartVolumeMeasureActivity.this,
                                            HeartVolumeResultActivity.class);
                            intent.putExtra("id", heartVolumnResult.getId());
                            intent.putExtra("flag", 1);
                            HeartVolumeMeasureActivity.this.startActivity(intent);
                            HeartVolumeMeasureActivity.this.finish();
                        } else {
                            ToastUtils.showToast(HeartVolumeMeasureActivity.this,
                                    getString(R.string.analyze_failed), 2000);
                        }
                    } catch (JSONException e) {
                    }
                }

                // Network failure leaves the recordings and the screen in place, so analyzeAction
                // can send them again.
                @Override
                public void onFailure(String msg, IOException e) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(HeartVolumeMeasureActivity.this,
                            getString(R.string.analyze_failed), 2000);
                }

                // Upload progress is shown as it arrives; a value of exactly 1.0f starts the
                // dialog's animation while the reply is awaited.
                @Override
                public void onProgress(float progress) {
                    progressDialog.setProgress(progress);
                    if (progress == 1.0f) {
                        progressDialog.startAnimation();
                    }
                }
            });
        }
    }

    /**
     * Builds a new list for each batch so the posted Runnable draws a snapshot that this callback
     * does not change later.
     */
    @Override
    public void onRecordData(ArrayList<Short> info) {
        Log.e(TAG, "response-onRecordData-info" + info.size() + " " + String.valueOf(info.get(0)));
        ArrayList<Short> data = info;
        final ArrayList<Short> datas = new ArrayList<>();

        // Thins the samples to roughly one per pixel of the surface view. For example, 4410
        // samples on a 441 px wide view give skipCnt 10, so every 10th sample is kept and doubled.
        // When there are fewer samples than pixels, skipCnt is 0 and every sample is kept, doubled.
        int skipCnt = (int) Math.floor(data.size() / audioSurfaceView.getViewWidth());
        Log.e(TAG, "response-onRecordData-skipCnt=:" + skipCnt);
        for (int j = 0; j < data.size(); j++) {
            if (skipCnt == 0) {
                datas.add((short) (data.get(j) * 2));
            } else if (j % skipCnt == 0) {
                datas.add((short) (data.get(j) * 2));
            }
        }

        // View changes are posted to the UI thread; the placeholder chart is hidden and the
        // surface view gets the thinned, doubled samples.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audio_chart.setVisibility(View.GONE);
                audioSurfaceView.setAudioData(datas);
            }
        });
    }

    /**
     * Left empty; recording progress is shown by the arc bar animation and the seconds timer
     * started in onRecordStart.
     */
    @Override
    public void onRecordProgress(float progress) {
    }

    /**
     * Animates the arc bar of the current point from 1 over wavDuration milliseconds, using the _5
     * bars in mode "5", then restarts the seconds timer.
     */
    @Override
    public void onRecordStart() {
        Toast.makeText(getApplicationContext(), R.string.start_recording, Toast.LENGTH_SHORT)
                .show();
        if (cjnum.equals("5")) {
            if (flagclick == 1) {
                arcprogress_1_5.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 2) {
                arcprogress_2_5.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 3) {
                arcprogress_3_5.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 4) {
                arcprogress_4_5.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 5) {
                arcprogress_5_5.setProgressNew(1, wavDuration, false);//设置进度条
            }
        } else {
            if (flagclick == 1) {
                arcprogress_1.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 2) {
                arcprogress_2.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 3) {
                arcprogress_3.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 4) {
                arcprogress_4.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 0) {
                arcProgressBar.setProgressNew(1, wavDuration, false);//设置进度条

            } else if (flagclick == 5) {
                arcprogress_5.setProgressNew(1, wavDuration, false);//设置进度条
            } else if (flagclick == 6) {
                arcprogress_6.setProgressNew(1, wavDuration, false);//设置进度条
            }
        }
        // The old timer must be cancelled before TimeCounting replaces the field, or its ticks
        // would keep updating the same label.
        timecounting.cancel();//重置时间
        TimeCounting(flagclick);
    }
}

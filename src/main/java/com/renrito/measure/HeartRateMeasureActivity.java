/*
 * Measures heart rate from the back camera, with the flash held on as a torch, by turning each
 * preview frame into one brightness value. A measurement starts and stops from the record button.
 * The preview callback copies each frame into a shared buffer under a mutex and posts a read pass.
 * Each read pass turns the frame into a sample, high-pass filters it, plots it and can cut the run
 * short when the signal swings too far. A one-second countdown ends the run, passes the samples to
 * the native Alg object for a rate, and can upload the filtered samples with the rate, time and
 * place.
 */
package com.renrito.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.R;
import com.renrito.cc.service.LocationService;
import com.renrito.model.FamilyMember;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.MyDialog;
import com.renrito.views.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.HeartRate.Alg;
import org.HeartRate.Mutex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRateMeasureActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    String TAG = "HeartRateMeasureActivity";

    /**
     * The plot surface is fixed at WIDTH by HEIGHT pixels, so the sample index is the x coordinate
     * and only the first 380 samples are drawn.
     */
    final int HEIGHT = 120, WIDTH = 380, X_OFFSET = 5;
    /**
     * Requested preview rate in frames per second; the camera takes it scaled by 1000, so 30
     * becomes a 30000 to 30000 range.
     */
    int fs = 30;
    final double initVal = 3000.0;
    /**
     * Running baseline for the high-pass filter; it is reset to initVal on each start and replaced
     * by the first sample of a run.
     */
    double preVal = initVal;
    int centerY = 60, HR;

    String measurePlace = "", measurePlaceEn = "";
    String measureDate;

    boolean hassetAutofocus;


    private Paint paint;
    private SurfaceHolder holder;
    private boolean isRecording = false;
    ImageButton record;
    SurfaceView sView, sView_plot;

    Camera m_Camera = null;
    /**
     * acqTime is the run length in seconds; nCountDown counts it down, and setting it to 0 makes
     * the next countdown tick end the run.
     */
    int acqTime = 15, nCountDown = 0;

    final int sigLen = 1000;
    /**
     * Samples are indexed by nsigLen: sigDraw holds raw brightness, sigFilter the filtered value
     * before plot scaling, and timeStamp the wall-clock millisecond each sample was read.
     */
    double[] sigDraw = new double[sigLen];
    double[] sigFilter = new double[sigLen];
    long[] timeStamp = new long[sigLen];
    int nsigLen;
    final int bufLen = 1000000;
    /**
     * tmpBuf receives the latest preview frame from the camera callback and is read by the read
     * pass; m_mutex guards both sides of that hand-off.
     */
    byte[] tmpBuf = new byte[bufLen];
    Mutex m_mutex = new Mutex();
    /**
     * Cleared by the read pass when the filtered signal leaves the plot range; while false, the
     * preview callback stops copying frames.
     */
    boolean bValid = true;
    File videoFile;

    FamilyMember familyMember;
    MySharedPreferences mySharedPreferences;

    //加载C库文件
    static {
        System.loadLibrary("Alg");
    }

    // 由nv21格式图像的Y分量计算亮度值
    private double decodeYUV420SP(byte[] yuv420sp, int width, int height) {

        final int frameSize = width * height;
        double temp = 0;

        if (yuv420sp == null) {
            throw new NullPointerException("buffer 'yuv420sp' is null");
        }

        if (yuv420sp.length < frameSize * 3 / 2) {
            throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2);
        }


        for (int j = 0, yp = 0; j < height; j++) {
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                temp += y * 0.04;
            }
        }
        return 1000.0 * temp / frameSize;
    }

    // 测心率
    public int GetHeartRate() {

        int nHeartRate = -1;


        // At least 5000 ms must lie between the first and last sample; otherwise the text view
        // shows an error and -1 is returned.
        if (nsigLen < 1 || (timeStamp[nsigLen - 1] - timeStamp[0]) < 5000) {
            TextView HRate = (TextView) findViewById(R.id.txtHR);
            HRate.setText("illegal data, Please acquire again!");
            return nHeartRate;
        } else {
            // The first 20 samples are dropped before the rate is computed.
            int dHeader = 20;
            double[] oSig = new double[nsigLen - dHeader];
            for (int i = 0; i < nsigLen - dHeader; i++)
                oSig[i] = sigDraw[i + dHeader];

            // The frame rate is measured, not taken from fs: 450 samples over 15000 ms give 1000 ×
            // 450 / 15000 = 30 frames per second.
            double fFrameRate = 1000.0 * nsigLen / (timeStamp[nsigLen - 1] - timeStamp[0]);
            nHeartRate = algObj.GetHR(oSig, fFrameRate);
        }
        return nHeartRate;
    }

    // 寻找后置摄像头
    private int FindBackCamera() {
        // Returns the index of the first camera that faces back, or -1 when no camera does.
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras(); // get cameras number

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                return camIdx;
            }
        }
        return -1;
    }


    // 开闪光灯
    public void turnLighton() {
        // Turns the torch on and starts the preview, then attaches the display and the frame
        // callback. isRecording is set here, so the read pass only keeps samples once this has
        // run. Any failure, or a missing camera, zeroes nCountDown so that the countdown ends the
        // run on its next tick.
        try {
            if (m_Camera != null) {
                Camera.Parameters myParameters = m_Camera.getParameters();
                myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);// 开启
                m_Camera.setParameters(myParameters);
                m_Camera.startPreview();//开始预览
                isRecording = true;

                m_Camera.setPreviewDisplay(sView.getHolder());
                // Clearing the flag makes the first frame of this run ask for autofocus once.
                hassetAutofocus = false;
                myPreviewCallback mPcallback = new myPreviewCallback();
                m_Camera.setPreviewCallback(mPcallback);

            } else {
                nCountDown = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, " e" + e.toString());
            nCountDown = 0;
        }

    }

    // 关闭闪光灯
    public void turnLightoff() {
        // Turns the torch off and stops the preview; isRecording going false makes any read pass
        // that is still posted remove itself.
        if (m_Camera != null) {
            Camera.Parameters myParameters = m_Camera.getParameters();
            myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭
            m_Camera.setParameters(myParameters);
            m_Camera.stopPreview();
            isRecording = false;
        }


    }

    public void startRecord() {
        try {
            TextView HRate = (TextView) findViewById(R.id.txtHR);
            HRate.setText("0");
            // bValid must be set back to true before the preview starts, or the callback would
            // drop every frame of a run that follows an invalid one.
            bValid = true;
            //顺序执行
            turnLighton();
            // Clears the plot so the new trace does not overlap the last run's points.
            drawBack(holder);
            record.setBackground(getResources().getDrawable(R.drawable.stop));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        // Does nothing unless a run is active, so calling it again after the run has ended is
        // harmless.
        if (isRecording) {
            turnLightoff();
            handler_read.removeCallbacks(runnable_read);
            record.setBackground(getResources().getDrawable(R.drawable.record));
        }

    }



    //点击返回事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("点击返回按钮");
    }

    private void drawBack(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(Color.WHITE);
        holder.unlockCanvasAndPost(canvas);
    }


    public void createCamera() {
        try {

            int CameID = FindBackCamera();
            // Without a back camera m_Camera stays null, and turnLighton then ends each run at
            // once through nCountDown.
            if (CameID == -1) {
                Toast.makeText(HeartRateMeasureActivity.this, getString(R.string.camer_toast1), Toast.LENGTH_SHORT).show();
            } else {
                m_Camera = Camera.open(CameID);
                if (m_Camera != null) {
                    Camera.Parameters myParameters = m_Camera.getParameters();

                    myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭

                    // 设置相机预览帧率 最小和最大帧率设为30 要逐帧提供的预览帧速率范围，以每秒 1000 次帧为单位。
                    myParameters.setPreviewFpsRange(fs * 1000, fs * 1000);

                    // 设置相机预览尺寸
                    List<Size> sizes = myParameters.getSupportedPreviewSizes();
                    int length = sizes.size();//可用预览分辨率个数

                    // 取首尾两个尺寸中宽度较小的一个
                    Size maxsizes;
                    // Only the first and last supported sizes are compared and the narrower one is
                    // used, so each frame has fewer Y bytes to sum in decodeYUV420SP.
                    if (sizes.get(0).width < sizes.get(length - 1).width)
                        maxsizes = sizes.get(0);
                    else
                        maxsizes = sizes.get(length - 1);

                    myParameters.setPreviewSize(maxsizes.width, maxsizes.height);

                    m_Camera.setParameters(myParameters);

                    // The camera is configured but left stopped; the preview only starts when a
                    // run begins in turnLighton.
                    m_Camera.stopPreview();
                } else {
                    Toast.makeText(HeartRateMeasureActivity.this, getString(R.string.camer_toast2), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Toast.makeText(HeartRateMeasureActivity.this, getString(R.string.camer_toast2), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Location lookup starts before the layout is set, so the place fields may already be
        // filled when a run's result is uploaded.
        regiterBroadcast();
        startLocate();
        mySharedPreferences = MySharedPreferences.getInstance(this);

        Intent intent = getIntent();
        // The member id comes from the launching intent, with 0 used when the extra is absent.
        long familyMemberId = intent.getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        familyMember = FamilyMember.load(FamilyMember.class, familyMemberId);


        // 非全屏为了显示（波形）表格
        setContentView(R.layout.activity_measure_heartrate);

        record = (ImageButton) findViewById(R.id.record);
        record.setOnClickListener(this);
        record.setBackground(getResources().getDrawable(R.drawable.record));


        // 实例化控件
        sView = (SurfaceView) findViewById(R.id.sView);
        sView_plot = (SurfaceView) findViewById(R.id.sView_plot);
        holder = sView_plot.getHolder();

        paint = new Paint();
        paint.setColor(Color.RED); // paint作画笔颜色红色
        paint.setStrokeWidth(3); // paint作画笔画的密度
        paint.setAntiAlias(true);//设定是否使用抗锯齿功能

        // Fixing the plot buffer at 380 × 120 makes plot coordinates match sample indices and the
        // scaled sample values.
        holder.setFixedSize(WIDTH, HEIGHT);
        sView.getHolder().setKeepScreenOn(true);
        sView_plot.getHolder().setKeepScreenOn(true);

        // 添加CallBackl监听
        sView.getHolder().addCallback(this);

        createCamera();
        TextView acqTimeTxt = (TextView) findViewById(R.id.txtHR);
        acqTimeTxt.setText(Integer.toString(acqTime));


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    class myPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The first frame after turnLighton starts one autofocus when the camera supports auto
            // mode; otherwise the request is skipped for every frame.
            if (!hassetAutofocus) {
                Camera.Parameters p = m_Camera.getParameters();
                List<String> focusModes = p.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean b, Camera camera) {
                            Log.e(TAG, "  onAutoFocus:" + b);
                        }
                    };
                    m_Camera.autoFocus(callback);

                    hassetAutofocus = true;
                }
            }

            // Each frame is copied into tmpBuf under the mutex and a read pass is posted to the
            // main-thread handler, so frames and read passes stay paired one to one while bValid
            // holds.
            if (bValid) {
                System.out.println("data comming.....");
                if (data != null) {
                    m_mutex.lock();
                    System.arraycopy(data, 0, tmpBuf, 0, data.length);
                    m_mutex.unlock();
                    handler_read.postDelayed(runnable_read, 0);
                }
            }
        }
    }


    private void regiterBroadcast() {

        // 动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationService.ACTION_GotLocation);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(LocationService.ACTION_GotLocation)) {
                    String address = intent.getStringExtra(LocationService.Extra_Address);
                    String address_en = intent.getStringExtra(LocationService.Extra_Address_En);
                    // A missing address in the broadcast becomes an empty string, so the upload
                    // always sends a string for both place fields.
                    measurePlace = address == null ? "" : address;
                    measurePlaceEn = address_en == null ? "" : address_en;
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
    }

    private void startLocate() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View source) {
        switch (source.getId()) {
            case R.id.record:

                // A press during a run zeroes the countdown, so the next tick ends the run and
                // computes the rate from the samples taken so far.
                if (isRecording) {
                    TextView acqTimeTxt = (TextView) findViewById(R.id.txtHR);
                    acqTimeTxt.setText(Integer.toString(0));
                    nCountDown = 0;
                } else {
                    TextView acqTimeTxt = (TextView) findViewById(R.id.txtHR);
                    acqTimeTxt.setText(Integer.toString(acqTime));
                    // The countdown is posted with zero delay, so it first runs after this handler
                    // returns, after the sample count and baseline have been reset below.
                    nCountDown = acqTime;
                    handler_CountDown.postDelayed(runnable_countdown, 0);
                    startRecord();
                    nsigLen = 0;
                    preVal = initVal;

                    measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
                }
                break;


            default:
                break;
        }
    }

    // Surface的创建、改变、销毁回调
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("", "surfaceChanged.....");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("", "surfaceCreated.....");
        // surfaceDestroyed released the camera; a surface shown again opens it again.
        if (m_Camera == null) {
            createCamera();
        }
    }


    // 销毁系统 为了释放资源
    public void DestroySystem() {
        // The countdown is cancelled before stopRecord, so no later tick computes a rate from a
        // camera that is about to be released.
        handler_CountDown.removeCallbacks(runnable_countdown);
        handler_read.postDelayed(runnable_read, 0);

        stopRecord();

        // The frame callback is detached before the preview stops and the camera is released, and
        // m_Camera is nulled so that surfaceCreated can open it again.
        if (m_Camera != null) {
            m_Camera.setPreviewCallback(null);
            m_Camera.stopPreview();
            m_Camera.release();
            m_Camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        Log.e("", "surfaceDestroyed.....");
        DestroySystem();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press releases the camera before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DestroySystem();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    // 读取数据的时候 进行 心率的测量
    private final Handler handler_read = new Handler();
    private final Runnable runnable_read = new Runnable() {

        @Override
        public void run() {

            if (isRecording) {
                if (m_Camera != null) {
                    // Each pass turns the current contents of tmpBuf into one sample stamped with
                    // the current time.
                    if (nsigLen < bufLen) {
                        timeStamp[nsigLen] = System.currentTimeMillis();
                        int width = m_Camera.getParameters().getPreviewSize().width;
                        int height = m_Camera.getParameters().getPreviewSize().height;
                        m_mutex.lock();
                        sigDraw[nsigLen] = decodeYUV420SP(tmpBuf, width, height);

                        m_mutex.unlock();
                        // Starting the baseline at the first sample makes the first filtered value
                        // zero instead of a jump from initVal.
                        if (nsigLen == 0) {
                            preVal = sigDraw[0];
                        }

                        // 一阶高通滤波
                        int cy = (int) (sigDraw[nsigLen] - preVal);
                        // The baseline moves 10% of the way toward each sample. With baseline 4000
                        // and sample 4050, the output is 50 and the baseline becomes 4005, so slow
                        // drift is removed and pulse-rate changes remain.
                        preVal += 0.1 * (sigDraw[nsigLen] - preVal);
                        sigFilter[nsigLen] = cy;

                        // Scaled to plot rows around the middle line: 50 × 120 × 0.001 + 60 = 66.
                        // A raw value beyond about ±500 falls outside 0 to 120.
                        cy = (int) (cy * HEIGHT * 0.001 + HEIGHT / 2);

                        long tLen = timeStamp[nsigLen] - timeStamp[0];
                        // Out-of-range values in the first 2000 ms are ignored while the signal
                        // settles; later ones mark the run invalid.
                        if ((cy < 0 || cy > HEIGHT) && tLen > 2000)
                            bValid = false;

                        // The drawn point is kept 10 pixels inside the top and bottom edges; the
                        // stored sample is not changed.
                        if (cy < 10)
                            cy = 10;
                        else if (cy > HEIGHT - 10)
                            cy = HEIGHT - 10;


                        if (nsigLen > 1 && nsigLen < WIDTH) {
                            // Only a 2 × 2 rectangle around the new point is locked, so earlier
                            // points of the trace stay on the surface.
                            Canvas canvas = holder.lockCanvas(new Rect(nsigLen - 1, cy - 1, nsigLen + 1, cy + 1));// 关键:获取画布
                            canvas.drawPoint(nsigLen, cy, paint);
                            holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
                        }

                        nsigLen++;



                        if (!bValid) {
                            // The retake dialog is shown only when the run failed more than 2000
                            // ms before its planned end, 13000 ms for a 15 s run; a later failure
                            // just ends the run.
                            if (tLen < acqTime * 1000 - 2000) {
                                new AlertDialog.Builder(HeartRateMeasureActivity.this)
                                        .setTitle("Invalid!")
                                        .setMessage("Please retake measurement.")
                                        .setPositiveButton("OK", null).show();

                            }

                            nCountDown = 0;
                            handler_read.removeCallbacks(runnable_read);
                        }
                    }

                }
            } else {
                handler_read.removeCallbacks(runnable_read);
            }
        }
    };

    // 倒计时
    private final Handler handler_CountDown = new Handler();
    private final Runnable runnable_countdown = new Runnable() {

        @Override
        public void run() {
            // Each tick shows the remaining seconds and schedules the next tick one second later;
            // the decrement at the end means the value shown runs from acqTime down to 0.
            TextView acqTimeTxt = (TextView) findViewById(R.id.txtHR);
            acqTimeTxt.setText(Integer.toString(nCountDown));
            handler_CountDown.postDelayed(this, 1000);

            // 结束显示心率
            if (nCountDown <= 0) {
                stopRecord();
                // At zero the run stops and a rate is computed; when there are too few samples,
                // GetHeartRate writes an error and returns -1, and the text set next replaces that
                // error.
                HR = GetHeartRate();
                long tLen = 0;
                if (nsigLen >= 1)
                    tLen = timeStamp[nsigLen - 1] - timeStamp[0];

                // Both branches show the rate, but the upload offer appears only for a rate from
                // 35 to 200 recorded over at least acqTime minus 2 seconds.
                if (HR > 200 || HR < 35 || tLen < acqTime * 1000 - 2000) {
                    TextView HRate = (TextView) findViewById(R.id.txtHR);
                    HRate.setText("心率：" + HR);
                } else {
                    Log.e(TAG, " nslleng:" + nsigLen);
                    TextView HRate = (TextView) findViewById(R.id.txtHR);
                    HRate.setText("心率：" + HR);
                    showNeedUploadDialog();
                }

                // Removing the tick here cancels the one posted at the top of this pass, so the
                // countdown stops.
                handler_CountDown.removeCallbacks(runnable_countdown);

            }
            nCountDown--;
        }
    };

    Alg algObj = new Alg();


    protected void showNeedUploadDialog() {
        // The right button dismisses the dialog and starts the upload; the left button only
        // dismisses it.
        final MyDialog dialog = new MyDialog(this);
        dialog.setTitle(R.string.caution);
        dialog.setContent(getString(R.string.dialog_title));
        dialog.setLeftButtonText(getString(R.string.no));
        dialog.setRightButtonText(getString(R.string.yes));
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
                uptoServer();
            }
        });
        dialog.show();
    }

    protected void uptoServer() {
        final MyProgressDialog myProgressDialog = new MyProgressDialog(HeartRateMeasureActivity.this);
        myProgressDialog.show();
        // The request goes to the server base address from BCConfig plus the "hr/eval" path.
        SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hr/eval");
        SelletixHttpProgram program = new SelletixHttpProgram();

        JSONObject jsonObject = new JSONObject();
        try {


            jsonObject.put("memberId", familyMember.getMemberId());
            jsonObject.put("familyCode", mySharedPreferences.getFamilyCode());
            JSONArray array = new JSONArray();
            // The filtered samples before plot scaling are sent, one per read pass of the run, as
            // a JSON array encoded as a string inside the outer object.
            for (int i = 0; i < nsigLen; i++) {
                array.put(sigFilter[i]);
            }
            jsonObject.put("data", array.toString());
            jsonObject.put("rate", HR);
            jsonObject.put("measureDate", measureDate);
            jsonObject.put("measurePlace", measurePlace);
            jsonObject.put("measurePlaceEn", measurePlaceEn);
            jsonObject.put("measurePoint", "心");


        } catch (JSONException e) {
        }

        program.add("token", mySharedPreferences.getUserToken());
        program.add("account", mySharedPreferences.getUserPhoneNum());
        program.add("password", mySharedPreferences.getUserPwdMD5());
        // The whole evaluation object travels as one string field next to the account credentials.
        program.add("heartRateEval", jsonObject.toString());
        BCUtil.addDefaultProgram(this, program);

        // 请求参数含令牌和密码，不写入日志
        Log.e(TAG, " program sent");
        // The progress dialog is dismissed on both success and failure; a failure also shows a
        // toast.
        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                } catch (JSONException e) {
                }
                myProgressDialog.dismiss();
            }

            @Override
            public void onFailure(String url, IOException e) {
                Log.e(TAG, "onFailure " + e.toString());
                ToastUtils.showToast(HeartRateMeasureActivity.this, getString(R.string.access_fail), 2000);
                myProgressDialog.dismiss();

            }
        });
    }


}

/*
 * Runs a camera-based heart rate measurement for one family member, then sends the filtered signal
 * to a server for evaluation and stores the result. onCreate registers a location receiver, starts
 * LocationService, loads the member, sizes the chart and arc views, and wires a
 * CameraHeartRateRecoder to this activity as its listener. nextAction starts a recording;
 * onGetValue feeds each sample to the chart and onComplete either offers a retry or asks to
 * upload. uptoServer posts a JSON payload and, on code 1, saves a HeartRateResult and opens
 * HeartRateResultActivity. The place fields are filled asynchronously by the broadcast receiver
 * and read only at upload time.
 */
package com.renrito.measure;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.selletix.comyouhttp.SelletixHttpCallBack;
import com.selletix.comyouhttp.SelletixHttpClient;
import com.selletix.comyouhttp.SelletixHttpProgram;
import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;
import com.renrito.cc.service.LocationService;
import com.renrito.model.FamilyMember;
import com.renrito.model.HeartRateResult;
import com.renrito.utils.BCConfig;
import com.renrito.utils.BCUtil;
import com.renrito.utils.CameraHeartRateRecoder;
import com.renrito.utils.MySharedPreferences;
import com.renrito.utils.ToastUtils;
import com.renrito.views.CountDownArcProgressBar;
import com.renrito.views.HeartRateChartView;
import com.renrito.views.MeasureProgressDialog;
import com.renrito.views.MyDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * The recorder calls back through its interfaces: onGetValue per sample and onComplete at the end
 * of a recording, while the permission listener uses ok and cancel.
 */
public class TestMeasureActivity extends CCBaseActivity implements
        CameraHeartRateRecoder.HeartRateRecodeListener,
        ActivityCompat.OnRequestPermissionsResultCallback, CameraHeartRateRecoder.PermissionListener {
    CountDownArcProgressBar arcprogress_1;
    CameraHeartRateRecoder rateRecoder;
    RelativeLayout layout_tip;
    HeartRateChartView heart_chart;
    Paint paint;

    /**
     * onRequestPermissionsResult matches requestCode against this value to recognise the camera
     * request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    MySharedPreferences mySharedPreferences;
    FamilyMember familyMember;
    /**
     * Stamped in nextAction and reused by uptoServer; a retry from the failure dialog does not
     * restamp it, so the original start time is kept.
     */
    String measureDate;
    String TAG = "TestMeasureActivity";
    /**
     * Stays empty until a location broadcast arrives; whatever value it holds at upload time is
     * what gets sent and saved.
     */
    String measurePlace = "";
    String measurePlaceEn = "";

    /**
     * 8000 ms, handed to the arc progress bar as the countdown length for each recording.
     */
    long measureDuration = 8 * 1000;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder created in onCreate, then unregisters the receiver that
        // regiterBroadcast registered, so each registration is paired with one unregister.
        rateRecoder.close();
        unregisterReceiver(broadcastReceiver);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before startLocate lets the receiver catch a location broadcast sent as soon
        // as the service starts.
        regiterBroadcast();
        startLocate();

        mySharedPreferences = MySharedPreferences.getInstance(this);

        // Falls back to id 0 when the extra is absent; the loaded member supplies memberId in
        // uptoServer and in the saved result.
        long selectFamilyMemberId = getIntent().getLongExtra(SelectFamilyMemberActivity.Extra_FamilyMember_ID, 0);
        familyMember = FamilyMember.load(FamilyMember.class, selectFamilyMemberId);

        setContentView(R.layout.activity_testmeasure);

        layout_tip = findViewById(R.id.layout_tip);
        arcprogress_1 = findViewById(R.id.arcprogress_1);
        heart_chart = findViewById(R.id.heart_chart);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) heart_chart.getLayoutParams();

        // The chart takes 27% of the screen height, e.g. 1920 px tall gives (int)(518.4) = 518 px.
        int chartHeight = (int) (screenHeight * 0.27);
        layoutParams.height = chartHeight;
        heart_chart.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) arcprogress_1.getLayoutParams();
        float scalledDensity = getResources().getDisplayMetrics().density;
        // The arc is a square 60% of the screen width, e.g. 1080 px wide gives 648 × 648.
        layoutParams.width = (int) (screenWidth*0.6);
        layoutParams.height = (int) (screenWidth *0.6);
        // Let the lower half of the arc sink below the bottom edge
        layoutParams.bottomMargin = (int) (-layoutParams.height / 2 + 15*scalledDensity);

        // With a 648 px arc and density 3, bottomMargin = -324 + 45 = -279 px, leaving 15 dp of
        // the lower half above the edge.
        arcprogress_1.setLayoutParams(layoutParams);

        SurfaceView surfaceview = findViewById(R.id.surfaceview);
        // The recorder draws its preview on this surface; both listeners are set here, before
        // nextAction can start a recording.
        rateRecoder = new CameraHeartRateRecoder(surfaceview, this);
        rateRecoder.setPermissionListener(this);
        rateRecoder.setHeartRateRecodeListener(this);

    }

    /**
     * If the camera permission is missing, requests it either directly or, when no rationale
     * should be shown, only after the user presses OK in a dialog; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {


        int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        System.out.println("hasCameraPermission是：————————"+hasCameraPermission);
        if (hasCameraPermission != PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showMessageOKCancel("You need to allow access to Contacts",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(TestMeasureActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
            }

        }
    }

    /**
     * Only logs the permission names for the camera request code; grantResults is not inspected
     * and no recording is started from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        System.out.println("为啥不走回调");
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                for (String per:permissions) {
                    System.out.println("权限是："+per);
                }
                break;
            default:System.out.println("默认");
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Bound as a click handler: stamps the start time, hides the tip layout, clears old chart
     * data, starts the camera recording and starts the arc countdown from 1 over measureDuration.
     */
    public void nextAction(View v) {
        measureDate = BCUtil.formatTimeLongToString(System.currentTimeMillis());
        layout_tip.setVisibility(View.GONE);
        heart_chart.reSet();
        System.out.println("开始Camer  sdsdfsdf");
        rateRecoder.startRecord();
        arcprogress_1.setProgress(1, measureDuration, false);

    }

    @Override
    public void onComplete(final int rate, final double[] sigFilter, final int nsigLen) {
        if (rate < 0) {
            arcprogress_1.setProgress(0, 0, false);
            final MyDialog dialog = new MyDialog(this);
            dialog.setTitle(getString(R.string.capture_failed));
            dialog.setContent(getString(R.string.pleasure_capture_again));
            dialog.setLeftButtonText(getString(R.string.cancel));
            dialog.setRightButtonText(getString(R.string.re_capture));
            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    heart_chart.reSet();
                    rateRecoder.startRecord();
                    // The arc is set back to 0 first so the new countdown starts from the
                    // beginning instead of continuing the previous one.
                    arcprogress_1.setProgress(0, 0, false);
                    arcprogress_1.setProgress(1, measureDuration, false);
                }
            });
            dialog.show();
        } else {
            final MyDialog dialog = new MyDialog(this);
            dialog.setTitle(R.string.caution);
            dialog.setContent(getString(R.string.capture_complete_analyze));
            dialog.setLeftButtonText(getString(R.string.no));
            dialog.setRightButtonText(getString(R.string.yes));
            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog; the activity stays open and nextAction can
                    // start another recording.
                    dialog.dismiss();

                }
            });

            dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    uptoServer(rate, sigFilter, nsigLen);

                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a JSON evaluation payload from the member, family code, signal, rate, time and place,
     * wraps it with the stored credentials and posts it asynchronously; the progress dialog stays
     * up until a response or failure arrives.
     */
    protected void uptoServer(final int rate, final double[] sigFilter, final int nsigLen) {
        final MeasureProgressDialog progressDialog = new MeasureProgressDialog(this);
        progressDialog.show();
        // The progress is set to 1 only when a network is present, but the request below is sent
        // either way.
        if (BCUtil.hasNetwork(this)) {
            progressDialog.setProgress(1f);
        }


        // Posts to the "hr/eval" path under the configured server address.
        final SelletixHttpClient httpClient = new SelletixHttpClient(BCConfig.ServerIP + "hr/eval");

        SelletixHttpProgram program = new SelletixHttpProgram();
        JSONObject heartRateEval = new JSONObject();
        try {
            heartRateEval.put("memberId", familyMember.getMemberId());
            heartRateEval.put("familyCode",mySharedPreferences.getFamilyCode());
            JSONArray signalData = new JSONArray();
            // Copies only the first nsigLen samples, so sigFilter must hold at least nsigLen
            // values or this loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nsigLen; i++) {

                signalData.put(sigFilter[i]);
            }
            // The samples go in as the string form of a JSON array, not as a nested array.
            heartRateEval.put("data", signalData.toString());
            heartRateEval.put("rate", rate);

            String day = measureDate.split(" ")[0];
            heartRateEval.put("measureDate", measureDate);
            heartRateEval.put("measurePlace", measurePlace);
            heartRateEval.put("measurePlaceEn", measurePlaceEn);
            heartRateEval.put("measurePoint", "heart");

        } catch (JSONException e) {
        }


        // The evaluation object is sent as one string parameter next to the token, account and
        // password hash; BCUtil.addDefaultProgram then adds its own fields to the same program.
        program.add("token", mySharedPreferences.getUserToken());
        program.add("account", mySharedPreferences.getUserPhoneNum());
        program.add("password", mySharedPreferences.getUserPwdMD5());
        program.add("heartRateEval", heartRateEval.toString());

        BCUtil.addDefaultProgram(this, program);
        httpClient.postAsync(program, new SelletixHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e("", "response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jj = new JSONObject(response);
                    int code = jj.getInt("code");
                    // code 1 means the server accepted and evaluated the measurement
                    if (code == 1) {
                        // The wave string is read from the chart when the response arrives, so it
                        // reflects the samples drawn during the latest recording.
                        String wavstr = heart_chart.getWavStr();
                        HeartRateResult sugarResult = new HeartRateResult();
                        Log.e("", "wavstr: " + wavstr);

                        sugarResult.setRateWaveStr(wavstr);
                        sugarResult.setMeasureDate(measureDate);
                        sugarResult.setMeasurePlace(measurePlace);
                        sugarResult.setMeasurePlaceEn(measurePlaceEn);

                        jj = jj.getJSONObject("data");
                        sugarResult.setRate(jj.getInt("rate"));
                        sugarResult.setStatus(jj.getInt("status"));
                        sugarResult.setResult(jj.getString("result"));

                        sugarResult.setScore(jj.getInt("position"));
                        sugarResult.setPosition(jj.getInt("position"));
                        sugarResult.setMemberId(familyMember.getMemberId());


                        // Saving assigns the local id, which is passed to the result screen;
                        // finishing afterwards keeps back navigation from returning to this
                        // measurement.
                        sugarResult.save();
                        Intent intent = new Intent(TestMeasureActivity.this, HeartRateResultActivity.class);
                        intent.putExtra("id", sugarResult.getId());
                        startActivity(intent);
                        finish();
                    } else {
                        // Any code other than 1 shows the failure toast; the progress dialog is
                        // already dismissed and the activity stays open.
                        ToastUtils.showToast(TestMeasureActivity.this, getString(R.string.analyze_failed), 2000);
                    }
                } catch (JSONException e) {

                    progressDialog.dismiss();

                    ToastUtils.showToast(TestMeasureActivity.this, getString(R.string.analyze_failed), 2000);
                }

            }

            @Override
            public void onFailure(String requestUrl, IOException error) {
                Log.e("", "onFailure " + error.toString());
                progressDialog.dismiss();
                ToastUtils.showToast(TestMeasureActivity.this, getString(R.string.analyze_failed), 2000);
            }
        });
    }


    // Receives the address found by LocationService
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is registered in regiterBroadcast, so intents reaching this
            // receiver carry it and getAction is not null here.
            if (action.equals(LocationService.ACTION_GotLocation)) {
                String address = intent.getStringExtra(LocationService.Extra_Address);
                String address_en = intent.getStringExtra(LocationService.Extra_Address_En);
                // Missing extras become empty strings, so uptoServer and the saved result never
                // get a null place.
                measurePlace = address == null ? "" : address;
                measurePlaceEn = address_en == null ? "" : address_en;
            }
        }
    };

    private void regiterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationService.ACTION_GotLocation);
        registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Starts LocationService, whose address broadcast is handled by broadcastReceiver.
     */
    private void startLocate() {
        Intent in = new Intent(this, LocationService.class);
        startService(in);
    }


    private void drawBack(SurfaceHolder holder) {


    }

    @Override
    public void onGetValue(int v, int nsigLen) {
        Log.e("", " onGetValue:  " + v + "  nsigLen:" + nsigLen);
        heart_chart.addValue(v);

    }

    @Override
    public void ok() {
        Intent intent = new Intent("android.settings.SETTINGS");
        startActivity(intent);
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }
}

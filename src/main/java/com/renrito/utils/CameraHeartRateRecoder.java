/*
 * Estimates a heart rate from the back camera with the torch on. startRecord lights the flash and
 * starts preview, and each preview frame is copied into a shared buffer under a mutex. A posted
 * runnable then reduces that frame to a mean brightness value. The brightness minus a slow moving
 * average becomes the filtered sample sent to the listener for drawing, and a sample that leaves
 * the plot range after two seconds marks the run invalid. A once-a-second countdown ends the run
 * after acqTime ticks, passes the brightness samples and the measured frame rate to the native
 * Alg, and reports the rate or -1 through onComplete.
 */
package com.renrito.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.renrito.cc.R;
import com.renrito.views.MyDialog;

import java.util.List;

import org.HeartRate.Alg;
import org.HeartRate.Mutex;

public class CameraHeartRateRecoder implements  SurfaceHolder.Callback {
    
    String TAG = "CameraHeartRateRecoder";
    private final Context context;

    static {
        // Loads the native library behind Alg before any instance creates its Alg object.
        System.loadLibrary("Alg");
    }

    public interface HeartRateRecodeListener {
        /**
         * HR is the accepted rate, or -1 when the run failed or the rate fell outside 35..200; sig
         * is the whole 1000-slot filtered array, of which only the first length entries belong to
         * this run.
         */
        void onComplete(int HR, double[] sig, int length);

        /**
         * value is the filtered sample (brightness minus moving average) and xpos is its sample
         * index; it is sent only for indices 2 to WIDTH-1.
         */
        void onGetValue(int value, int xpos);
    }

    public interface PermissionListener {
        void cancel();
        void ok();
    }

    /**
     * HEIGHT is the plot height used by the range check, and WIDTH caps how many samples are sent
     * to onGetValue.
     */
    final int HEIGHT = 120;
    final int WIDTH = 380;

    final int X_OFFSET = 5;

    int fs = 30;
    /**
     * Baseline restored at each start; the first real sample replaces it.
     */
    final double initVal = 3000;
    double preVal = 3000;
    int centerY = HEIGHT / 2;
    private boolean isRecording = false;

    Camera m_Camera = null;
    /**
     * acqTime sets both the number of countdown ticks and, in milliseconds minus 2000, the minimum
     * span a run needs to be accepted: 8 gives 6000 ms.
     */
    int acqTime = 8; // 数据采集时间长度
    int nCountDown = 0; // 采集时间计数
    /**
     * sigDraw holds raw brightness, sigFilter the deviation and timeStamp elapsedRealtime
     * milliseconds for each frame, all indexed by nsigLen.
     */
    final int sigLen = 1000;
    double sigDraw[] = new double[sigLen];
    double sigFilter[] = new double[sigLen];
    long timeStamp[] = new long[sigLen];
    final int bufLen = 1000000;
    /**
     * Receives each preview frame; m_mutex guards it between the copy in onPreviewFrame and the
     * decode in runnable_read.
     */
    byte tmpBuf[] = new byte[bufLen];
    int nsigLen;
    Mutex m_mutex = new Mutex();

    /**
     * Cleared when the signal leaves range; while false, onPreviewFrame stops copying frames.
     */
    boolean bValid = true; // 检验采集到的信号有效性
    Handler handler = new Handler();
    private final SurfaceView sView;
    Alg algObj = new Alg();
    int HR;
    private CameraHeartRateRecoder.HeartRateRecodeListener heartRateRecodeListener;
    private PermissionListener permissionListener;

    public boolean isRecording() {
        return isRecording;
    }

    public CameraHeartRateRecoder(SurfaceView surfaceView, Context context) {
        this.context = context;
        sView = surfaceView;
        sView.getHolder().setKeepScreenOn(true);
        sView.getHolder().addCallback(this);
        // The camera is opened here, but preview only starts in turnLighton.
        createCamera();
    }

          
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Losing the surface ends a run without a report, since stopRecord also removes the
        // pending countdown.
        stopRecord();
    }

    private void createCamera(){
        try{
            // Any exception from opening or configuring the camera, including an empty
            // preview-size list, shows the permission dialog instead of propagating.
            int CameID = FindBackCamera();
            if (CameID == -1) {
                Toast.makeText(context, context.getString(R.string.camer_toast1), Toast.LENGTH_SHORT).show();
            } else {
                // turn on the camera with open()
                m_Camera = Camera.open(CameID);
                if (m_Camera == null) {
                    Toast.makeText(context, context.getString(R.string.camer_toast2), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 设置摄像头参数
                    Camera.Parameters myParameters = m_Camera.getParameters();
                    myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    List<Camera.Size> Nsize = myParameters.getSupportedPreviewSizes();
                    int length = Nsize.size();
                    // Compares only the first and last supported sizes and takes the narrower one,
                    // so the result does not depend on the list's sort direction.
                    if (Nsize.get(0).width < Nsize.get(length - 1).width) {
                        myParameters.setPreviewSize(Nsize.get(0).width, Nsize.get(0).height);
                    } else {
                        myParameters.setPreviewSize(Nsize.get(length - 1).width, Nsize.get(length - 1).height);
                    }
                    m_Camera.setParameters(myParameters);
                    m_Camera.stopPreview();
                }
            }
        }catch(Exception e){
            checkPermissionDialog();
        }
    }

    /**
     * Cancel and OK forward to permissionListener when one is set, and both dismiss the dialog.
     */
    private void checkPermissionDialog() {
        final MyDialog dialog = new MyDialog(context);
        dialog.setContent(context.getString(R.string.check_permission));
        dialog.setLeftButtonText(context.getString(R.string.cancel));
        dialog.setRightButtonText(context.getString(R.string.ok));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionListener!=null){
                    permissionListener.cancel();
                }
                dialog.dismiss();
            }
        });
        dialog.getRighrButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionListener!=null){
                    permissionListener.ok();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the id of the first back-facing camera, or -1 if there is none.
     */
    private int FindBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        int cameraId = -1;
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = camIdx;
                break;
            }
        }
        return cameraId;
    }

    public void stopRecord(){
        nCountDown = 0;
        // Runs even when idle; only the torch and the pending reads depend on isRecording.
        handler.removeCallbacks(runnable_countdown);
        if (isRecording) {
            turnLightoff();
            handler.removeCallbacks(runnable_read);
            isRecording = false;

        }
    }

    public void startRecord(){

        // nCountDown is set before turnLighton so a failure there can zero it; the countdown
        // posted with no delay then runs its first tick at once.
        nCountDown = acqTime;
        bValid = true;
        turnLighton();
        isRecording = true;
        nsigLen=0;
        preVal = initVal;

        // With acqTime 8 the ticks see 8, 7, …, 0 one second apart, so the run finishes about 8 s
        // after start.
        handler.postDelayed(runnable_countdown, 0);
    }

    /**
     * Detaching the preview callback stops new frames from posting reads before the camera is
     * released.
     */
    public void close() {

        handler.removeCallbacks(runnable_countdown);

        stopRecord();

        if (m_Camera != null) {
            m_Camera.setPreviewCallback(null);
        }
        if (m_Camera != null) {
            m_Camera.stopPreview();
            m_Camera.release();
        }

    }

    /**
     * On a missing camera or any exception, nCountDown is zeroed, so the countdown's first tick
     * ends the run; with no samples GetHeartRate returns -1 and onComplete reports -1.
     */
    public void turnLighton() {
        try {
            if (m_Camera != null) {
                Camera.Parameters myParameters = m_Camera.getParameters();
                myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                m_Camera.setParameters(myParameters);
                m_Camera.startPreview();

                m_Camera.setPreviewDisplay(sView.getHolder());

                myPreviewCallback mPcallback = new myPreviewCallback();
                m_Camera.setPreviewCallback(mPcallback);

            } else {
                Toast.makeText(context, context.getString(R.string.camer_toast2), Toast.LENGTH_SHORT).show();
                nCountDown = 0;

            }
        } catch (Exception e) {
            System.out.println("异常" + e.toString());
            Toast.makeText(context, context.getString(R.string.camer_toast2), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            nCountDown = 0;
        }
    }

    public void turnLightoff() {
        if (m_Camera != null) {
            try {
                Camera.Parameters myParameters = m_Camera.getParameters();
                myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                m_Camera.setParameters(myParameters);
                // Exceptions are only logged, so callers still go on to mark the run stopped.
                m_Camera.stopPreview();
            } catch (Exception e) {
                System.out.println("异常" + e.toString());
                e.printStackTrace();
            }
        }
    }

    class myPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Autofocus is requested once per instance, on its first frame; the flag is never
            // reset, so later runs skip it.
            if(!hassetAutofocus){
                hassetAutofocus = true;
                Camera.Parameters p = m_Camera.getParameters();
                List<String> modes = p.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // 支持自动对焦
                    Log.e(TAG, " Phone supports autofocus");
                    m_Camera.autoFocus(
                            new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    Log.e(TAG, "  onAutoFocus:" + success);
                                }
                            });
                } else {
                    Log.e(TAG, " Phone dose not supports autofocus");
                }
            }

            if (bValid && data != null) {
                // Copy the frame into the shared buffer, then process it on the handler
                m_mutex.lock();
                System.arraycopy(data, 0, tmpBuf, 0, data.length);
                m_mutex.unlock();
                // Each copied frame gets its own posted read, which decodes whatever tmpBuf holds
                // when it runs.
                handler.postDelayed(runnable_read, 0);
            }
        }
    }

    private boolean hassetAutofocus = false;

    // 处理一帧数据，调用底下的decodeYUV420SP
    private final Runnable runnable_read = new Runnable() {
        @Override
        public void run() {

            // Reads that run after a stop only clear pending reads.
            if (isRecording) {// 正在录像
                if (m_Camera != null && nsigLen < bufLen) {
                    // 取时间戳
                    timeStamp[nsigLen] = SystemClock.elapsedRealtime();

                    int width = m_Camera.getParameters().getPreviewSize().width;
                    int height = m_Camera.getParameters().getPreviewSize().height;
                    m_mutex.lock();
                    sigDraw[nsigLen] = decodeYUV420SP(tmpBuf, width,
                            height);
                    m_mutex.unlock();
                    // Seeding the average with the first sample makes the first deviation 0 rather
                    // than relative to 3000.
                    if (nsigLen == 0) {
                        preVal = sigDraw[0];
                    }

                    // The deviation is taken before the average moves 10% toward the sample:
                    // preVal 4000 and sample 4100 give curVal 100 and a new preVal of 4010.
                    int curVal = (int) (sigDraw[nsigLen] - preVal);
                    preVal = preVal
                            + 0.1 * (sigDraw[nsigLen] - preVal);

                    sigFilter[nsigLen] = curVal;
                    // Maps the deviation to plot pixels: 100 gives 100*120*0.001+60 = 72; the
                    // 0..120 range allows deviations of about -500..500.
                    curVal = (int) (curVal * HEIGHT * 0.001 + 60);

                    long tm = timeStamp[nsigLen] - timeStamp[0];
                    // Out-of-range samples in the first 2000 ms are tolerated while the average
                    // settles.
                    if (curVal < 0 || curVal > HEIGHT) {// 信号幅度是否超过高度
                        if (tm > 2000) {
                            bValid = false;
                        }
                    }

                    if (nsigLen > 1 &&  nsigLen < WIDTH) {
                        if(heartRateRecodeListener!=null){
                            heartRateRecodeListener.onGetValue((int) sigFilter[nsigLen], nsigLen);
                        }

                    }
                    nsigLen++;
                    // Before 6000 ms (acqTime 8) the run ends at once with -1; later, the
                    // countdown is only forced to finish on its next tick, where the collected
                    // samples may still yield a rate.
                    if (!bValid) {
                        if (tm < (acqTime*1000 - 2000)) {
                            // Stopped here, so the countdown does not report the failure again.
                            stopRecord();
                            if(heartRateRecodeListener!=null){
                                heartRateRecodeListener.onComplete(-1, sigFilter, nsigLen);
                            }
                        }
                        nCountDown = 0;
                        handler.removeCallbacks(runnable_read);
                    }
                }
            } else {
                handler.removeCallbacks(runnable_read);
            }
        }
    };

    private final Runnable runnable_countdown =new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the tick going; on finish the removeCallbacks below cancels
            // this post.
            handler.postDelayed(this, 1000);
            if (nCountDown <= 0) {
                stopRecord();
                HR = GetHeartRate();
                long tm = (nsigLen < 1) ? (0) : (timeStamp[nsigLen - 1] - timeStamp[0]);
                // The rate is accepted only within 35..200 and when the samples span at least
                // acqTime*1000-2000 ms.
                if ((HR <= 200 && HR >= 35) && tm >= (acqTime*1000 - 2000)) {
                    Log.e(TAG, " nslleng:" + nsigLen);
                    Log.e(TAG, "over 心率：" + HR);
                    if (heartRateRecodeListener != null) {
                        heartRateRecodeListener.onComplete(HR, sigFilter, nsigLen);
                    }
                }else {
                    Log.e(TAG, "心率：" + HR);
                    if (heartRateRecodeListener != null) {
                        heartRateRecodeListener.onComplete(-1, sigFilter, nsigLen);
                    }

                }
                handler.removeCallbacks(runnable_countdown);
            }
            nCountDown--;

        }
    };

    /**
     * Uses only the Y plane and returns 40 times the mean of (Y-16): if every Y is 116, each pixel
     * adds 0.04*100 = 4, so sum is 4*frameSize and 1000*sum/frameSize is 4000. The buffer must
     * hold at least 1.5*width*height bytes.
     */
    private double decodeYUV420SP(byte[] yuv420sp, int width, int height) {

        final int frameSize = width * height;
        double sum = 0;
        if (yuv420sp == null) {
            throw new NullPointerException("buffer 'yuv420sp' is null");
        }
        if (yuv420sp.length < frameSize * 3 / 2) {
            throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length + " < minimum " + frameSize * 3 / 2);
        }
        int yp = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int Y = ((((int)yuv420sp[yp])&0x000000FF)) - 16;
                sum += 0.04*Y ;

                yp++;
            }
        }
        sum = 1000*sum/frameSize;

        return sum;
    }

    private int GetHeartRate() {
        int nHeartRate = -1;


        // Fewer than 5000 ms between the first and last timestamps leaves the result at -1.
        if(nsigLen>=1 && (timeStamp[nsigLen-1] - timeStamp[0]) >= 5000) {
            // The first 20 raw samples are dropped while the average and exposure settle.
            int dHeader = 20;
            double[] oSig = new double[nsigLen-dHeader];

            for(int i = 0; i < nsigLen - dHeader; i ++) {
                oSig[i] = sigDraw[i+dHeader];
            }

            // The frame rate counts all samples: 240 samples over 8000 ms give 30 fps, and the 220
            // retained samples go to GetHR.
            double fFrameRate = 1000*(double)(nsigLen) / (double)(timeStamp[nsigLen-1] - timeStamp[0]);
            nHeartRate = algObj.GetHR(oSig, fFrameRate);

        }

        return nHeartRate;
    }

    public void setHeartRateRecodeListener(HeartRateRecodeListener heartRateRecodeListener) {
        this.heartRateRecodeListener = heartRateRecodeListener;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }
}

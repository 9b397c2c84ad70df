/*
 * Probes microphone access by opening a 44.1 kHz mono 16-bit AudioRecord, starting it and reading
 * one buffer, then mapping the outcome to one of three state codes. hasRecordPermission wraps
 * getRecordState and treats only a successful read as permission. Each path that created the
 * recorder releases it before returning.
 */
package com.renrito.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class PermissionUtil {

    public static final String TAG = "TAG_PERMISSION";

    /**
     * Codes returned by getRecordState: -1 when construction or start throws, or when the read
     * yields no samples.
     */
    public static final int STATE_NO_PERMISSION = -1;
    /**
     * Despite its name, this is returned when startRecording did not leave the recorder in the
     * recording state.
     */
    public static final int STATE_RECORDING = 0;
    public static final int STATE_SUCCESS = 1;

    /**
     * 获取是否有录音权限
     */
    public static boolean hasRecordPermission() {
        // The literal 1 equals STATE_SUCCESS, so a recorder that starts but never enters recording
        // (code 0) also counts as no permission.
        return getRecordState() == 1;
    }

    /**
     * 检测是否有录音权限
     */
    public static int getRecordState() {
        //检查是否有AudioRecord
        int minBuffer = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports bytes, but the value is used here as a count of shorts, so one
        // read asks for that many 16-bit samples.
        short[] point = new short[minBuffer];
        int readSize = 0;

        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBuffer * 100);

            audioRecord.startRecording();//检测是否可以开始录音
        } catch (Exception e) {
            Log.e(TAG, "catch, 捕捉到异常, 无录音权限, e = " + e.getMessage());
            if (audioRecord != null) {
                audioRecord.release();
                Log.i(TAG, "catch, 返回对象非空,释放资源");
            } else {
                Log.i(TAG, "catch, 返回对象非空");
            }
            return STATE_NO_PERMISSION;//失败返回
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            //未能进入录音状态
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                Log.e(TAG, "无法启动录音, 无法录音");
            }
            return STATE_RECORDING;
        }

        // A result of zero samples or a negative error code both fall into the no-permission
        // branch below.
        readSize = audioRecord.read(point, 0, point.length);
        if (readSize <= 0) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            Log.e(TAG, "没有获取到录音数据，无录音权限");
            return STATE_NO_PERMISSION;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        Log.i(TAG, "获取到录音数据, 有录音权限");
        return STATE_SUCCESS;
    }

}

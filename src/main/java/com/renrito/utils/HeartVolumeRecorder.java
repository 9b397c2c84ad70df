/*
 * Records heart sounds for the heart sampling time and inserts a heart-rate step into the listener
 * chain. setRecordListener wraps the caller's listener, and every callback is forwarded unchanged
 * except onRecordData. That callback first runs HRAlg over the samples on the calling thread, then
 * posts the rate to the main thread, then forwards the data. The native library is loaded once,
 * when the class loads.
 */
package com.renrito.utils;

import android.os.Handler;
import android.os.Looper;

import com.bralenix.audio.HRAlg;

import java.util.ArrayList;

/**
 * Records a heart sound as SelletixAudioRecorder records a lung sound, for the heart sampling
 * time, and reports the heart rate of each recording (on the main thread) before it completes.
 */
public class HeartVolumeRecorder extends SelletixAudioRecorder {
	static {
		System.loadLibrary("Alg");
	}

	private static final int SAMPLE_RATE = 8000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected int sampleSeconds() {
		return BCConfig.HeartSoundSampleSeconds;
	}

	@Override
	public void setRecordListener(final RecordListener listener) {
		// A null listener is handed on as null, so no wrapper is created.
		super.setRecordListener(listener == null ? null : new RecordListener() {
			@Override
			public void onRecordComplete(String filename) {
				listener.onRecordComplete(filename);
			}

			@Override
			public void onRecordData(ArrayList<Short> lsData) {
				// The rate is computed before the data is forwarded, so the caller's onRecordData
				// waits for the algorithm.
				final int heartRate = heartRate(lsData);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUpdateHeartRate(heartRate);
					}
				});
				listener.onRecordData(lsData);
			}

			@Override
			public void onRecordProgress(float percent) {
				listener.onRecordProgress(percent);
			}

			@Override
			public void onRecordStart() {
				listener.onRecordStart();
			}

			@Override
			public void onUpdateHeartRate(int heartRate) {
				listener.onUpdateHeartRate(heartRate);
			}
		});
	}

	private static int heartRate(ArrayList<Short> samples) {
		double[] sound = new double[samples.size()];
		for (int i = 0; i < sound.length; i++) {
			sound[i] = samples.get(i);
		}
		HRAlg alg = new HRAlg();
		// The start time is estimated from the sample count: 16000 samples at 8000 Hz gives 2000
		// ms before now.
		alg.Prepare(System.currentTimeMillis() - sound.length * 1000L / SAMPLE_RATE, SAMPLE_RATE);
		return alg.GetHR(sound);
	}
}

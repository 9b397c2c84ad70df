/*
 * Plays a raw PCM file through an AudioTrack on a background AsyncTask and gives a listener a
 * thinned, filtered copy of the samples for waveform display. The constructor creates one
 * streaming track for 8000 Hz mono 16-bit data. startPlay launches a PlayTask that reads the file
 * in chunks of the track's minimum buffer size. For each chunk the task writes it to the track,
 * runs a recursive filter over it, then reports the shared inBuf and the progress fraction. The
 * volatile isPlaying flag is the only link from stopPlay to the running task.
 */
package com.renrito.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 播放音频，并输出实时波形数据
 * 
 */
public class AudioPlayer {
	// 繁忙标志
	private volatile boolean isPlaying;
	/**
	 * True only while a PlayTask is inside its read loop. It is set by startPlay before the task
	 * is started.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	private final int sampleRateInHz = 8000;
	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Set by init to AudioTrack.getMinBufferSize for the settings above; it sizes both the track
	 * and each chunk the task reads.
	 */
	private int bufferSizeInBytes = 0;

	File musicFile; // 播放文件
	AudioTrack audioTrack; // 播放对象

	public AudioPlayer() {
		init();
	}

	private void init() { // 初始化播放对象
		bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * 指定文件路径开始播放
	 * 
	 * @param path
	 */
	public void startPlay(String path) {
		musicFile = new File(path);
		// A missing file starts nothing and leaves isPlaying unchanged.
		if (musicFile.exists()) {
			PlayTask player = new PlayTask();
			// Set before execute so the task's loop condition holds on its first check.
			isPlaying = true;
			player.execute();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		// The task reads this flag only between chunks, so a chunk already being written still
		// plays before the track stops.
		isPlaying = false;
		Log.e("", " stopPlay  isPlaying: " + isPlaying);
	}

	/**
	 * 播放异步任务
	 * 
	 */
	class PlayTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.e("", " doInBackground  isPlaying: " + isPlaying);
			byte[] buffer = new byte[bufferSizeInBytes];
			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(musicFile))); // 读取文件
				audioTrack.play(); // 开始播放
				// Byte count taken once before reading; progress is index divided by it, so 4000
				// of 16000 bytes read gives 0.25.
				int available = dis.available();
				int index = 0;
				int step = 16; // 滤波抽样步长（字节）
				int i;
				// Ends when the flag is cleared or the stream reports no more bytes.
				while (isPlaying && dis.available() > 0) {
					i = 0;
					while (dis.available() > 0 && i < buffer.length) { // 读取文件数据到缓冲区
						buffer[i] = dis.readByte();
						i++;
					}
					// Running total of bytes read, used for progress and for the completion test.
					index += i;

					Log.e("", " while  isPlaying: " + isPlaying);
					audioTrack.write(buffer, 0, i); // 写数据进AudioTrack

					if (audioPlayListener != null){
						Log.e("", " onPlayAudioData  isPlaying: " + isPlaying);
						if(isPlaying){
							//波形信息获取
							synchronized(inBuf){
								// The list is filled and handed to the listener while holding its
								// monitor.
								int precnt=bufferSizeInBytes;
								//采用时域卷积滤波处理
								for (int ic = 0; ic <precnt; ic +=step){
									//数据足够时更新滤波输入，否则沿用先前的输入
									if( ic >= (coefLen-1)*step ){
										for (int ii=0; ii<coefLen; ii++ ){
											// Builds a little-endian 16-bit sample from the bytes
											// at k and k+1, the signed high byte shifted left 8
											// over the unsigned low byte; PreValue[3] takes the
											// pair at ic and PreValue[0] the pair 48 bytes
											// earlier.
											PreValue[ii] = (short) (((int)buffer[ic-(coefLen-ii-1)*step+1] | 0) << 8 |  (buffer[ic-(coefLen-ii-1)*step] & 0xff));
										}
									}

									// Shifts the output history one place so CurValue[3] can take
									// the new output.
									for (int ii=0; ii<coefLen-1; ii++){
										CurValue[ii] = CurValue[ii+1];
									}

									// Sum of the last four inputs weighted by bCoef minus the last
									// three outputs weighted by aCoef[1..3]; aCoef[0] is not read.
									double tmpValue=0;
									for (int ii=0; ii<coefLen; ii++){
										tmpValue += bCoef[ii]*PreValue[coefLen-ii-1];
									}
									for (int ii=1; ii<coefLen; ii++){
										tmpValue -= aCoef[ii]*CurValue[coefLen-ii-1];
									}
									CurValue[coefLen-1]=(short)tmpValue;
									// With rateX 160 and step 16, one position in ten is kept as a
									// value and its negation, giving a mirrored trace.
									if(ic%rateX == 0){
										inBuf.add(CurValue[coefLen-1]);
										inBuf.add((short)(0-CurValue[coefLen-1]));
									}
								}
								//调用实时波形显示
								audioPlayListener.onRecordData(inBuf);
							}
						}
					}
					if (audioPlayListener != null){
						Log.e("", " onUpdatePlayingProgress  isPlaying: " + isPlaying);
						if(isPlaying){
							audioPlayListener.onUpdatePlayingProgress(index * 1f
									/ available);
						}
					}
				}

				audioTrack.stop(); // 播放完成或停止，停播音频
				dis.close();
				// Completion is reported only when every byte counted at start was read, not after
				// stopPlay.
				if (audioPlayListener != null && index >= available){
					audioPlayListener.onCompletion(AudioPlayer.this);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private AudioPlayListener audioPlayListener; // 内部接口

	public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
		this.audioPlayListener = audioPlayListener;
	}

	public interface AudioPlayListener {
		void onPlayAudioData(byte[] buffer, int size);
		public void onRecordData(ArrayList<Short> data);
		// 播放完成
		void onCompletion(AudioPlayer audioPlayer);

		// 更新进度的回调
		void onUpdatePlayingProgress(float progress);
	}
	
	/**
	 * Grows by two entries per kept position and is not cleared in this class.
	 */
	private final ArrayList<Short> inBuf = new ArrayList<Short>(); // 显示缓存
	public int rateX = 160; // X方向抽稀倍率
	
	// 滤波系数
	private final double[] bCoef = {0.0181,    0.0543,    0.0543,    0.0181};
	private final double[] aCoef = {1.0000,   -1.7600,    1.1829,   -0.2781};
	// 滤波前超前数据
	private final short[] PreValue = {0,0,0,0};
	// 滤波后数据
	private final short[] CurValue = {0,0,0,0};
	private final int coefLen = bCoef.length;
	
	public int rateY = 0;  //Y方向抽稀倍率

}

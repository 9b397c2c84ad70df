/*
 * Collects 16-bit mono sound data that arrives over BLE through BleDataProcess, saves it as an 8
 * kHz PCM WAV file and hands the samples to a RecordListener. startRecord starts a looper thread
 * whose handler receives data packets and appends them to a byte buffer. recordHandler, on the
 * constructing thread's looper, forwards start, progress and completion events to the listener. A
 * recording ends when two consecutive 300 ms checks see no new data. Those checks begin one second
 * before the nominal length, and the end triggers saving, conversion for display and a delayed
 * completion event.
 */
package com.renrito.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renrito.cc.CCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SelletixAudioRecorder
{
	public interface RecordListener 
	{
		public abstract void onRecordComplete(String filename);
		public abstract void onRecordData(ArrayList<Short> lsData);
		public abstract void onRecordProgress(float percent);
		public abstract void onRecordStart();
		void onUpdateHeartRate(final int heartRate);
	}

	public final static int MSG_RECORD_START = 1;
	public final static int MSG_RECORD_PROGRESS = MSG_RECORD_START + 1;
	public final static int MSG_RECORD_COMPLETE = MSG_RECORD_PROGRESS + 1;
	public final static String WAVE_DATA = "SelletixAudioRecorder.WAVE_DATA";


	/**
	 * The expected byte count of a full recording. It is recomputed from sampleSeconds() on every
	 * progress message before use, so the initial value is never used for progress.
	 */
	private static int WAVE_DATAS_NUM = 65536; // 65536 = 4096 * 16;

	private final String TAG = "SelletixAudioRecorder";

	private static final int sampleRateInHz = 8000;
	private int bufferSize = 0;

	private final int audioSource = MediaRecorder.AudioSource.MIC;
	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private final String rawFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/original.raw";

	private AudioRecord audioRecord;
	/**
	 * Volatile because the recording thread sets it while the timeout runnable reads it on the
	 * constructing thread. It becomes true on the first data packet, not in startRecord.
	 */
	private volatile boolean isRecording = false;
	private RecordListener 		recordListener = null;
	private final ArrayList<Byte> waveDatsBuff = new ArrayList<>();

	private String targrtFilePath;
    /**
     * Counts the 300 ms timeout ticks since the last progress message.
     */
    private int timeoutCnt = 0;
    /**
     * The no-argument Handlers bind to the looper of the thread that constructs the recorder, so
     * handler and recordHandler both run there and timeoutCnt is only changed on that thread.
     */
    Handler handler=new Handler();
    Handler audioRecordHandler = null;
    Handler recordHandler = null;

    private final Runnable timeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                timeoutCnt ++;
                // A progress message resets the count, so the timeout message goes out only after
                // two ticks in a row see no new data.
                if (timeoutCnt > 1) {
                    if (audioRecordHandler != null) {
                        Message msg = audioRecordHandler.obtainMessage();
                        msg.what = AudioRecordThread.MSG_RECORD_TIMEOUT;
                        audioRecordHandler.sendMessage(msg);
                    }
                }
                // Rescheduled only while recording, so clearing isRecording, by stopRecord or by
                // completion, ends the ticks.
                handler.postDelayed(this, 300);
            }
        }
    };

	public boolean isRecording()
	{
		return isRecording;
	}

    private final ArrayList<Short> inBuf = new ArrayList<Short>();
	//DSP Filter//DSP 滤波器系数
    private final double[] bCoef = new double[]{0.0181, 0.0543, 0.0543,0.0181};
    private final double[] aCoef = new double[]{1, -1.76, 1.1829, -0.2781};
    /**
     * PreValue holds the last four inputs, oldest first, and CurValue holds the last outputs. Both
     * keep their values across filter calls.
     */
    private final short[] PreValue = new short[]{0, 0, 0, 0}	;
    private final short[] CurValue = new short[]{0, 0, 0, 0}	;
    private final int coefLen = bCoef.length;

	public int rateX = 30;
	public int rateY = 0;

	public SelletixAudioRecorder()
	{
		init();
		initRecordHandler();
	}

	private void init()
	{
		bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
	}

    /* packet send handler for record */
	@SuppressLint("HandlerLeak")
	private void initRecordHandler(){
        recordHandler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                if ( MSG_RECORD_START == msg.what )
                {
                    if ( recordListener != null )
                    {
                        recordListener.onRecordStart();
                    }
                    // Schedules the first timeout check one second before the nominal end. If
                    // sampleSeconds() returns 10, the first tick runs after 9000 ms.
                    handler.postDelayed(timeoutCheckRunnable, sampleSeconds() * 1000 - 1000);
                }
                else if (MSG_RECORD_PROGRESS == msg.what)
                {
                    int wavesize = msg.arg1;
                    // Two bytes per 16-bit sample: with 10 seconds this is 10*2*8000 = 160000
                    // bytes, so 80000 received bytes report 0.5. The ratio is not clamped and can
                    // pass 1.
                    WAVE_DATAS_NUM = sampleSeconds() * 2 * sampleRateInHz;
                    double progress = (double)wavesize * 1.0 / (double)(WAVE_DATAS_NUM * 1.0);
                    if ( recordListener != null )
                    {
                        recordListener.onRecordProgress((float)progress);
                    }
                    timeoutCnt = 0;
                }
                else if (MSG_RECORD_COMPLETE == msg.what)
                {
                    if ( recordListener != null )
                    {
                        recordListener.onRecordProgress(1);
                        recordListener.onRecordComplete(targrtFilePath);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Clears whatever handler BleDataProcess was sending to, so no packets are delivered until
        // a recording thread registers its own handler.
        BleDataProcess.getInstance(CCApplication.getAppContext()).setSendHandler(null);
    }

	public void startRecord(String savedFilePath )
	{
		targrtFilePath = savedFilePath;
		waveDatsBuff.clear();

        // Quits the earlier recording thread's looper so that thread ends. The new thread then
        // registers its own handler.
        if (audioRecordHandler != null) {
            audioRecordHandler.getLooper().quit();
        }
        Thread audioRecordThread = new Thread(new AudioRecordThread());
        audioRecordThread.start();
	}

	public void stopRecord()
	{
        // Only stops the timeout ticks. The recording thread keeps running, and no save or
        // completion is triggered here.
        isRecording = false;
	}

	public void release()
	{
		audioRecord.release();
		if (audioRecordHandler != null) {
			audioRecordHandler.getLooper().quit();
		}
	}
	
	//------------------------------------------------
	/* 添加收到的心音(WAVE格式)数据 */
	private void processWaveDatas( final byte[] datas )
	{
		// An empty buffer marks the first packet of a recording, so the start event is sent once
		// per recording. startRecord and completion both empty the buffer.
		if ( waveDatsBuff.size() == 0 )
		{
			isRecording = true;
            if (recordHandler != null) {
                Message msg = recordHandler.obtainMessage();
                msg.what = MSG_RECORD_START;
                recordHandler.sendMessage(msg);
            }
		}

		for ( int i = 0; i < datas.length; i++ )
		{
			waveDatsBuff.add( datas[i] );
		}

        if (recordHandler != null) {
            Message msg = recordHandler.obtainMessage();
            msg.what = MSG_RECORD_PROGRESS;
            // arg1 carries the total bytes received so far, which the progress branch divides by
            // the expected size.
            msg.arg1 = waveDatsBuff.size();
            recordHandler.sendMessage(msg);
        }
	}
	
	/* 收取完成 */
	private void waveDatasReceiveComplete()
	{
		// 保存到本地 
		saveWave( targrtFilePath );

		// Must run before the clear below because it reads the same buffer.
		resampleWaveDatasForView( waveDatsBuff );
		isRecording = false;

		waveDatsBuff.clear();

        if (recordHandler != null)
        {
            Message msg = recordHandler.obtainMessage();
            msg.what = MSG_RECORD_COMPLETE;
            recordHandler.sendMessageDelayed(msg, 2000);
        }
	}

	/* 保存到本地 */
	private void saveWave( String outFilename )
	{
		if ( waveDatsBuff.size() == 0 )
		{
			return;
		}

		// An empty name falls back to a timestamped .wav file under
		// BCUtil.getHeartVolumnWAVPath().
		if ( outFilename.isEmpty() )
		{
			outFilename = BCUtil.getHeartVolumnWAVPath() + "/" + BCUtil.getTimeString("yyyy-MM-dd-HHmmss")  + ".wav";
		}

		Log.d(TAG, "save wave file " + outFilename);

		long longSampleRate = sampleRateInHz;
        int channels = 1;  
        long totalAudioLen = 0;  
        long totalDataLen = totalAudioLen + 36;  
        // 16 bits * 8000 Hz * 1 channel / 8 = 16000 bytes per second.
        long byteRate = 16 * longSampleRate * channels / 8;  

		FileOutputStream out;  
		try
		{
			out = new FileOutputStream(outFilename);
			
			// write wave header
			totalAudioLen = waveDatsBuff.size();
			// The RIFF size counts everything after its own 8-byte field: 36 more header bytes
			// plus the data. For example, 160000 data bytes give 160036.
			totalDataLen = totalAudioLen + 36;
			writeWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
			
			byte[] data = new byte[waveDatsBuff.size()];
			for ( int i = 0; i < waveDatsBuff.size(); i++ )
			{
				data[i] = waveDatsBuff.get(i);
			}
			out.write(data);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A part-written file is removed, so the callers' fileExists checks find no recording.
			new File(outFilename).delete();
		}
		
	}
	
	/**
	 * Writes the 44-byte canonical PCM WAV header with every multi-byte field little-endian. For
	 * example, a byte rate of 16000 becomes 0x80, 0x3E, 0x00, 0x00 at offsets 28 to 31.
	 */
	private void writeWaveFileHeader( FileOutputStream out, long totalAudioLen, long totalDataLen, long sampleRate, int channels, long byteRate ) throws IOException
	{
        byte[] header = new byte[44];  
          
        header[0] = 'R'; // RIFF  
        header[1] = 'I';  
        header[2] = 'F';  
        header[3] = 'F';  
        header[4] = (byte) (totalDataLen & 0xff); //数据大小  
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);  
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);  
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);  
        header[8] = 'W'; // WAVE  
        header[9] = 'A';  
        header[10] = 'V';  
        header[11] = 'E';  
        header[12] = 'f'; // 'fmt ' 波形格式标志  
        header[13] = 'm';  
        header[14] = 't';  
        header[15] = ' ';  
        header[16] = 16; // 过滤字节,一般为0x10=16  
        header[17] = 0;  
        header[18] = 0;  
        header[19] = 0;  
        header[20] = 1; // 格式类别 (PCM形式采样数据)  
        header[21] = 0;  
        header[22] = (byte) channels;// 通道数  
        header[23] = 0;  
        header[24] = (byte) (sampleRate & 0xff);//采样率  
        header[25] = (byte) ((sampleRate >> 8) & 0xff);  
        header[26] = (byte) ((sampleRate >> 16) & 0xff);  
        header[27] = (byte) ((sampleRate >> 24) & 0xff);  
        header[28] = (byte) (byteRate & 0xff);  
        header[29] = (byte) ((byteRate >> 8) & 0xff);  
        header[30] = (byte) ((byteRate >> 16) & 0xff);  
        header[31] = (byte) ((byteRate >> 24) & 0xff);  
        header[32] = (byte) (channels * 16 / 8); // 块对齐  
        header[33] = 0;  
        header[34] = 16; // 采样位数  
        header[35] = 0;  
        header[36] = 'd';  
        header[37] = 'a';  
        header[38] = 't';  
        header[39] = 'a';  
        header[40] = (byte) (totalAudioLen & 0xff);  
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);  
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);  
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);  
        out.write(header, 0, 44);  
	}
	
	/**
	 * Runs the IIR filter over little-endian 16-bit samples, stepping 2 bytes at a time. Each
	 * output is appended twice, as the value and then its negation, to inBuf without clearing it,
	 * and the whole list is then passed to the listener.
	 */
	private void filterWaveDatasForView( ArrayList<Byte> audiodata )
	{
		int len = audiodata.size();
		double tmpVal = 0.0;
		int stuffSize = 2;
		
		for(int i = 0; i < len ; i = i + stuffSize){

			tmpVal = 0.0;

			// 前几个采样不足以填满滤波器输入时，沿用上一次的输入值
			if(i >= (coefLen - 1)*stuffSize){
				for (int k = 0; k < coefLen; k++) {
					// The low byte is masked to 0-255 while the high byte is sign-extended before
					// the shift, so bytes 0x00, 0xFF give -256.
					PreValue[k] = (short) (  ((audiodata.get(i- (coefLen-k-1)*stuffSize) & 0xff)|(((short)audiodata.get(i - (coefLen-k-1)*stuffSize + 1)) << 8) ) );
				}
			}


			// Shifts past outputs one slot left. After the new output overwrites index coefLen-1,
			// y[n-1], y[n-2] and y[n-3] sit at indices 2, 1 and 0 for the feedback sum.
			for (int k = 0; k < coefLen - 1; k++) {
				CurValue[k] = CurValue[k + 1];
			}
			
			short tmp0;
			for ( int k = 0; k < coefLen; k++ )
			{
				// PreValue is oldest first, so reading it backwards pairs bCoef[0] with the newest
				// input.
				tmp0 = PreValue[coefLen - k - 1];
				tmpVal += ( bCoef[k] * tmp0 );
			}

			for ( int k = 1; k < coefLen; k++ )
			{
				tmpVal -= ( aCoef[k] * CurValue[coefLen - k - 1]);
			}

			// The cast truncates toward zero and then keeps only the low 16 bits, so an
			// out-of-range output wraps rather than saturating.
			CurValue[coefLen - 1] = (short) tmpVal;			
			inBuf.add((short)(CurValue[coefLen-1]));
			inBuf.add((short)(0-CurValue[coefLen-1]));
		}

		if ( recordListener != null )
		{
			recordListener.onRecordData( inBuf );
		}
	}

	/* 将字节数据转换为16位采样用于显示 */
	private void resampleWaveDatasForView( ArrayList<Byte> audiodata )
	{
		int len = audiodata.size();
		short tmp;
		
		inBuf.clear();
		// Pairs bytes little-endian into signed samples; for example, 0x34, 0x12 give 4660 and
		// 0xFF, 0xFF give -1. An odd trailing byte is dropped.
		for(int i = 0; i < len/2 ; i++){

			int lByte = ((int)audiodata.get(i * 2).byteValue()) & 0xff;
			int hByte = ((int)audiodata.get(i * 2 + 1).byteValue()) & 0xff;
			tmp = (short) (lByte | (hByte << 8));
			inBuf.add((short)(tmp));
		}

		if ( recordListener != null )
		{
			recordListener.onRecordData( inBuf );
		}			
	}	
	
	/** The nominal length of one recording. */
	protected int sampleSeconds()
	{
		return BCConfig.LungSoundSampleSeconds;
	}

	public void setRecordListener( RecordListener recordListener )
	{
		this.recordListener = recordListener;
	}

	/**
	 * Body of the recording thread. It gets its own Looper so BleDataProcess and the timeout
	 * runnable can post to it, and it runs until startRecord or release quits that looper.
	 */
	class AudioRecordThread implements Runnable {

        /**
         * Equal in value to MSG_RECORD_START, but in this code the two are only ever sent to
         * different handlers.
         */
        public static final int MSG_RECORD_TIMEOUT = 1;
	
		@Override
		public void run()
		{
			Looper.prepare();//每一个使用Handler的线程必使用，使当前工作专注于一个任务
            Looper mLooper = Looper.myLooper();//获取当前线程的Looper对象
            // receive sppData and deal, here
            audioRecordHandler = new Handler(mLooper)//创建一个识别句柄，并指定句柄所绑定的Looper，用于当前线程消息的接受
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Log.d(TAG, "audioRecordHandler received msg " + msg.what);
                    if  (  MSG_RECORD_TIMEOUT == msg.what )
                    {
                        // A timeout that was queued after completion already cleared the buffer
                        // does nothing.
                        if ( waveDatsBuff.size() > 0 )
                        {
                            waveDatasReceiveComplete();
                        }
                    }
                    else
                    if (2 == msg.what) // SPP data from BleDataProcess
                    {
                        // Data packets use code 2 and carry their bytes under the
                        // BleDataProcess.EXTRA_DATA key.
                        Bundle data = msg.getData();
                        if ( data != null )
                        {
                            final byte[] spp = data.getByteArray( "BleDataProcess.EXTRA_DATA" );

                            if ( spp != null )
                            {
                                processWaveDatas(spp);
                            }
                        }
                    }
                }
            };

            // Registered after the handler exists and before loop() starts, so messages sent in
            // between wait in this thread's queue.
            BleDataProcess.getInstance(CCApplication.getAppContext()).setSendHandler(audioRecordHandler);
            Looper.loop();
		}
	}

}

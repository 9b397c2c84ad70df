/*
 * Receives raw ECG packets, turns them into 16-bit samples and records them. getEcgInfo strips an
 * optional four-byte header and passes the bytes to parseFor16. Once recording has started,
 * parseFor16 adds samples to three buffers: wavelist as bytes for WAV files, inBuf as shorts for
 * the listener's live display, and ecglist as EcgData objects processed every 20 long packets.
 * When wavelist reaches 65536 bytes, saveWave writes a WAV file with a 44-byte header and empties
 * it. The Runnable r stops recording by clearing the buffers and telling the listener.
 */
package com.renrito.utils;

import android.os.Handler;
import android.util.Log;

import com.renrito.cc.CCApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BleEcgData {
	private static final String TAG = "BleEcgData";
	// 蓝牙数据
	public final static String ACTION_DATA_NOTIFY = "com.local.ecg.ble.BleEcgData.ACTION_DATA_NOTIFY";
	public static final String EXTRA_UUID = "com.local.ecg.ble.BleEcgData.EXTRA_UUID";
    public static final String EXTRA_DATA = "com.local.ecg.ble.BleEcgData.EXTRA_DATA";

	private final int MAX_PKG_NUM = 20;
	/**
	 * Counts packets longer than four bytes since the last ecglist batch; reset at MAX_PKG_NUM.
	 */
	private int pktNum = 0;
	private final int preseq = 0;

	/**
	 * Gate for parseFor16: set when a start notification is seen, cleared by r.
	 */
	boolean canstart;
    public String outFilename;
    private BlueRecordListener blueRecordListener;
	private final ArrayList<EcgData> ecglist = new ArrayList<EcgData>();
    private final ArrayList<Byte> wavelist = new ArrayList<Byte>();
	private final ArrayList<Short> inBuf = new ArrayList<Short>();
	  private final List<String> datasList = new ArrayList<String>();

	// ECG过滤用的系数数组
	private final boolean enableFilter = false;
	double[] CA = { 1.0, -1.997778559442931, 0.997781024105973 };
	double[] CB = { 0.998889895887226, -1.997779791774452, 0.998889895887226 };
	double[] dch1mv = { 0, 0, 0 };
	double[] dch2mv = { 0, 0, 0 };
	double[] dch3mv = { 0, 0, 0 };
	double[] hpdch1mv = { 0, 0, 0 };
	double[] hpdch2mv = { 0, 0, 0 };
	double[] hpdch3mv = { 0, 0, 0 };

	double dGCh1 = 100;
	double dGCh2 = 100;
	double dGCh3 = 100;

	double[][] ecgDat = new double[4][3];

	public BleEcgData() {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 3; j++)
				ecgDat[i][j] = (double) 0;
		wavelist.clear();
	}

	// 心电数据，原始数据
	public void getEcgInfo(byte[] value, String deviceName) {
		if (value == null) {
            Log.d(TAG, "onCharacteristicChanged : value is null");
			return;
		}
		// 开始接收通知时启动录制
		if(value.length > 0 && CCApplication.getInstance().getStatusbluenotify()==1){
			blueRecordListener.onBlueRecordDataStart();
			canstart = true;
		}

        // Short packets are parsed whole and then reach the else branch below, which logs a length
        // message; they don't count toward pktNum.
        if( value.length <= 4)
        {
            parseFor16(value);
        }
        if( value.length > 4)
        {
            // 以"##"开头的包去掉4字节包头
            if(value[0] == '#'&& value[1] == '#') {
                int totalNum = value.length - 4;
                byte[] rawData = new byte[totalNum];
                for (int i = 0; i < totalNum; i++) {
                    rawData[i] = value[i + 4];
                }
                parseFor16(rawData);
            }else{
                parseFor16(value);
            }

            pktNum++;
            // On every 20th long packet the queued samples are copied to ecgout and
            // calcChannelValue runs on each before ecglist is emptied.
            if (pktNum >= MAX_PKG_NUM) {
                ArrayList<EcgData> ecgout = new ArrayList<EcgData>();

                for (int i = 0; i < ecglist.size(); i++) {
                    EcgData out = ecglist.get(i);
                    ecgout.add(out);
                }

                for (int i = 0; i < ecgout.size(); i++) {
                    EcgData data = ecgout.get(i);
                    data.calcChannelValue();
                }
                ecglist.clear();
                pktNum = 0;
            }
        }
		else {
            Log.d(TAG, "onCharacteristicChanged : value len error " + value.length);
        }
    }

	
    public void parseFor16(byte[] value){

        // Before a start notification, incoming bytes are ignored entirely, the listener callback
        // included.
        if(canstart){
        for(int i=0;i < value.length/2;i++) {
            // Pairs are little-endian and an odd trailing byte is dropped. tmp is the unsigned
            // value, so bytes 0xFF, 0xFF give 65535 here and -1 once cast to short for inBuf.
            int tmp = (value[i * 2] & 0xff) | ((value[i * 2 + 1] & 0xff) << 8);
            // Splits tmp back into the same two bytes, so wavelist keeps the input order, low byte
            // first, as the WAV data needs.
            byte[] rst = {(byte) (tmp & 0xff), (byte) (tmp >> 8 & 0xff)};
                wavelist.add(rst[0]);
                wavelist.add(rst[1]);
                inBuf.add((short) tmp);
                }
        	    
        int count = value.length/2;
        for (int i = 0; i < count; i++) {
            EcgData tmp = new EcgData();
            // Unsigned low byte plus signed high byte times 256. For example, 0x10 and 0x02 give 16 +
            // 512 = 528.
            int val = ((value[i*2] & 0xff) + value[i*2+1] *256);
            tmp.v[0] = (double) val;
            ecglist.add(tmp);
        }

        Log.d(TAG, "wave datas cnt:" +wavelist.size());
            // Passes the whole growing inBuf, not just this packet's samples; only r empties it.
            blueRecordListener.onBlueRecordData(inBuf);
            // 65536 bytes is 32768 samples, 4.096 seconds at 8000 samples per second.
            if(wavelist.size()>=65536){
                saveWave();
                wavelist.clear();
            }
    }
    }
    /**
     * 保存录音数据到文件
     */
    private void saveWave() {
        // An empty buffer writes no file.
        if (wavelist.size()==0) return;
                long mySamplesPerSecond = 8000;
                // The RIFF chunk size is the data size plus the 36 header bytes after the size
                // field; the byte rate is 1 * 8000 * 16 / 8 = 16000.
                long myChunkSize = 36 + wavelist.size();
                long myChunkSize2 = wavelist.size();
                long myChannels = 1;
                long myBitsPerSample = 16;
                long myByteRate = myChannels * mySamplesPerSecond
                        * myBitsPerSample / 8;
            //record output file name
                outFilename = BCUtil.getHeartVolumnWAVPath() + "/" + getTimeString("yyyy-MM-dd-HHmmss") + ".wav";

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(outFilename);

                    writeWaveFileHeader(out, myChunkSize2, myChunkSize,
                            mySamplesPerSecond, (int) myChannels, myByteRate);
                    // Copies the boxed list into a byte array for one write after the header.
                    byte[] data = new byte[wavelist.size()];
                    for(int i = 0; i < wavelist.size(); i++){
                        data[i] = wavelist.get(i);
                    }
                    out.write(data);

                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
    }
    /**
     * wav 文件头编写
     *
     * @param out
     * @param myDataSize
     * @param myChunkSize
     * @param mySamplesPerSecond
     * @param myChannels
     * @param myByteRate
     * @throws IOException
     */
    private void writeWaveFileHeader(FileOutputStream out, long myDataSize,
                                      long myChunkSize, long mySamplesPerSecond, int myChannels,
                                      long myByteRate) throws IOException {
        // Multi-byte fields are little-endian, low byte first; for 8000 Hz, bytes 24 to 27 are
        // 0x40, 0x1F, 0, 0.
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (myChunkSize & 0xff);
        header[5] = (byte) ((myChunkSize >> 8) & 0xff);
        header[6] = (byte) ((myChunkSize >> 16) & 0xff);
        header[7] = (byte) ((myChunkSize >> 24) & 0xff);
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte) myChannels;
        header[23] = 0;
        header[24] = (byte) (mySamplesPerSecond & 0xff);
        header[25] = (byte) ((mySamplesPerSecond >> 8) & 0xff);
        header[26] = (byte) ((mySamplesPerSecond >> 16) & 0xff);
        header[27] = (byte) ((mySamplesPerSecond >> 24) & 0xff);
        header[28] = (byte) (myByteRate & 0xff);
        header[29] = (byte) ((myByteRate >> 8) & 0xff);
        header[30] = (byte) ((myByteRate >> 16) & 0xff);
        header[31] = (byte) ((myByteRate >> 24) & 0xff);
        // Block align is channels times two bytes; bits per sample is fixed at 16 whatever the
        // arguments.
        header[32] = (byte) (myChannels * 16 / 8); // block align
        header[33] = 0;
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (myDataSize & 0xff);
        header[41] = (byte) ((myDataSize >> 8) & 0xff);
        header[42] = (byte) ((myDataSize >> 16) & 0xff);
        header[43] = (byte) ((myDataSize >> 24) & 0xff);
        out.write(header, 0, 44);
    }

    private void writeFile(){
        	try {
            FileOutputStream fileOutputStream = null;
            PrintStream printStream = null;
    		String fileName = BCUtil.getHeartVolumnWAVPath() + "/" + getTimeString("yyyy-MM-dd-HHmmss") + "-AB.txt";
				fileOutputStream = new FileOutputStream(fileName,
						true);
            printStream = new PrintStream(fileOutputStream);
            for(String string : datasList){
            	printStream.print(string);
            }
            printStream.flush();
            printStream.close();
            fileOutputStream.close();
    		datasList.clear();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对数据算法处理，此处只做拷贝
     *
     * @param data
     * @return
     */
    private EcgData filter(EcgData data) {
        EcgData out = new EcgData();
        out.v[0] = data.v[0];
        out.v[1] = data.v[1];
        out.v[2] = data.v[2];
        return out;
    }

    //声明定时器
    Handler mHandler = new Handler();
    // 停止录制：清空缓存并通知监听者
    Runnable r = new Runnable() {

		
		@Override
		public void run() {

            // Clears the buffers without calling saveWave, so bytes gathered since the last file
            // are discarded; with canstart false, parseFor16 ignores data until the next start
            // notification.
            inBuf.clear();
            wavelist.clear();
            canstart = false;
			blueRecordListener.onBlueRecordDataStop();
			
		}

	};

    public void start(String uuid) {
		Log.d(TAG, "start ");
	}
	
	public void stop() {
		Log.d(TAG, "stop ");
	}


    /**
     * Formats the current time in GMT+08:00 regardless of the device's zone, with a new formatter
     * on each call.
     */
    public static String getTimeString(String strFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
        Date curDate = new Date(
                System.currentTimeMillis());// 获取当前时间
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        String strVal = formatter.format(curDate);
        return strVal;
    }
    public interface BlueRecordListener {
        //添加接收底层传输的实时数据
        void onBlueRecordData(byte[] data, int len);
        void onBlueRecordData(ArrayList<Short> data);
        //录制完成
        void onBlueRecordComplete(String fileName);
        // 录音启动
        void onBlueRecordDataStart();
        // 录音停止
        void onBlueRecordDataStop();
        //更新心率
        void onBlueUpdateHeartRate(int heartrate);
    }

    /**
     * Must be called before recording starts; getEcgInfo, parseFor16 and r call the listener
     * without a null check.
     */
    public void setRecordListener(
            BlueRecordListener blueRecordListener) {
        this.blueRecordListener = blueRecordListener;
    }


}

/*
 * Global settings kept in static fields: server base URLs, a debug switch, database name,
 * measurement and key type codes, sample durations, session values and an input filter for text
 * fields. Fields not declared final can be reassigned at run time.
 */
package com.renrito.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class BCConfig {
	public static final String Weixin_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static String ServerIP = "http://server.example:8080/api/";
    public static String DownloadBaseUrl = "http://server.example:8080";

    // Define release or debug
    public static boolean	debug  = true;

    public static int HTTP_TIME_OVER = 10000;

    public static final String DB_NAME = "bcard_db";
    public static  int BLECardType = 2;

    /**
     * Measurement types are plain int codes numbered 0 to 3.
     */
    public static final int MeasureType_lungVolume = 0;
    public static final int MeasureType_HeartVolume = 1;
    public static final int MeasureType_HeartRate = 2;
    public static final int MeasureType_ZiZhen = 3;

    // 密钥类型选择
    public static String PasswdType_UserName = "00";
    public static String PasswdType_Card = "01";
    public static String PasswdType_EID = "02";

    // 密钥硬件的PAMID
    public static final String PAMID_STRING = "1234567890ABCDEFFEDCBA0987654321".toUpperCase();

    // 心音、肺音采样时长（秒）
    public static int HeartSoundSampleSeconds = 8;
    public static int LungSoundSampleSeconds = 5;

    public static String SessionId = "";
    public static String LoginSeqID = "";
    public static String ChargeType_ALIPAY = "01";
    public static String ChargeType_WECHAT = "02";
    public static int RecentCount = 30;

    // 只允许字母、数字、'_'和'-'
    public static InputFilter  inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // If any character is not a letter, digit, underscore or hyphen, the whole inserted
            // range is rejected: pasting "ab c" inserts nothing, because returning "" replaces the
            // entire source. Character.isLetterOrDigit also accepts non-Latin letters and digits.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) &&
                        !Character.toString(source.charAt(i)).equals("_") &&
                        !Character.toString(source.charAt(i)).equals("-"))
                {
                    return "";
                }
            }
            // Returning null keeps the input as entered.
            return null;
        }
    };

}

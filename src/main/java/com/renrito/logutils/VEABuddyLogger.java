/*
 * Appends timestamped debug and error lines to one text file on external storage through a lazily
 * created shared instance, and caps the file's length. Either getInstance overload creates the
 * instance and its directory on the first call. debug and error each build a line from the date,
 * level, tag and message, create the file if needed, then pass the line to writeLog. writeLog
 * appends it, counts the lines, and has delLine drop the oldest excess lines so the file holds at
 * most LOG_MAX_LINE lines. Exceptions raised while the file is written are caught and reported to
 * the console log.
 */
package com.renrito.logutils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VEABuddyLogger {

	final private static String TAG = "TYBLogger";

	/**
	 * Line cap enforced by writeLog; a file of 6005 lines after an append makes delLine drop the
	 * first 5.
	 */
	final public static int LOG_MAX_LINE = 6000;
	
	/**
	 * Computed once when the class initialises, since it is a static final field.
	 */
	final public static String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/TYB/tyb.txt";

	/**
	 * Shared instance, set by whichever getInstance overload runs first.
	 */
	private static VEABuddyLogger mVEABuddyLogger;

	public static VEABuddyLogger getInstance(Context context) {
		if (mVEABuddyLogger == null) {
			mVEABuddyLogger = new VEABuddyLogger();
			mVEABuddyLogger.createSDDir(Environment
					.getExternalStorageDirectory() + "/TYB/");
		}

		return mVEABuddyLogger;
	}

	public static VEABuddyLogger getInstance() {
		if (mVEABuddyLogger == null) {
			mVEABuddyLogger = new VEABuddyLogger();
			mVEABuddyLogger.createSDDir(Environment
					.getExternalStorageDirectory() + "/TYB/");
		}

		return mVEABuddyLogger;
	}

	/**
	 * mkdir creates only the last path segment and its result is ignored, so an already existing
	 * directory is not an error.
	 */
	public File createSDDir(String dirName) {

		File dir = new File(dirName);

		dir.mkdir();

		return dir;
	}

	public void debug(String TAG, Object message) {

		// If /sdcard is absent the method returns before any formatting or file I/O.
		File file = new File("/sdcard");
		boolean exist = false;
		if (!file.exists()) {
			exist = false;
		} else {
			exist = true;
		}
		if(!exist){
			return;
		}
		
		StringBuffer content = new StringBuffer();
		// A new formatter on each call; the pattern ends in milliseconds after a colon.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		sdf.setTimeZone(TimeZone.getDefault());
		String currentDate = sdf.format(new Date());

		content.append(currentDate);
		content.append(" : debug : ");
		content.append(TAG);
		content.append(" : ");
		content.append(message);
		content.append("\n");

		try {

			File myFile = new File(FILE_PATH);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			// The file gets the finished line through writeLog, which also trims it.
			writeLog(content.toString(), new File(FILE_PATH));

		} catch (Exception e) {
			Log.e(VEABuddyLogger.TAG, "an error occured while writing file...",
					e);
		}
	}

	public void error(String TAG, Object message) {
		
		// Same gating, formatting and writing as debug; only the " : error : " level marker
		// differs.
		File file = new File("/sdcard");
		boolean exist = false;
		if (!file.exists()) {
			exist = false;
		} else {
			exist = true;
		}
		if(!exist){
			return;
		}

		StringBuffer content = new StringBuffer();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		sdf.setTimeZone(TimeZone.getDefault());
		String currentDate = sdf.format(new Date());

		content.append(currentDate);
		content.append(" : error : ");
		content.append(TAG);
		content.append(" : ");
		content.append(message);
		content.append("\n");

		try {

			File myFile = new File(FILE_PATH);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			writeLog(content.toString(), new File(FILE_PATH));

		} catch (Exception e) {
			Log.e(VEABuddyLogger.TAG, "an error occured while writing file...",
					e);
		}
	}

	// Appends the text, then trims the oldest lines once the file exceeds LOG_MAX_LINE
	private void writeLog(String text, File file) {
		int lineCount = 0;
		StringBuffer sb = new StringBuffer();
		try {
			// Append mode puts the new line at the end, and because it is written before the
			// count, the count includes it.
			FileWriter fwt = new FileWriter(FILE_PATH, true);
			try {
				fwt.write(text);
			} finally {
				fwt.close();
			}
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp;
			try {
				// The whole file is read back to count its lines, so each call costs time
				// proportional to the file's size.
				while ((temp = br.readLine()) != null) {
					lineCount++;
					sb.append(temp).append("\r\n");
				}
			} finally {
				br.close();
			}
			// Only the excess over the cap is cut: 6001 lines gives cutCount 1, which leaves
			// exactly 6000.
			if (lineCount > LOG_MAX_LINE) {
				int cutCount = lineCount - LOG_MAX_LINE;
				delLine(file, cutCount);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rewrites the file without its first deleteCount lines
	private void delLine(File file, int deleteCount) {
		int lineCount = 0;
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp;
			try {
				while ((temp = br.readLine()) != null) {
					lineCount++;
					if (lineCount > deleteCount) {
						sb.append(temp).append("\r\n");
					}
				}
			} finally {
				br.close();
			}
			// Opening without append truncates the file before the kept lines are written back.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				bw.write(sb.toString());
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

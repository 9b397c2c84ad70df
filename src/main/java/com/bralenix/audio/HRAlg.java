/*
 * Declares three native methods; their behaviour lives entirely in native code, not Java.
 */
package com.bralenix.audio;

public class HRAlg {

	public native void Prepare(long ts, int fs);
	public native int GetHR(double[] d);
	public native long[] GetPeakArray();

}

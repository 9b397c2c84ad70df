package org.HeartRate;

/**
 * Heart rate from the camera brightness signal. The native code is in libAlg (src/main/c/alg.c);
 * the callers load it with System.loadLibrary("Alg") before creating this object.
 */
public class Alg {

	/**
	 * sig: raw brightness of each preview frame, fps: samples per second.
	 * Returns beats per minute, or -1 when the signal shows no clear rhythm.
	 */
	public native int GetHR(double[] sig, double fps);

}

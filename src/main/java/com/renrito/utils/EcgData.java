/*
 * Holds one frame of seven ECG channel values and lets it pass between Android components as a
 * Parcelable, written and read as exactly seven doubles in index order. calcChannelValue turns the
 * first three raw inputs into the seven derived leads in place.
 */
package com.renrito.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class EcgData implements Parcelable {
	
	public Double[] v = null;
	public double vv = 0.0;
	private final int channel_num = 7;

	public static final Parcelable.Creator<EcgData> CREATOR = new Parcelable.Creator<EcgData>() {

		@Override
		public EcgData createFromParcel(Parcel in) {

			EcgData dest = new EcgData();
			for (int i = 0; i < dest.getChannel_num(); i++) {
				dest.v[i] = (Double) in.readDouble();
			}
			return dest;
		}

		@Override
		public EcgData[] newArray(int size) {

			return new EcgData[size];
		}

	};

	public EcgData() {
		v = new Double[channel_num];
		for (int i = 0; i < channel_num; i++) {
			v[i] = 0D;
		}
	}

	public int getChannel_num() {
		return channel_num;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		for (int i = 0; i < channel_num; i++) {
			dest.writeDouble(v[i]);
		}

	}

	public void calcChannelValue()
	{
		/*
		 * 7导联
		 */
		double vI = this.v[0];
		double vII = this.v[1];
		double vV = this.v[2];
		// vv keeps the raw third input, because the loop below replaces v[2] with vIII.
		vv = vV;
		if (getChannel_num() < 4)
		{
			return;
		}

		// For vI=1, vII=3, vV=2 this gives vIII=2, aVR=-2, aVL=-0.5, aVF=2.5 and C1=2-4/3≈0.67.
		// These overwrite v[0..6], so a second call would read vIII where vV was.
		double vIII = vII - vI;
		double aVR = -(vI + vII)/2;
		double aVL = (vI - vIII)/2;
		double aVF = (vII + vIII)/2;
		double C1 = vV - (vI + vII)/3;

		double[] v = {vI, vII, vIII, aVR, aVL, aVF, C1};
		int channel =getChannel_num();
		if (channel > 7)
		{
			channel = 7;
		}

		for (int n = 0; n < channel; n++)
		{
			this.v[n] = v[n];
		}

	}

}

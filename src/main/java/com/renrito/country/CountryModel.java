/*
 * Holds one country entry's name, number and sort key, plus a copy of the number with every hyphen
 * and whitespace character removed.
 */
package com.renrito.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
	public String countryName;
	public String countryNumber;
	public String simpleCountryNumber;
	public Drawable contactPhoto;
	public String countrySortKey;
	
	public CountryModel(String countryName, String countryNumber, String countrySortKey) {
		this.countryName = countryName;
		this.countryNumber = countryNumber;
		this.countrySortKey = countrySortKey;
		// A null number leaves simpleCountryNumber null; "86 10-1234" becomes "86101234".
		if (countryNumber != null) simpleCountryNumber = countryNumber.replaceAll("\\-|\\s", "");
	}
}

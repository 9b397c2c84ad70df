/*
 * Holder of three string fields, each starting out empty.
 */
package com.renrito.country;

public class CountrySortToken {
	// 姓名全拼
	public String wholeSpell = "";
	// 姓名简拼
	public String simpleSpell = "";
	
	public String chName = "";
}

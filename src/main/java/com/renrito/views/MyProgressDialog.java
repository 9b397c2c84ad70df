/*
 * ProgressDialog that back presses and outside touches cannot close, built with either the default
 * theme or a given one.
 */
package com.renrito.views;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

}

/*
 * Non-cancelable dialog holding a round progress view and a message. The constructor inflates the
 * view, and onCreate attaches it. startAnimation sets the progress view to a fixed 40 percent and
 * hides its text. It then spins the view endlessly about its centre and shows a wait message.
 */
package com.renrito.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.renrito.cc.R;

public class MeasureProgressDialog extends Dialog {

	Context context;
	View view;

	RoundProgressView progressview;
	float denisty;
	
	Animation anim;

	Button btn_left;
	Button btn_right;

	TextView tv_content;
	TextView tv_title;

	View line_vertical;

	public MeasureProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.layout_progressdialog, null);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		setCancelable(false);
		denisty = context.getResources().getDisplayMetrics().density;
		progressview = (RoundProgressView) view.findViewById(R.id.progressview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}

	/**
	 * Takes a fraction from 0 to 1; e.g. 0.4 becomes 40, and the int cast truncates, so 0.999
	 * gives 99.
	 */
	public void setProgress(float progress) {
		// 把进度转换成百分比
		progressview.setProgress((int) (progress * 100));
	}

	public void startAnimation() {
		setProgress(0.4f);
		progressview.setTextIsDisplayable(false);
		// Clearing first stops any running rotation before restarting it; the animation object is
		// built once and reused on later calls.
		progressview.clearAnimation();
		
		if(anim == null){
			// Pivot at half the width and half the height, one full turn every 2 s at constant
			// speed, repeating without end.
			anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(2000);
			anim.setInterpolator(new LinearInterpolator());
		}
		progressview.startAnimation(anim);
		tv_content.setText(getContext().getString(R.string.analyzing_wait));
	}
}

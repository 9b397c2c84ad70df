/*
 * Shows a two-page measurement guide as a non-cancelable, full-width dialog. The constructor
 * inflates the layout and swaps the guide images and button images to English drawables when the
 * application's isChinese flag is false. It then wires the buttons: next hides the first page and
 * shows the second, and the other button closes the dialog. onCreate installs the inflated view,
 * and show widens the window once it is on screen.
 */
package com.renrito.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrito.cc.CCApplication;
import com.renrito.cc.R;

public class MeasureGuideDialog extends Dialog {
	
	Context context;
	View view;
	RelativeLayout layout_guide_1;
	RelativeLayout layout_guide_2;
	
	int step = 0;//步骤
	
	public MeasureGuideDialog(Activity context) {
		super(context, R.style.MyDialog);
		
		// The flag is read once from the application object, so the constructor needs an Activity
		// whose application is a CCApplication; any other application class makes this cast throw.
		boolean isChinese = ((CCApplication)context.getApplication()).isChinese;
		
		// Back presses and outside taps do not close it; the known button is the only exit wired
		// here.
		setCancelable(false);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.layout_guide_dialog, null);
		
		layout_guide_1 = (RelativeLayout)view.findViewById(R.id.layout_guide_1);
		layout_guide_2 = (RelativeLayout)view.findViewById(R.id.layout_guide_2);
		
		ImageView image_guide_result_1 = (ImageView)view.findViewById(R.id.image_guide_result_1);
		ImageView image_guide_result_2 = (ImageView)view.findViewById(R.id.image_guide_result_2);
		ImageView image_guide_result_3 = (ImageView)view.findViewById(R.id.image_guide_result_3);
		ImageButton bg_btn_known = (ImageButton)view.findViewById(R.id.bg_btn_known);
		ImageButton bg_btn_next = (ImageButton)view.findViewById(R.id.bg_btn_next);
		
		if (!isChinese) {
			image_guide_result_1.setImageResource(R.drawable.image_guide_result_1_en);
			image_guide_result_2.setImageResource(R.drawable.image_guide_result_2_en);
			image_guide_result_3.setImageResource(R.drawable.image_guide_result_3_en);
			bg_btn_known.setImageResource(R.drawable.bg_btn_known_en);
			bg_btn_next.setImageResource(R.drawable.bg_btn_next_en);
		}
		
		// Paging is one-way: nothing here switches back to the first page.
		bg_btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//切换到下一页
				layout_guide_1.setVisibility(View.GONE);
				layout_guide_2.setVisibility(View.VISIBLE);
 			}
		});
		
		
		bg_btn_known.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}

	@Override
	public void show() {
		super.show();
		// Window attributes are changed after super.show(), when the window is in place; clearing
		// the decor padding lets MATCH_PARENT reach the full width, while height follows the
		// content.
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}
}

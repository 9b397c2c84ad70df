/*
 * Shows a non-cancelable dialog with a RoundProgressView and a message line, which defaults to the
 * loading_audio string. The layout is inflated in the constructor, so setContent and setProgress
 * work before the dialog is shown. onCreate only attaches that view.
 */
package com.renrito.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrito.cc.R;

public class DownloadProgressDialog extends Dialog {
    Context context;
    float denisty;
    Button btn_left,btn_right;
    RoundProgressView progressview;
    TextView tv_content;
    public DownloadProgressDialog(Context context) {
        super(context, R.style.MyDialog);

        this.context=context;

        this.view=LayoutInflater.from(context).inflate(R.layout.layout_progressdialog, null);
        // Back press and outside taps do not close it; the caller has to dismiss it.
        setCancelable(false);

        denisty=context.getResources().getDisplayMetrics().density;
        progressview = (RoundProgressView) view.findViewById(R.id.progressview);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(getContext().getString(R.string.loading_audio));
    }
    View view,line_vertical;
    TextView tv_title;
    public void setContent(String content){
        this.tv_content.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view inflated in the constructor, so earlier text and progress updates
        // carry over.
        setContentView(view);
    }

    public void setProgress(float progress){
        // Takes a fraction and truncates it to a whole percent. Example: 0.456 becomes 45.
        progressview.setProgress((int)(progress * 100));
    }
}

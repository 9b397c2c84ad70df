/*
 * Dialog with the MyDialog style and the dialog_my layout, whose views are looked up once in the
 * constructor. Setters replace the texts, and the getters hand out the two buttons and the divider
 * so callers can attach click listeners or hide them.
 */
package com.renrito.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrito.cc.R;

// The app's two-button dialog: title, text, a left and a right button with a line between them.
public class MyDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView btnLeft;
    private final TextView btnRight;
    private final View line;

    public MyDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_my);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);
        line = findViewById(R.id.line);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // Calling either setTitle overload makes the title view visible.
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // The resource is resolved with the dialog's context and goes through the CharSequence
        // overload, so it is made visible too.
        setTitle(getContext().getString(titleId));
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setLeftButtonText(String text) {
        btnLeft.setText(text);
    }

    public void setRightButtonText(String text) {
        btnRight.setText(text);
    }

    /**
     * Callers attach their own click handlers; the dialog sets none.
     */
    public View getLeftButton() {
        return btnLeft;
    }

    public View getRighrButton() {
        return btnRight;
    }

    /**
     * Exposed so callers can hide the divider together with one of the buttons.
     */
    public View getLine() {
        return line;
    }

    // With the left button hidden, the right one spans the dialog.
    public void setPaddingLeft() {
        // Clears only the left and right padding and keeps the top and bottom.
        btnRight.setPadding(0, btnRight.getPaddingTop(), 0, btnRight.getPaddingBottom());
    }
}

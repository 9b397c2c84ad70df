/*
 * Shows a full-width popup with a text field and an OK button. Pressing OK dismisses the popup and
 * passes the typed text to the listener given at construction. Each call to showAtLocation clears
 * the earlier text and toggles the soft keyboard, so one instance can be reused for several
 * comments.
 */
package com.renrito.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renrito.cc.R;

public class CommentPopupWindow extends PopupWindow{
    /**
     * May be null; the click handler checks for this before calling it.
     */
    private final CommentListener commentListener;
    View view;
    Context context;
    EditText edit_comment;
    public CommentPopupWindow(Activity context,final CommentListener commentListener){
        super(context);
        this.commentListener = commentListener;
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_pop_comment, null);
        this.context = context;
        edit_comment = (EditText) view.findViewById(R.id.edit_comment);
        edit_comment.requestFocus();
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the callback, so the listener already sees the popup closed.
                dismiss();
                if (commentListener!=null){
                    commentListener.onCommentComplete(edit_comment.getText().toString());
                }
            }
        });
        
        // Lets the window resize when the keyboard opens, so the input row stays visible above it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Needs to be focusable, or the EditText cannot receive key input.
        this.setFocusable(true);
        // Fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        super.showAtLocation(parent, gravity, x, y);
        // Clearing happens after the popup is shown, so every showing starts empty.
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        if (edit_comment!=null){
            edit_comment.setText("");
        }
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }
    /**
     * Receives the entered text, which may be empty, after the popup has closed.
     */
    public interface CommentListener{
        void onCommentComplete(String comment);
    }
}

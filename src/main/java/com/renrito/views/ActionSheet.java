/*
 * A bottom sheet of buttons whose settings travel from a Builder to a DialogFragment.
 * createBuilder starts the builder, which collects titles, a listener and the touch-outside flag.
 * show() sets the builder's field directly on a new fragment and shows it under the tag
 * "actionSheet". onCreateDialog builds a vertical panel with one button per other title, in order,
 * and a cancel button last. isCancel starts true and only an other-button click sets it to false,
 * so cancel, back and touches outside all reach onDismiss as cancelled.
 */
package com.renrito.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

// A sheet of buttons at the bottom of the screen, with a cancel button last.
public class ActionSheet extends DialogFragment {
    /**
     * onDismiss is called each time the sheet closes; onOtherButtonClick gets the index of the
     * tapped title, counted from 0.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Set only by Builder.show, and null after the system re-creates the fragment.
     */
    private Builder builder;
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system, the sheet has no builder (its titles and listener): it closes.
        if (builder == null) {
            // With showsDialog off, onCreateDialog, which reads the builder, is not run.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builder.otherButtonTitles.length; i++) {
            // The final copy lets each click listener remember its own index.
            final int index = i;
            addButton(panel, builder.otherButtonTitles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before dismiss, so onDismiss reports this close as not cancelled.
                    isCancel = false;
                    dismiss();
                    if (builder.listener != null) {
                        builder.listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
        }
        // The cancel button only dismisses, leaving isCancel true.
        addButton(panel, builder.cancelButtonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(panel);
        // If the flag was never set it stays false, and touches outside do not close the sheet.
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        // Pins the window to the bottom of the screen and stretches it across the full width, with
        // its height set by the buttons.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void addButton(LinearLayout panel, String title, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setOnClickListener(listener);
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder.listener != null) {
            builder.listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        /**
         * Defaults to an empty array, so with no titles set the sheet shows only the cancel
         * button.
         */
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int resId) {
            // The string is resolved at once with the builder's context, so a sheet without this
            // call shows an untitled cancel button.
            cancelButtonTitle = context.getString(resId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.builder = this;
            // The builder travels by field rather than fragment arguments, which is why a
            // re-created sheet closes itself in onCreate.
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}

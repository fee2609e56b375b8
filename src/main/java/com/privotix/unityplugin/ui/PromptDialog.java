/*
 * A dialog built in code, a vertical layout with a text view above one button. Each setter returns
 * the dialog so calls can be chained, and the button's listener receives the dialog itself so it
 * can dismiss it.
 */
package com.privotix.unityplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal prompt with a text and one button; it can only be left through the button.
 */
public class PromptDialog extends Dialog {
    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final TextView mContentView;
    private final Button mPositiveButton;
    private int mDialogType = 0;

    public PromptDialog(Context context) {
        super(context);
        // Blocks both the back key and outside taps, so the positive listener has to dismiss the
        // dialog.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // These are raw pixels, not dp, so the padding looks smaller on denser screens.
        layout.setPadding(48, 48, 48, 32);
        mContentView = new TextView(context);
        mPositiveButton = new Button(context);
        layout.addView(mContentView);
        layout.addView(mPositiveButton);
        setContentView(layout);
    }

    public PromptDialog setDialogType(int type) {
        mDialogType = type;
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        // getWindow can be null, and then nothing changes; 0 turns the window animation off.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        }
        return this;
    }

    public PromptDialog setContentText(int resId) {
        mContentView.setText(resId);
        return this;
    }

    public PromptDialog setContentText(String text) {
        mContentView.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(int resId, final OnPositiveListener listener) {
        mPositiveButton.setText(resId);
        // The lambda captures listener as given, so a null listener only fails when the button is
        // clicked.
        mPositiveButton.setOnClickListener(v -> listener.onClick(PromptDialog.this));
        return this;
    }

    public TextView getContentView() {
        return mContentView;
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }
}

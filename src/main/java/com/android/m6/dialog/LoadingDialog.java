/*
 * Untitled dialog that shows only a progress spinner, with cancelling by back and by outside tap
 * each chosen by the caller.
 */
package com.android.m6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown while a page or request loads.
 */
public class LoadingDialog extends Dialog
{
    private boolean isBackEnable;
    private boolean isTouchOutSide;

    public LoadingDialog(Context context, boolean isBackenable, boolean isTouchOutSideEnable)
    {
        super(context);
        isBackEnable = isBackenable;
        isTouchOutSide = isTouchOutSideEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        this.setCancelable(isBackEnable);
        this.setCanceledOnTouchOutside(isTouchOutSide);
        // A transparent window background leaves the spinner floating without the dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}

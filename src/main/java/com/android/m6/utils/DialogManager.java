/*
 * Shows and hides one shared, non-cancelable loading dialog for the whole app, held in a static
 * field and guarded by a lock. showProcessDialog builds the dialog on first use against the
 * current activity, or the owner activity when there is none. It then sets the message and posts a
 * timeout task on a static Handler. closeProcessDialog dismisses the dialog, drops the reference
 * and cancels that task. The task itself calls closeProcessDialog, so the dialog closes after the
 * timeout if nothing closes it first. showProgress and showProgressAuthenticate are shortcuts with
 * a fixed message and a 15 second timeout.
 */
package com.android.m6.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.GlobalData;
import com.quadeno.mb.sdk.R;

public class DialogManager {
    private static String TAG = "DIALOG_MANAGER";
    private final static Object SYNC = new Object();
    private static Dialog mProgressDialog = null;

    private static Handler handler = new Handler();
    /**
     * The same instance is posted on show and removed on close, so a close cancels any pending
     * timeout.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "loading timeouts" );
            closeProcessDialog();
        }
    };

    public static  void showProcessDialog(String pMessage, long pTimeout) {
        synchronized (SYNC) {
            Activity activity = GlobalData.getCurrentActivity();
            if (activity == null) {
                activity = GlobalData.getOwnerActivity();
            }

            /*Neu chua tao dialog*/
            if (mProgressDialog == null) {
                // Built once and reused until closeProcessDialog, or a failed show, clears it.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                mProgressDialog = new Dialog(activity);
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setContentView(R.layout.custom_process_dialog);
            }

            /*Neu dialog chua duoc show*/
            if (!mProgressDialog.isShowing()) {
                try {
                    TextView text = (TextView) mProgressDialog.findViewById(R.id.process_title);
                    // A null message falls back to the fixed loading text.
                    text.setText(pMessage == null ? "Loading. . ." : pMessage);
                    mProgressDialog.setCancelable(false);
                    if (activity != null && !activity.isFinishing()) {
                        mProgressDialog.show();
                        Log.d(TAG, "Starting a processing dialog");
                        // pTimeout is in milliseconds; when it elapses the task closes the dialog,
                        // e.g. 15000 closes it after 15 seconds.
                        handler.postDelayed(runnable, pTimeout);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    // Dropping the reference makes the next call build a fresh dialog.
                    mProgressDialog = null;
                }
            } else {
                // A second show while the dialog is visible changes neither the message nor the
                // timeout.
                Log.e(TAG, "There is a showing process dialog!");
            }
        }
    }

    /**
     * close process dialog
     */
    public static void closeProcessDialog() {
        synchronized (SYNC) {
            try {
                // Nothing is dismissed while the owner activity is null or finishing, even if a
                // dialog is showing.
                if (GlobalData.getOwnerActivity() != null && !GlobalData.getOwnerActivity().isFinishing()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                        handler.removeCallbacks(runnable);
                        Log.i(TAG, "Dismissed a processing dialog");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public static void showProgress(){
        DialogManager.showProcessDialog(GlobalData.getCurrentActivity().getString(R.string.z_context_processing), 15000L);
    }

    public static void showProgressAuthenticate(){
        DialogManager.showProcessDialog(GlobalData.getCurrentActivity().getString(R.string.z_context_authentication), 15000L);
    }
}

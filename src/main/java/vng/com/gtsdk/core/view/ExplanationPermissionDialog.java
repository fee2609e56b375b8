/*
 * Builds the dialog from its layout and sends a tap on accept to onComplete and a tap on deny to
 * onCancel. setup fills in the title, the message and both button labels after construction.
 */
package vng.com.gtsdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import vng.com.gtsdk.R;

/**
 * Two-button dialog that explains a permission request before the system asks.
 */
public class ExplanationPermissionDialog extends Dialog {
    public interface ExplanationListener {
        void onComplete();

        void onCancel();
    }

    public ExplanationPermissionDialog(Context context, ExplanationListener listener) {
        super(context);
        setContentView(R.layout.gt_explanation_dialog);
        // The dialog is not cancelable, so the back key or a tap outside cannot close it, and one
        // of the two buttons has to be chosen.
        setCancelable(false);
        // The buttons only call the listener and do not dismiss the dialog themselves.
        findViewById(R.id.gt_btnAccept).setOnClickListener(v -> listener.onComplete());
        findViewById(R.id.gt_btnDeny).setOnClickListener(v -> listener.onCancel());
    }

    public void setup(String title, String message, String completeText, String cancelText) {
        ((TextView) findViewById(R.id.gt_lblExplainTitle)).setText(title);
        ((TextView) findViewById(R.id.gt_lblExplainMessage)).setText(message);
        ((Button) findViewById(R.id.gt_btnAccept)).setText(completeText);
        ((Button) findViewById(R.id.gt_btnDeny)).setText(cancelText);
    }
}

/*
 * Shows a notice that cannot be cancelled by the back key or an outside touch, so its OK button is
 * the only control shown that closes it. Pressing OK first calls
 * M6_LoginManager.notifyListener.onCancel() and then dismisses. Text set before showing is stored
 * and applied in onCreate.
 */
package com.android.m6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.quadeno.mb.sdk.R;

public class NotifyDialog extends Dialog
{

    private TextView txtvMessage;
    private Button btnOk;
    private String message;

    public NotifyDialog(Context context)
    {
        super(context);
    }

    protected NotifyDialog(Context context, boolean cancelable,
                           OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public NotifyDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public void setText(int resourceID)
    {
        setText(this.getContext().getString(resourceID));
    }

    /**
     * Before onCreate the text is stored in message; after it, the view is updated directly.
     */
    public void setText(String message)
    {
        if (txtvMessage != null)
        {
            txtvMessage.setText(message);
        }
        else
        {
            this.message = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mto_payment_message_dialog);

        // Back key and outside touches are disabled so the OK path, and its listener call, is the
        // exit.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
        btnOk = (Button) findViewById(R.id.payment_ok_button);

        if (message != null)
        {
            txtvMessage.setText(message);
        }

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The static listener must be non-null when OK is pressed; it is called before
                // dismiss.
                M6_LoginManager.notifyListener.onCancel();
                dismiss();
            }
        });
    }
}

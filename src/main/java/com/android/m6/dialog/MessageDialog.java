/*
 * Shows a single-button message whose text, button label and click handler may be set before
 * showing. The setters store values while the views are null, and onCreate applies them after
 * inflating the layout. Later calls write directly to the views. Constructor flags control
 * cancellation by the back key and outside touches, and both default to true.
 */
package com.android.m6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

public class MessageDialog extends Dialog
{

    private TextView txtvMessage;
    private Button btnOk;
    private String message;
    private String btnMessage;
    private boolean isBackEnable;

    private boolean isTouchOutSide;

    /**
     * When set, replaces the default dismiss on the OK button, so the listener must close the
     * dialog itself if needed.
     */
    private View.OnClickListener btCloseListener;

    public MessageDialog(Context context)
    {
        super(context);
        isBackEnable = true;
        isTouchOutSide = true;
    }

    public MessageDialog(Context context, boolean isBackenable,
                         boolean isTouchOutSideEnable)
    {
        super(context);
        isBackEnable = isBackenable;
        isTouchOutSide = isTouchOutSideEnable;
    }

    public MessageDialog(Context context, int theme)
    {
        super(context, theme);
        isBackEnable = true;
        isTouchOutSide = true;
    }

    public void setText(int resourceID)
    {
        setText(this.getContext().getString(resourceID));
    }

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

    /**
     * Same deferral as setText: stored until onCreate if the button does not exist yet.
     */
    public void setButtonMessage(String btnText)
    {
        if (btnOk != null)
        {
            btnOk.setText(btnText);
        }
        else
        {
            this.btnMessage = btnText;
        }
    }

    /**
     * Only read in onCreate, so it has to be set before the first show.
     */
    public void onOKbtnClick(View.OnClickListener listener)
    {
        this.btCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mto_payment_message_dialog);

        this.setCancelable(isBackEnable);
        this.setCanceledOnTouchOutside(isTouchOutSide);

        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
        btnOk = (Button) findViewById(R.id.payment_ok_button);

        if (message != null)
        {
            txtvMessage.setText(message);
        }
        if (btnMessage != null)
        {
            btnOk.setText(btnMessage);
        }

        // With no listener, OK simply dismisses.
        if (btCloseListener != null)
        {
            btnOk.setOnClickListener(btCloseListener);
        }
        else
        {
            btnOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }
}

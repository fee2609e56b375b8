/*
 * Shows a two-button confirmation message whose text and button handlers may be set before the
 * dialog is shown. setText and clickListener only store values while the views do not yet exist.
 * onCreate inflates the layout, applies the stored text and handlers, and from then on setText
 * writes straight into the view. Constructor flags decide whether the back key and outside touches
 * cancel it, and both default to true.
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

public class MessageConfirmDialog extends Dialog
{

    /**
     * Null until onCreate runs; setText uses that to choose between storing the text and showing
     * it.
     */
    private TextView txtvMessage;
    private Button btnNapTien;
    private Button btnHuy;
    private String message;

    private boolean isBackEnable;

    private boolean isTouchOutSide;

    /**
     * Used only when both handlers are set; with one or none, both buttons just dismiss.
     */
    private Button.OnClickListener _naplistener;
    private Button.OnClickListener _huylistener;

    public MessageConfirmDialog(Context context)
    {
        super(context);
        isBackEnable = true;
        isTouchOutSide = true;
    }

    public MessageConfirmDialog(Context context, boolean isBackenable,
                                boolean isTouchOutSideEnable)
    {
        super(context);
        isBackEnable = isBackenable;
        isTouchOutSide = isTouchOutSideEnable;
    }

    public MessageConfirmDialog(Context context, int theme)
    {
        super(context, theme);
        isBackEnable = true;
        isTouchOutSide = true;
    }

    public void setText(int resourceID)
    {
        setText(this.getContext().getString(resourceID));
    }

    /**
     * Before onCreate the text is kept in message and applied there; afterwards it goes straight
     * to the view.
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

    /**
     * The first argument handles btnHuy and the second handles btnNapTien; they must be set before
     * the first show to take effect.
     */
    public void clickListener(Button.OnClickListener huy,
                              Button.OnClickListener nap)
    {
        _huylistener = huy;
        _naplistener = nap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mto_payment_message_dialog_confirm);

        this.setCancelable(isBackEnable);
        this.setCanceledOnTouchOutside(isTouchOutSide);

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        txtvMessage = (TextView) findViewById(R.id.payment_message_textview);
        btnNapTien = (Button) findViewById(R.id.btnDongY);
        btnHuy = (Button) findViewById(R.id.btnBoQua);

        if (message != null)
        {
            txtvMessage.setText(message);
        }

        // Custom handlers replace the dismiss behaviour, so they must close the dialog themselves
        // if that is wanted.
        if (_huylistener != null && _naplistener != null)
        {
            btnNapTien.setOnClickListener(_naplistener);
            btnHuy.setOnClickListener(_huylistener);
        }
        else
        {
            btnNapTien.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
            btnHuy.setOnClickListener(new View.OnClickListener()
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

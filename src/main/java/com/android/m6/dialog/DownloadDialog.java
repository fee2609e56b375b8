/*
 * Shows a message and one labelled button, with the link and label fixed by the constructor. The
 * text must be set with setText before the first show, because onCreate copies it into the view
 * only then.
 */
package com.android.m6.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

/**
 * Ban notice. It cannot be cancelled; its button opens the server's link.
 */
public class DownloadDialog extends Dialog
{
    private Activity act;
    private String url;
    private String buttonName;
    private String message;

    public DownloadDialog(Context context, Activity act, String url, String buttonName)
    {
        super(context);
        this.act = act;
        this.url = url;
        this.buttonName = buttonName;
    }

    /**
     * Only takes effect before the dialog is first shown; later calls change the field but not the
     * visible text.
     */
    public void setText(String message)
    {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_payment_message_dialog);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.payment_message_textview)).setText(message);
        Button btnOk = (Button) findViewById(R.id.payment_ok_button);
        btnOk.setText(buttonName);
        // The dialog stays up after the click, so the notice remains and the button can open the
        // link again; the activity, not the dialog's context, starts the intent.
        btnOk.setOnClickListener(v -> act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}

/*
 * Non-cancellable permission explanation dialog. Its title, body and cancel label prefer the
 * game's string resources, found by name, over the SDK's defaults.
 */
package com.android.m6.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.quadeno.mb.sdk.R;

/**
 * Explains the permissions before the system asks for them. OK hands on to
 * BaseActivity.explainationlistener.onComplete, Cancel to its onCancel.
 */
public class ExplanationPermissionDialog extends Dialog
{
    private Activity act;

    public ExplanationPermissionDialog(Activity context)
    {
        super(context);
        act = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_permission_popup_activity);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.permission_context)).setText(text("game_permission_context", R.string.permission_context));
        ((TextView) findViewById(R.id.txtvTitle)).setText(text("game_title_header_permission", R.string.title_header_permission));
        Button btnOk = (Button) findViewById(R.id.btnRetry);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk.setText(android.R.string.ok);
        btnCancel.setText(text("game_text_cancel_permission", R.string.text_cancel_permission));
        btnOk.setOnClickListener(v -> {
            dismiss();
            // Dismisses first, so onComplete runs with the dialog already gone.
            BaseActivity.explainationlistener.onComplete();
        });
        // Cancel does not dismiss the dialog itself; it only calls onCancel.
        btnCancel.setOnClickListener(v -> BaseActivity.explainationlistener.onCancel());
    }

    /** The game's own string of that name when it has one, else the SDK's. */
    private String text(String gameName, int sdkText)
    {
        // getIdentifier returns 0 when the game defines no string of that name, which selects the
        // SDK fallback; for example, with no game_text_cancel_permission the button shows
        // R.string.text_cancel_permission.
        int id = act.getResources().getIdentifier(gameName, "string", act.getPackageName());
        return act.getString(id != 0 ? id : sdkText);
    }
}

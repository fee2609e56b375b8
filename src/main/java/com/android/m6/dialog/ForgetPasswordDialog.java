/*
 * Dialog built in code from an email field and a send button; sending calls
 * M6_LoginRequest.ForgetPassword with this dialog as its listener. On success the form closes and
 * a MessageDialog confirms the address; on error the form stays open and a MessageDialog shows the
 * server's description.
 */
package com.android.m6.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.corelogin.data.M6_LoginRequest;

/**
 * Email form that asks the server for a password reset and shows the answer.
 */
public class ForgetPasswordDialog extends Dialog implements M6_ForgetPasswordListner
{
    private String email;
    public EditText edtEmail;
    public Button btnSend;

    public ForgetPasswordDialog(Context context, boolean isShowAsDialog)
    {
        // isShowAsDialog picks between the windowed and the full-screen login theme.
        super(context, isShowAsDialog ? R.style.App51LoginRegisterDialogTheme : R.style.App51LoginRegisterDialogFullTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        edtEmail = new EditText(getContext());
        edtEmail.setHint(R.string.mto_register_email);
        btnSend = new Button(getContext());
        btnSend.setText(R.string.mto_title_forgotpass);
        layout.addView(edtEmail);
        layout.addView(btnSend);
        setContentView(layout);
        btnSend.setOnClickListener(v -> {
            // Kept in a field so onSuccess can name the address that was sent; surrounding spaces
            // are trimmed first.
            email = edtEmail.getText().toString().trim();
            M6_LoginRequest.ForgetPassword(getContext(), email, this);
        });
    }

    @Override
    public void onSuccess()
    {
        dismiss();
        message(getContext().getString(R.string.mto_txtmsg_resetpassword, email));
    }

    @Override
    public void onError(String errorCode, String description)
    {
        // The form is not dismissed here, so the user can correct the address and send again.
        message(description);
    }

    private void message(String text)
    {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setText(text);
        dialog.show();
    }
}

/*
 * Shows a login form that checks an email and password on the device, then posts a signed request
 * and reports the recovered account through an M6_RecoverListener. onCreate wires the views.
 * onClick sends the submit button to doLogin, which runs checkEmail and then checkPass before
 * doLogIn builds the request. The HTTP callback parses the JSON reply, stores a character-shifted
 * copy of the user ID and session ID, then calls the listener and closes. A non-success code, a
 * parse error or a network failure shows a MessageDialog instead. Both validators write to the one
 * txtvError view.
 */
package com.android.m6.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.PageSigner;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick handles the close, submit and
 * forgot-password buttons by view id.
 */
public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

    private Button forgetPass;
    private EditText edtPassword;
    private EditText edEmail;
    private TextView txtvError;
    private ImageButton ibtnClose;
    private Button btnRegister;
    /**
     * Context used for nested dialogs, stored preferences, the request URL and string lookups.
     */
    private Context mAct;
    /**
     * Only chooses the window theme in the constructor, because onCreate inflates the same layout
     * in both branches.
     */
    private boolean isShowAsDialog = false;
    private ProgressDialog progressDialog;
    private M6_RecoverListener listener;
    public LoginDialog(Context mAct, boolean isShowAsDialog, M6_RecoverListener listener) {
        // false selects the full theme and true selects the dialog theme; the theme must be fixed
        // here because it cannot be passed after construction.
        super(mAct, (isShowAsDialog == false) ? R.style.App51LoginRegisterDialogFullTheme : R.style.App51LoginRegisterDialogTheme);
        this.mAct = mAct;
        this.listener = listener;
        this.isShowAsDialog = isShowAsDialog;
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowAsDialog) {
            setContentView(R.layout.mto_activity_login_v2_dialog);
        } else {
            setContentView(R.layout.mto_activity_login_v2_dialog);
        }
        // Taps outside the window do not close the form, so only the close button or the back key
        // dismisses it.
        setCanceledOnTouchOutside(false);
        forgetPass = (Button) findViewById(R.id.forgotPass);
        edtPassword = (EditText) findViewById(R.id.showPasswordAsPlainText);
        edEmail = (EditText) findViewById(R.id.edtEM);
        // Caps the typed email at 100 characters; longer pasted input is cut at that length.
        edEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        txtvError = (TextView) findViewById(R.id.txtvError);
        ibtnClose = (ImageButton) findViewById(R.id.ibtnClose);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        ibtnClose.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
        // Checks the password as soon as the field loses focus, so the error appears before the
        // user presses submit.
        edtPassword.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    checkPass();
            }

        });
        edEmail.setOnKeyListener(new android.view.View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == 1) {
                }
                // Returning false leaves every key event unconsumed, so typing in the email field
                // behaves normally.
                return false;
            }
        });
    }

    /**
     * Returns true only for 6 to 32 characters and clears the error text in that case; an empty
     * field gets the required message, and for example "abc" (3) or a 40-character password gets
     * the invalid message.
     */
    private boolean checkPass() {
        boolean result = false;
        String pass = edtPassword.getText().toString();
        if (pass.length() == 0)
            txtvError.setText(R.string.mto_register_require_pass_error);
        else
        if (pass.length() < 6 || pass.length() > 32)
            txtvError.setText(R.string.mto_register_pass_invalid_error);
        else
        if (pass.length() >= 6 && pass.length() <= 32) {
            txtvError.setText("");
            result = true;
        }
        return result;
    }

    private boolean checkEmail() {
        boolean result = false;
        java.util.regex.Pattern emailPattern = java.util.regex.Pattern
                .compile("^[a-zA-Z0-9.!#$%&\'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        String email = edEmail.getText().toString();
        if (email.length() == 0)
            txtvError.setText(R.string.mto_register_email);
        else
        if (!emailPattern.matcher(email).matches())
            txtvError.setText(R.string.mto_register_email_error);
        else
        if (emailPattern.matcher(email).matches()) {
            txtvError.setText("");
            result = true;
        }
        return result;
    }

    public void show() {
        super.show();
    }

    public void dissMiss() {
        dismiss();
    }

    /**
     * Ids that match none of the three buttons are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtnClose)
            dismiss();
        else
        if (id == R.id.btnRegister)
            doLogin();
        else
        if (id == R.id.forgotPass)
            doForget();
    }

    private void doForget() {
    	// Opens the forgot-password dialog on top of this one; the login form stays open
    	// underneath.
    	ForgetPasswordDialog forgetPass = new ForgetPasswordDialog(mAct,true);
        forgetPass.show();
    }

    private void doLogin() {
        // The && stops at a bad email, so the password is not checked and the error line keeps the
        // email message.
        if (checkEmail() && checkPass()) {
            String password = edtPassword.getText().toString();
            String email = edEmail.getText().toString();
            doLogIn(email, password);
        }
    }

	private void doLogIn(final String email, final String password) {
		// Blocks the form while the request runs; both callbacks dismiss it before showing
		// anything else.
		progressDialog = ProgressDialog.show(getContext(), "", "Loading . . .");
		ShareReference.get(mAct, "country_login");
		RequestParams requestParams = new RequestParams();
		// Date.getTime gives milliseconds since the epoch, so this value is in milliseconds
		// despite the variable name.
		String unixTime = Long.toString(new Date().getTime());
		requestParams.put("timestamp", unixTime);
		requestParams.put("email", email);
		// Only the hashed password is sent, and the same hash goes into the signature below.
		String pw = PageSigner.hashPassword(password);
		requestParams.put("password", pw);
		requestParams.put("lang",Utils.getcurrentLang());
		requestParams.put("do", "Mappingv2.recoverData");
		// The signature covers the timestamp, email and hashed password in this order, so any of
		// those three parameters changed after this line would no longer match what was signed.
		requestParams.put("sig", PageSigner.sign(new String[] { unixTime, email, pw}));
		M6_HTTPModel.doPost(Constants.getURL(mAct), requestParams,new M6_HTTPListener() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				progressDialog.dismiss();
				String dataTest = new String(response);
				JSONObject localJson;
                try {
                    localJson = new JSONObject(dataTest);
                    // returnCode arrives as a string; a non-numeric value throws here and ends in
                    // the catch block with code 9000.
                    int retCode = Integer.parseInt(localJson.getString("returnCode"));
                    if (retCode == 1) {
                        String strData = localJson.getString("data");
                        // The data field holds JSON text of its own, so it is parsed a second
                        // time.
                        JSONObject data = new JSONObject(strData);
                        String userID = data.getString("userID");
        				// tmp[0] is the user ID up to its first hyphen, for example "123-abc"
        				// gives "123"; an ID with no hyphen is passed whole.
        				String[] tmp = userID.split("-");
        				String user_account = data.getString("userID");
                        String sessionID = data.getString("sessionID");
                        // The stored value joins the full user ID and the session ID with a
                        // hyphen, for example "123-abc" and "s1" give "123-abc-s1".
                        String storage = user_account + "-" + sessionID;
                        char[] charArr = storage.toCharArray();
                        // shift every character by 100 before storing
                        for (int i = 0; i < charArr.length; i++) {
                            // Each char is raised by 100 and cast back, for example 'a' (97)
                            // becomes char 197.
                            int blue = charArr[i];
                            blue = blue + 100;
                            charArr[i] = (char) blue;
                        }                       
                        // Whatever set returns, the listener receives the short user ID, an empty
                        // second argument, the mail field and the session ID.
                        if (ShareReference.set(mAct,new String(charArr), ".3382743")) {
                            listener.onResult(tmp[0], "", data.getString("mail"), data.getString("sessionID"));
                        } else {
                        	ShareReference.set(mAct,new String(charArr), ".3382743");
                        	listener.onResult(tmp[0], "", data.getString("mail"), data.getString("sessionID"));
                        }
                        // The form closes only on this success path; failures leave it open so the
                        // user can retry.
                        LoginDialog.this.dismiss();
                    } else {
                        MessageDialog dialog = new MessageDialog(mAct);
                        // Code 9009 marks a reply the server itself rejected, with the server's
                        // message formatted into the text.
                        dialog.setText(mAct.getString(R.string.mto_login_failed, localJson.getString("message"),9009));
                        dialog.show();
                    }
                    } catch (Exception e) {
                   // Bad JSON, a missing key or a bad number all land here and show the exception
                   // message with code 9000.
                   MessageDialog dialog = new MessageDialog(mAct);
                    dialog.setText(mAct.getString(R.string.mto_login_failed, e.getMessage(),9000));
                    dialog.show();
                }
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				// Any network failure shows the same generic message; the status code and body are
				// not used.
				progressDialog.dismiss();
				MessageDialog dialog = new MessageDialog(mAct);
				dialog.setText(mAct.getString(R.string.mto_network_error));
				dialog.show();
			}
		});
		
	}
}

/*
 * Shows a screen that asks the player to attach an email and password to the current account,
 * checks what was typed, and either submits it through M6_LoginRequest.ProtectAccount or lets the
 * player skip. onCreate sets the layout, then mappingresource finds the views and wires the Agree
 * and Continue buttons. Both the skip button and the OK button of the success dialog read the
 * guest record stored under the GU_VN key, take its UserID and SessionID, and pass them to
 * onSucessful from BaseSeaLogin. Failed checks, request errors and parse failures are each shown
 * in a dialog or through Utils.showMessage, and the player stays on this screen.
 */
package vn.com.quadeno.corelogin.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.m6.dialog.MessageDialog;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.utils.EmailValidator;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.quadeno.mb.sdk.R;

import org.json.JSONObject;

public class MTO_ForcePAActivity extends BaseSeaLogin {


    private Button btnAgree;
    private EditText etemail, etpass, etconfirmpass;
    private LinearLayout btnContinuetoPlay;
    /**
     * Created anew on each Agree click, before any check uses it.
     */
    private EmailValidator emailValidator;
    private RelativeLayout layoutheader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, because Android only accepts
        // window feature requests before content is added and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mto_foce_protectaccount_activity2);
        mappingresource();


    }


    /**
     * Must run after setContentView: each findViewById searches the inflated layout, and a missing
     * id would leave a null field that the listener setup below dereferences.
     */
    private void mappingresource() {
        btnContinuetoPlay = (LinearLayout) findViewById(R.id.btnContinueToPlay);
        etemail = (EditText) findViewById(R.id.etemail);
        etpass = (EditText) findViewById(R.id.etpassword);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        etconfirmpass = (EditText) findViewById(R.id.etpasswordconfirm);
        layoutheader = (RelativeLayout) findViewById(R.id.layoutheader);

        layoutheader.setVisibility(View.VISIBLE);


        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Email and password must both be non-blank after trimming, or the final else
                // branch shows a prompt dialog; the confirm field is not checked at this point.
                if ((!TextUtils.isEmpty(etemail.getText().toString().trim())
                        && (!TextUtils.isEmpty(etpass.getText().toString().trim())))) {
                    emailValidator = new EmailValidator();
                    // Passes if the trimmed password has more than six characters or the email is
                    // valid, and the nested checks then test each rule on its own. For example, a
                    // valid email with the five-character password abcde passes here but ends at
                    // the password-length message.
                    if (etpass.getText().toString().trim().length() > 6 || emailValidator.validate(etemail.getText().toString().trim())) {
                        if (etpass.getText().toString().trim().length() > 6) {
                            // The confirm field also needs at least seven trimmed characters
                            // before equality is tested: secret1 and secret1 pass, while secret1
                            // and secret2 reach the mismatch message.
                            if (etconfirmpass.getText().toString().trim().length() > 6) {
                                if (etpass.getText().toString().trim().equals(etconfirmpass.getText().toString().trim())) {

                                    // The request is sent only once length, match and email format
                                    // have all passed, using the trimmed values.
                                    if (emailValidator.validate(etemail.getText().toString().trim())) {
                                        M6_LoginRequest.ProtectAccount(MTO_ForcePAActivity.this, etemail.getText().toString().trim(), etpass.getText().toString().trim(), new M6_MappingListener() {
                                            @Override
                                            public void onResult(String userID, String accountName, String email, String sessionID) {


                                                final MessageDialog dialog = new MessageDialog(MTO_ForcePAActivity.this, false, false);
                                                // The message is built around the email returned by
                                                // the callback, not the text typed into the field.
                                                dialog.setText("B\u1ea1n \u0111\u00e3 b\u1ea3o v\u1ec7 t\u00e0i kho\u1ea3n v\u1edbi email ["
                                                        + email + "] th\u00e0nh c\u00f4ng");
                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        try {

                                                            // Continuing after success logs in with the stored
                                                            // guest identity, not with the userID or sessionID
                                                            // from onResult. Any exception from reading or
                                                            // parsing the GU_VN JSON, or from a missing UserID
                                                            // or SessionID key, is shown with code -400.
                                                            String guestdata = ShareReference.get(MTO_ForcePAActivity.this, "GU_VN");
                                                            JSONObject localJson = new JSONObject(guestdata);
                                                            String userID_Guest = localJson.getString("UserID");
                                                            String sessionID_Guest = localJson.getString("SessionID");

                                                            onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "", "", "", "");


                                                        } catch (Exception e) {
                                                            Utils.showMessage(MTO_ForcePAActivity.this, e.getMessage(), "-400");

                                                        }


                                                    }
                                                };
                                                dialog.onOKbtnClick(onClick);

                                                dialog.show();
                                            }

                                            @Override
                                            public void onError(String errorCode, String description) {
                                                // The request's own code and description are shown
                                                // unchanged.
                                                Utils.showMessage(MTO_ForcePAActivity.this, description, errorCode);
                                            }

                                            @Override
                                            public void onCancel(String userID, String sessionID) {

                                                // Cancel only shows a notice; its OK button
                                                // dismisses the dialog and nothing else happens.
                                                final MessageDialog dialog = new MessageDialog(MTO_ForcePAActivity.this, false, false);
                                                dialog.setText(getResources().getString(R.string.title_cancel_protect_account));
                                                View.OnClickListener onClick = new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        dialog.dismiss();

                                                    }
                                                };
                                                dialog.onOKbtnClick(onClick);

                                                dialog.show();
                                            }
                                        });

                                    } else {
                                        Utils.showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_email_protect_account));

                                    }

                                } else {
                                    Utils.showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_ismatch_protect_account));

                                }
                            } else {

                                Utils.showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_protect_account));
                            }
                        } else

                        {
                            Utils.showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_protect_account));

                        }
                    } else {
                        Utils.showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_email_pass_protect_account));


                    }

                } else {
                    // Blank email or password: the dialog's OK only dismisses it, so the player
                    // can fill in the fields and try again.
                    final MessageDialog dialog = new MessageDialog(MTO_ForcePAActivity.this, false, false);
                    dialog.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
                    View.OnClickListener onClick = new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    };
                    dialog.onOKbtnClick(onClick);

                    dialog.show();

                }


            }

        });

        btnContinuetoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Skipping protection uses the same guest lookup and onSucessful call as the
                    // success dialog, with the same -400 error path.
                    String guestdata = ShareReference.get(MTO_ForcePAActivity.this, "GU_VN");
                    JSONObject localJson = new JSONObject(guestdata);
                    String userID_Guest = localJson.getString("UserID");
                    String sessionID_Guest = localJson.getString("SessionID");

                    onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "", "", "", "");


                } catch (Exception e) {
                    Utils.showMessage(MTO_ForcePAActivity.this, e.getMessage(), "-400");

                }
            }
        });

    }


}

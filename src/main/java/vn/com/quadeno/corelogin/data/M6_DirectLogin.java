/*
 * An activity without the channel list that logs in through the channel named by an ELoginOption
 * in its intent. Depending on the option it starts the FACEBOOK login, signs in as a guest, or
 * logs in with a user name and password taken from the intent. The ZINGID option instead shows a
 * form for those credentials. Any other option reports failure code -1001 and closes the activity.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.android.m6.enums.ELoginOption;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.android.m6.utils.DialogManager;
import com.android.m6.utils.Utils;
import com.quadeno.mb.sdk.R;

/**
 * Logs in through the one channel that the game chose (M6_LoginManager.login with an
 * ELoginOption), without the channel list. A guest that must protect the account goes on to
 * MTO_ForcePAActivity.
 */
public class M6_DirectLogin extends BaseSeaLogin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_login_activity_newway);
        // Hides the channel list; only the ZINGID case shows a form, and the others run straight
        // from here.
        findViewById(R.id.loginContainer).setVisibility(View.GONE);
        ELoginOption option = (ELoginOption) getIntent().getSerializableExtra(".40b6457896533486442e0fd164f6a496");
        switch (option) {
            case FACEBOOK:
                processFBLogin(true);
                break;
            case GUEST:
                // The guest callback closes the progress dialog and opens MTO_ForcePAActivity,
                // finishing this activity so back does not return here.
                loginGuest(this, ".bc9783a307f341dbb32a9f15e863b012", () -> {
                    DialogManager.closeProcessDialog();
                    startActivity(new Intent(this, MTO_ForcePAActivity.class));
                    finish();
                });
                break;
            case ZINGID_VIA_API:
                // Credentials come from the MTO_USN and MTO_PW extras; a missing extra is passed
                // on as null.
                ZingLogin(this, getIntent().getStringExtra("MTO_USN"), getIntent().getStringExtra("MTO_PW"),
                        ".5759960096cfe00e32b0a2e61748605d");
                break;
            case ZINGID:
                showZingIDForm();
                break;
            default:
                // The failure is reported through the callback before finish, so the caller hears
                // of it as this screen closes.
                Utils.logincallbackfail("-1001", "Login channel " + option + " is not available");
                finish();
                break;
        }
    }

    private void showZingIDForm() {
        View form = findViewById(R.id.loginZingIDForm);
        form.setVisibility(View.VISIBLE);
        final EditText username = (EditText) form.findViewById(R.id.userName);
        final EditText password = (EditText) form.findViewById(R.id.userPass);
        // The form's back button runs the same cancel path as the system back key.
        form.findViewById(R.id.back_login_form).setOnClickListener(v -> onBackPressed());
        form.findViewById(R.id.submit).setOnClickListener(v -> {
            // Only the trimmed fields are checked for emptiness; the untrimmed text is what gets
            // sent, so leading or trailing spaces reach the login.
            if (TextUtils.isEmpty(username.getText().toString().trim()) || TextUtils.isEmpty(password.getText().toString().trim())) {
                Utils.showMessage(this, getString(R.string.mto_mgs_enter_acc));
            } else {
                ZingLogin(this, username.getText().toString(), password.getText().toString(), ".9c1665ce33ab2ef1ba1eabda3ebe3721");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every registered observer is told of the cancel before the activity finishes.
        for (OnLoginListener observer : GlobalData.observers) {
            observer.onLoginCanceled();
        }
        finish();
    }
}

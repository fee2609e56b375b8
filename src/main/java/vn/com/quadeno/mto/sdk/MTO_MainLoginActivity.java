/*
 * Drives a login activity that shows one of several panels inside a single layout: a list of login
 * channels, an ID/password form, a support menu, and forms to register, recover or reset a guest
 * account. onCreate either adds the channel list built by MTOLoginUI or, when a marker extra is
 * present, opens the guest-protection form straight away. Each show method hides the current
 * panel, shows the next, sets the shared title and wires that panel's buttons. The currentScreen
 * value is updated on every switch, and onBackPressed and backtoLogin read it to step back one
 * level. Input is checked locally before the account calls are made.
 */
package vn.com.quadeno.mto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.m6.dialog.MessageDialog;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.android.m6.utils.DialogManager;
import com.android.m6.utils.EmailValidator;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.quadeno.mb.sdk.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

/**
 * Main Activity of Gate Way Login
 */
public class MTO_MainLoginActivity extends BaseSeaLogin implements
		ILoginListener {

	/**
	 * Shared by the three form handlers; a new validator is assigned on every submit that reaches
	 * the format checks.
	 */
	private EmailValidator emailValidator;

	/**
	 * Starts empty so the equalsIgnoreCase test in onCreate runs even when the activity gets no
	 * extras.
	 */
	private String FORCE_PROTECT_GUEST_ACCOUNT = "";
	/**
	 * The title feature and the fullscreen flag are set before setContentView, because window
	 * features cannot be requested once content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mto_login_activity_newway);
		// Back presses from this screen cancel the login, so this value must be set before any
		// panel switch can change it.
		currentScreen=Constants.LOGINUI_SCREEN;
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null){
				// A missing or empty extra becomes "" rather than null, which keeps the comparison
				// below from throwing.
				FORCE_PROTECT_GUEST_ACCOUNT=TextUtils.isEmpty(bundle.getString(".2bc53241ea46deed40ea3d61878694fd")) ? "" :bundle.getString(".2bc53241ea46deed40ea3d61878694fd");
			}
			overridePendingTransition(R.anim.abc_slide_in_top,
					R.anim.abc_slide_in_bottom);
		} catch (Exception e) {
			Log.e("VNG_SDK", e.getMessage());
		}
		
		// Only an extra equal to the same marker string, ignoring case, skips the channel list;
		// any other value takes the else branch.
		if(FORCE_PROTECT_GUEST_ACCOUNT.equalsIgnoreCase(".2bc53241ea46deed40ea3d61878694fd"))
		{
			ProtectGuestAccountHandling();
		}else
		{
		// MTOLoginUI gets this activity as its ILoginListener, so channel taps arrive at
		// onClick(int).
		LinearLayout include = (LinearLayout) this.findViewById(R.id.channel_container);
		MTOLoginUI view = new MTOLoginUI(this, this);
		LinearLayout layout_loginform = view.initLoginForm(this);
		include.addView(layout_loginform);
		}

	}

	
	/**
	 * Replaces the login container with the register-guest form, shows the continue link and hides
	 * the back link, so the only ways forward are to protect the account or to continue.
	 * currentScreen is left unchanged, so on the paths shown (onCreate and the guest callback) a
	 * back press still cancels the login and finishes the activity.
	 */
	private void ProtectGuestAccountHandling()
	{
		RelativeLayout layoutcontain=(RelativeLayout)findViewById(R.id.loginContainer);
		RelativeLayout register_guest =(RelativeLayout)findViewById(R.id.email_guard_container);
		RelativeLayout rootlayout=(RelativeLayout)findViewById(R.id.gateway_root);
		TextView tvtitle=(TextView)rootlayout.findViewById(R.id.title);
		layoutcontain.setVisibility(View.GONE);
		register_guest.setVisibility(View.VISIBLE);
		tvtitle.setText(getResources().getString(R.string.mto_title_registerguest));
		
		TextView tvContinute=(TextView)register_guest.findViewById(R.id.tt_continue_login);
		tvContinute.setVisibility(View.VISIBLE);
		RelativeLayout tvback=(RelativeLayout)register_guest.findViewById(R.id.back_form);
		tvback.setVisibility(View.GONE);
		
		tvContinute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failure to show the progress dialog is ignored so that the login attempt still
				// runs.
				try {
					DialogManager.showProgress();
				} catch (Exception e) {
				}
				try {
					// Expects the stored "GU_VN" value to be JSON with UserID and SessionID; a
					// missing entry or key throws and ends in the catch below.
					String guestdata = ShareReference.get(MTO_MainLoginActivity.this, "GU_VN");
					JSONObject localJson = new JSONObject(guestdata);
					String userID_Guest = localJson.getString("UserID");
					String sessionID_Guest = localJson.getString("SessionID");
					// Completes the login with the stored guest IDs, "GU_VN" as the channel, and
					// empty strings for the other fields.
					onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "","","","");
				} catch (Exception e) {
					// Any failure is shown to the user with code "-3", and the message is
					// concatenated with "" so it is never null.
					Utils.showMessage(MTO_MainLoginActivity.this,
							e.getMessage() + "", "-3");
				}
			}
		});
		// Wires the form's email and password fields and its submit button, and clears the fields.
		registerGuestLogin(MTO_MainLoginActivity.this,register_guest);
	}
	
	
	/**
	 * Shows the ID/password form over the channel list. The back link restores the list and the
	 * login title, just as backtoLogin does for LOGIN_ZING_SCREEN.
	 */
	private void showZingIDUI(Activity act) {
		
		currentScreen=Constants.LOGIN_ZING_SCREEN;
		RelativeLayout  rootlayout=(RelativeLayout)findViewById(R.id.gateway_root);
		TextView tvtitle=(TextView)rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_title_loginzingid));
		final RelativeLayout layoutcontain=(RelativeLayout)findViewById(R.id.loginContainer);
		layoutcontain.setVisibility(View.GONE);
		
		final RelativeLayout zingID_UI=(RelativeLayout)findViewById(R.id.loginZingIDForm);
		RelativeLayout backtoLogin=(RelativeLayout)zingID_UI.findViewById(R.id.back_login_form);
		backtoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.LOGINUI_SCREEN;
				zingID_UI.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_login));
				
			}
		});
		zingID_UI.setVisibility(View.VISIBLE);
		
		final EditText username = (EditText) zingID_UI
				.findViewById(R.id.userName);
		final EditText password = (EditText) zingID_UI
				.findViewById(R.id.userPass);
		
		
		// Fills in the last stored user ID and always clears the password; if the read fails, the
		// fields keep their current text.
		try {
			String _username = ShareReference.get(act,
					"zingid_thelastest_userid");
			username.setText(_username);
			password.setText("");
		} catch (Exception e) {
		}
		
		

		final Button btnsubmit = (Button) zingID_UI.findViewById(R.id.submit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				
				// Both fields are trimmed, so input made only of spaces counts as empty and shows
				// the enter-account dialog.
				if(TextUtils.isEmpty(username.getText().toString().trim()) || TextUtils.isEmpty(password.getText().toString().trim()))
				{
					final MessageDialog dialog = new MessageDialog(act, false,false);
					dialog.setText(getResources().getString(R.string.mto_mgs_enter_acc));
					OnClickListener onClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				}
				else
				{
					// Only trimmed values are sent, together with the same marker constant that
					// the guest login uses.
					ZingLogin(act,
						username.getText().toString().trim(),
						password.getText().toString().trim(),".d7546133b1749881b651a4c148c54369");
				}
				
				

			}
		});
	}
	
	
	/**
	 * Shows the support menu and, each time it is called, attaches listeners that link its
	 * sub-screens: register guest and recover guest lead back to support, and forgot password
	 * leads back to recover guest. Every move updates currentScreen so that the back key follows
	 * the same path as the on-screen back links.
	 */
	private void showSupport(Activity act) {
		currentScreen=Constants.CUSTOMERSUPPORT_SCREEEN;
		RelativeLayout  rootlayout=(RelativeLayout)findViewById(R.id.gateway_root);
		final TextView tvtitle=(TextView)rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_title_cs));
		final RelativeLayout layoutcontain=(RelativeLayout)findViewById(R.id.loginContainer);
		layoutcontain.setVisibility(View.GONE);
		
		final RelativeLayout support_container=(RelativeLayout)findViewById(R.id.support_container);
		RelativeLayout backtoLogin=(RelativeLayout)support_container.findViewById(R.id.back_login_form_from_support);
		backtoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.LOGINUI_SCREEN;
				support_container.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_login));
				
			}
		});
		
		// The register form is shared with ProtectGuestAccountHandling; when it is reached from
		// here, its back link is wired to return to support.
		final RelativeLayout register_guest =(RelativeLayout)findViewById(R.id.email_guard_container);
		final Button btnregisterGuest=(Button)support_container.findViewById(R.id.register_guest);
		btnregisterGuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.REGISTER_SCREEN;
				support_container.setVisibility(View.GONE);
				register_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_registerguest));
				// The fields are cleared and the submit listener is attached again on every entry,
				// so old input never remains.
				registerGuestLogin(act,register_guest);
				
			}
		});
		
		RelativeLayout backtocs1=(RelativeLayout)register_guest.findViewById(R.id.back_form);
		backtocs1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.CUSTOMERSUPPORT_SCREEEN;
				register_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_cs));
				
				
			}
		});
		
		
		// The recover form resets its fields each time the button opens it.
		final Button btnRecoverGuest=(Button)support_container.findViewById(R.id.recovery_guest);
		final RelativeLayout recover_guest =(RelativeLayout)findViewById(R.id.recover_guest);
		btnRecoverGuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.RECOVER_SCREEN;
				support_container.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_recoverguest));
				recoverGuestLogin(act,recover_guest);
				
			}
		});
		
		
		RelativeLayout backtocs2=(RelativeLayout)recover_guest.findViewById(R.id.back_form);
		backtocs2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.CUSTOMERSUPPORT_SCREEEN;
				recover_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_cs));
				
				
			}
		});
		
		
		// The forgot-password screen opens from a link inside the recover form, one level deeper
		// than support.
		TextView tvforgotpass=(TextView)recover_guest.findViewById(R.id.title_forget_pass);
		final RelativeLayout forgot_pass =(RelativeLayout)findViewById(R.id.forgot_pass);
		tvforgotpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				currentScreen=Constants.FORGOT_PASS_SCREEN;
				recover_guest.setVisibility(View.GONE);
				forgot_pass.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_forgotpass));
				forgotpassword(act,forgot_pass);
				
			}
		});
		
		RelativeLayout backtocs3=(RelativeLayout)forgot_pass.findViewById(R.id.back_form_forgotpass);
		backtocs3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentScreen=Constants.RECOVER_SCREEN;
				forgot_pass.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_recoverguest));
				
				
			}
		});
		// The panel is made visible before handleshowingfeature runs, and that method only turns
		// buttons on and never hides them.
		support_container.setVisibility(View.VISIBLE);
		
		// The stored channel config decides which of the two guest buttons appear.
		handleshowingfeature(act,btnregisterGuest,btnRecoverGuest);
	}
	
	// Shows the support buttons listed in the stored channel config ("PA": protect account, "RA": recover account)
	private void handleshowingfeature(Activity act,Button protectaccount,Button recoveryaccount)
	{
		// The value comes from "list_channel_login" and must hold support.list as an array of
		// objects. A parse error is caught here and leaves every button as it was.
		try {
			String data = ShareReference.get(act,
					"list_channel_login");
			
			JSONObject localJson = new JSONObject(data);
			JSONArray jsarray = localJson.getJSONObject("support").getJSONArray("list");
			HashMap<String, String> listfeatures = new HashMap<String, String>();
			for (int i = 0; i < jsarray.length(); i++) {
				
				
				String _name = jsarray.getJSONObject(i).optString("name").toString();
				
				// Keys are "l0", "l1" and so on, one per entry. For example,
				// [{"name":"RA"},{"name":"PA"}] gives l0 mapped to RA and l1 mapped to PA.
				listfeatures.put("l"+i, _name);
				
				
			}
			
			// HashMap order is not defined, but each entry only switches on one button, so the
			// order does not change the result.
			Iterator<String> myVeryOwnIterator = listfeatures.keySet().iterator(); 
             while(myVeryOwnIterator.hasNext()) { 
                 String key=myVeryOwnIterator.next(); 
                 String value=listfeatures.get(key); 
                 if(value.equalsIgnoreCase("PA"))
                 {
                	 // "PA" alone is not enough: the protect button also needs
                	 // Utils.isShowProtectAccount to be true and a stored "GU_VN" guest record.
                	 if(Utils.isShowProtectAccount(act) && ShareReference.isExist(act, "GU_VN"))
                	 {
                		 protectaccount.setVisibility(View.VISIBLE);
                	 }
                 }else if(value.equalsIgnoreCase("RA")){
                	 recoveryaccount.setVisibility(View.VISIBLE);
                 }
             }
			
			
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Wires the password-reset form. An empty email shows the enter-details message, a malformed
	 * one shows the email-format message, and only a valid trimmed address reaches forgotpass.
	 */
	private void forgotpassword(final Activity act,final RelativeLayout rootlayout)
	{
		final EditText etemail=(EditText) rootlayout.findViewById(R.id.email_recovery);
		// The field is cleared on every entry because this runs each time the screen opens.
		etemail.setText("");
		Button btnsubmit=(Button)rootlayout.findViewById(R.id.submit_email_recovery);
		btnsubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(etemail.getText().toString().trim()))
				{
					final MessageDialog dialog = new MessageDialog(act, false,false);
					dialog.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				}
				else
				{
					
						emailValidator = new EmailValidator();
						
						if(!emailValidator.validate(etemail.getText().toString().trim()))
						{
							
							showDialog(act,getResources().getString(R.string.title_validate_email_protect_account));
						}else
						{
							forgotpass(act,etemail.getText().toString().trim());
						}
					
				}
				
			}
		});
	}
	
	/**
	 * Wires the recover form, which needs an email and a password before RecoverGuestLogin is
	 * called with the trimmed values.
	 */
	private void recoverGuestLogin(final Activity act,final RelativeLayout rootlayout)
	{
		final EditText etemail=(EditText) rootlayout.findViewById(R.id.email_guard);
		final EditText etpass=(EditText) rootlayout.findViewById(R.id.emailPass);
		
		etemail.setText("");
		etpass.setText("");
		Button btnsubmitrecover=(Button)rootlayout.findViewById(R.id.submit_email_guard);
		btnsubmitrecover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(etemail.getText().toString().trim()) || TextUtils.isEmpty(etpass.getText().toString().trim()))
				{
					
					
					final MessageDialog dialog = new MessageDialog(act, false,false);
					dialog.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				}
				else
				{
					emailValidator = new EmailValidator();
					// Checks run in order and show one dialog: both invalid, then password too
					// short, then bad email. A password must have at least 7 characters after
					// trimming; "abc123" (6) is rejected and "abc1234" passes.
					if(etpass.getText().toString().trim().length()<=6 && !emailValidator.validate(etemail.getText().toString().trim()))
					{
						
						showDialog(act,getResources().getString(R.string.title_validate_email_pass_protect_account));
					}else if(etpass.getText().toString().trim().length()<=6){
						showDialog(act,getResources().getString(R.string.title_validate_pass_protect_account));
					}else if(!emailValidator.validate(etemail.getText().toString().trim())){
						showDialog(act,getResources().getString(R.string.title_validate_email_protect_account));
					}
					else
					{
						RecoverGuestLogin(act,etemail.getText().toString().trim(),etpass.getText().toString().trim());
					}
				}
				
			}
		});
	}
	
	/**
	 * Wires the form that protects a guest account with an email and password. Empty email or
	 * password shows the enter-details dialog; then format and match checks run before
	 * ProtectGuestAccount.
	 */
	private void registerGuestLogin(final Activity act,final RelativeLayout rootlayout)
	{
		final EditText etemail=(EditText) rootlayout.findViewById(R.id.email_guard);
		final EditText etpass=(EditText) rootlayout.findViewById(R.id.emailPass);
		final EditText etconfirmpass=(EditText) rootlayout.findViewById(R.id.emailPassconfirm);
		
		etemail.setText("");
		etpass.setText("");
		etconfirmpass.setText("");
		Button btnsubmit=(Button)rootlayout.findViewById(R.id.submit_email_guard);
		btnsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm field is not part of this empty check, but an empty confirm fails
				// the length check below.
				if(TextUtils.isEmpty(etemail.getText().toString().trim()) || TextUtils.isEmpty(etpass.getText().toString().trim()))
				{
					final MessageDialog dialog = new MessageDialog(act, false,false);
					dialog.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				}
				else
				{
					emailValidator = new EmailValidator();
					// Order of checks: both invalid, password of 6 or fewer characters, confirm of
					// 6 or fewer, mismatch, bad email. With password "secret12" and confirm
					// "secret13", both pass the length checks and the mismatch message is shown.
					if(etpass.getText().toString().trim().length()<=6 && !emailValidator.validate(etemail.getText().toString().trim()))
					{
						
						showDialog(act,getResources().getString(R.string.title_validate_email_pass_protect_account));
					}else if(etpass.getText().toString().trim().length()<=6){
						showDialog(act,getResources().getString(R.string.title_validate_pass_protect_account));
					}else if(etconfirmpass.getText().toString().trim().length()<=6){
						showDialog(act,getResources().getString(R.string.title_validate_pass_protect_account));
					}else if(!etpass.getText().toString().trim().equals(etconfirmpass.getText().toString().trim())){
						
						showDialog(act,getResources().getString(R.string.title_validate_pass_ismatch_protect_account));
					}else if(!emailValidator.validate(etemail.getText().toString().trim())){
						showDialog(act,getResources().getString(R.string.title_validate_email_protect_account));
					}
					else
					{
						ProtectGuestAccount(act,etemail.getText().toString().trim(),etpass.getText().toString().trim());
					}
				}
			}
		});
	}
	
	
	
	  /**
	   * Each flag is flipped with XOR, so one call turns immersive mode on and the next turns it
	   * off. When none of the three flags is set, all of them are added; when all are set, all are
	   * cleared.
	   */
	  @SuppressLint("NewApi")
	  public void toggleHideyBar() {
	 
	    int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
	    int newUiOptions = uiOptions;
	    // Immersive mode counts as on when ORing in the sticky flag leaves the value unchanged;
	    // this only picks the log message.
	    boolean isImmersiveModeEnabled =
	            ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
	    if (isImmersiveModeEnabled) {
	        Log.i("test", "Turning immersive mode mode off. ");
	    } else {
	        Log.i("test", "Turning immersive mode mode on.");
	    }
	 
	    // Navigation bar hiding:  Backwards compatible to ICS.
	    if (Build.VERSION.SDK_INT >= 14) {
	        // Each flag is toggled only on API levels that define it: 14 for the navigation bar,
	        // 16 for the status bar and 18 for sticky mode.
	        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	    }
	 
	    // Status bar hiding: Backwards compatible to Jellybean
	    if (Build.VERSION.SDK_INT >= 16) {
	        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
	    }
	 
	    // Sticky immersive mode.
	    // Note that this flag doesn't do anything by itself, it only augments the behavior
	    // of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three flags are toggled together.
	    if (Build.VERSION.SDK_INT >= 18) {
	        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	    }
	 
	    getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	  }
	  
	  
	  /**
	   * Shows a message dialog whose OK button only closes it. The three validation handlers use
	   * it for their format errors.
	   */
	  private void showDialog(Activity act,String mgs)
	 {
		 final MessageDialog dialog = new MessageDialog(act, false,false);
			dialog.setText(mgs);
			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			dialog.onOKbtnClick(onClick);
			dialog.show();
	 }

	
	// Screens: 2000 login channels, 2001 support, 2002 register guest,
	// 2003 recover guest, 2004 forgot password, 2005 Zing ID login
	@Override
	public void onBackPressed() {
		// Values not in the switch fall to default, so the back key does nothing for them.
		switch (currentScreen) {

		case Constants.LOGINUI_SCREEN:
			// Every registered observer is told about the cancellation before the activity
			// finishes.
			for (OnLoginListener observer : GlobalData.observers) {
				observer.onLoginCanceled();
			}
			finish();
			break;
		case Constants.CUSTOMERSUPPORT_SCREEEN:
			
			backtoLogin(Constants.CUSTOMERSUPPORT_SCREEEN);
			break;
			
		case Constants.REGISTER_SCREEN:
			backtoLogin(Constants.REGISTER_SCREEN);
			break;
		case Constants.RECOVER_SCREEN:
			backtoLogin(Constants.RECOVER_SCREEN);
			break;
		case Constants.FORGOT_PASS_SCREEN:
			backtoLogin(Constants.FORGOT_PASS_SCREEN);
			break;
		case Constants.LOGIN_ZING_SCREEN:
			backtoLogin(Constants.LOGIN_ZING_SCREEN);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Moves up one level from the given screen: the ID form and support go to the channel list,
	 * register and recover go to support, and forgot password goes to recover. It restores the
	 * parent's title and currentScreen. Any other value changes nothing.
	 */
	private void backtoLogin(int type)
	{
		RelativeLayout  rootlayout=(RelativeLayout)findViewById(R.id.gateway_root);
		TextView tvtitle=(TextView)rootlayout.findViewById(R.id.title);
		// The switch uses the argument, not currentScreen; onBackPressed always passes the current
		// value, so the two match.
		switch (type) {
		case Constants.LOGIN_ZING_SCREEN:
			currentScreen=Constants.LOGINUI_SCREEN;
			((RelativeLayout)findViewById(R.id.loginContainer)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.loginZingIDForm)).setVisibility(View.GONE);
			tvtitle.setText(getResources().getString(R.string.mto_title_login));
			
			break;
		case Constants.CUSTOMERSUPPORT_SCREEEN:
			currentScreen=Constants.LOGINUI_SCREEN;
			((RelativeLayout)findViewById(R.id.loginContainer)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.support_container)).setVisibility(View.GONE);
			tvtitle.setText(getResources().getString(R.string.mto_title_login));
			
			break;
		case Constants.REGISTER_SCREEN:
			currentScreen=Constants.CUSTOMERSUPPORT_SCREEEN;
			((RelativeLayout)findViewById(R.id.support_container)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.email_guard_container)).setVisibility(View.GONE);
			tvtitle.setText(getResources().getString(R.string.mto_title_cs));
			
			break;
		case Constants.RECOVER_SCREEN:
			currentScreen=Constants.CUSTOMERSUPPORT_SCREEEN;
			((RelativeLayout)findViewById(R.id.support_container)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.recover_guest)).setVisibility(View.GONE);
			tvtitle.setText(getResources().getString(R.string.mto_title_cs));
			
			break;
		case Constants.FORGOT_PASS_SCREEN:
			currentScreen=Constants.RECOVER_SCREEN;
			((RelativeLayout)findViewById(R.id.recover_guest)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.forgot_pass)).setVisibility(View.GONE);
			tvtitle.setText(getResources().getString(R.string.mto_title_recoverguest));
			
			break;

		default:
			break;
		}
	}

	
	  /**
	   * Routes channel taps from MTOLoginUI by id. BTN_GG and BTN_ZL do nothing, and the support
	   * id opens the support menu.
	   */
	  @Override 
		public void onClick(int idText) {
			if (idText == Constants.BTN_FB) {
				processFBLogin(false);
			} else if (idText == Constants.BTN_GUEST) {
				// When loginGuest calls onForceProtectGuestAccount, the progress dialog is closed
				// first, then the protect form is shown.
				loginGuest(MTO_MainLoginActivity.this,".d7546133b1749881b651a4c148c54369",new IForceRGAListener() {
					
					@Override
					public void onForceProtectGuestAccount() {
						DialogManager.closeProcessDialog();
						
						ProtectGuestAccountHandling();
					}
				});
			} else if (idText == Constants.BTN_GG) {
				// no action for this channel
			} else if (idText == Constants.BTN_ZM) {
				
				showZingIDUI(MTO_MainLoginActivity.this);
			} else if (idText == Constants.BTN_ZL) {
				// no action for this channel
			} else if (idText == R.id.support) {
				showSupport(MTO_MainLoginActivity.this);
				
			}
		}

		/**
		 * Only defers to the superclass; there is no state of its own to release.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}

/*
 * Builds and runs a form for editing extra user profile fields, then posts the edited values to a
 * server. createUI reads an encrypted JSON blob from shared storage, turns each entry into a
 * UserInformation, sorts them by index, gives them ids 1..n and renders one input row per field.
 * Edits flow back into user_profile through text watchers and the date picker callback, keyed by
 * view id minus one. The submit click validates every field, converts date fields to epoch
 * seconds, checks the issue date against the birth date and sends the JSON, encrypted and signed,
 * through SendDataToServer, whose reply reaches the listener.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.m6.dialog.LoadingDialog;
import com.android.m6.dialog.MessageDialog;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_UpdateInfoListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.UserInformation;
import com.android.m6.guestlogin.model.PageSigner;
import com.android.m6.utils.CryptionUtil;
import com.android.m6.utils.RegexInputFilter;
import com.android.m6.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_DirectLogin;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class UserInfoLayout extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Receives onCancel from the cancel button and onComplete after a successful server reply;
	 * both get mUpdateInfoView.
	 */
	M6_UpdateInfoListener _listener = null;
	private final static int ID = 1197612;
	private final static int BTN_SUBMIT = 90022;
	private final static int LAYOUT_BOTTOM = 90023;
	private final static int LAYOUT_TOP = 90024;
	private final static int BTN_CANCEL = 9011;
	private Activity context = null;
	private String loginChannel = "";
	private View mUpdateInfoView = null;
	/**
	 * Sorted by index once loaded; the element at position i always carries id i + 1, so handlers
	 * look up a field with getId() - 1.
	 */
	private ArrayList<UserInformation> user_profile = null;
	private String userID = "";
	private String sessionID = "";
	/**
	 * Set only when at least one field was parsed; the date picker callback formats chosen dates
	 * with it.
	 */
	private SimpleDateFormat dateFormatter;

	protected static final String FILE_STORAGE = ".315f915464392a8c35b8a59b84166667";

	

	/**
	 * userID and sessionID are held only to be sent with the update request; createUI must run
	 * before any click, since it fills user_profile and the listener.
	 */
	public UserInfoLayout(Activity context, String userID, String sessionID) {
		super(context);
		this.context = context;
		this.userID = userID;
		this.sessionID = sessionID;
	}

	/**
	 * Must be called on the UI thread, as it changes view visibility and adds views to the
	 * activity's hierarchy. It shows the progress bar, swaps the header and containers to the
	 * update-info state, builds the field rows and footer, then hides the progress bar.
	 */
	public void createUI(Activity ctx, String loginchannel,
			M6_UpdateInfoListener listener) {
		this.context = ctx;
		this.loginChannel = loginchannel;
		this._listener = listener;
		Activity v = ctx;
		RelativeLayout layoutcontain = (RelativeLayout) v
				.findViewById(R.id.loginContainer);
		RelativeLayout rootlayout = (RelativeLayout) v
				.findViewById(R.id.gateway_root);
		LinearLayout rootlayoutlogin = (LinearLayout) v
				.findViewById(R.id.login_form);

		TextView tvtitle = (TextView) rootlayout
				.findViewById(R.id.title);
		View line = rootlayout
				.findViewById(R.id.header_line);
		ProgressBar loading = (ProgressBar) rootlayout
				.findViewById(R.id.progress_loading);
		// Shown at the start and hidden at the end of this method, so it is visible only while the
		// rows are built.
		loading.setVisibility(View.VISIBLE);
		tvtitle.setText(getResources()
				.getString(R.string.mto_title_updateinfo));
		v.findViewById(R.id.header_line)
				.setVisibility(View.GONE);
		line.setVisibility(View.VISIBLE);
		layoutcontain.setVisibility(View.GONE);
		// Only for the ZM_VN channel, compared ignoring case, is this extra login form hidden.
		if (loginchannel.equalsIgnoreCase("ZM_VN")) {
			RelativeLayout layoutzing = (RelativeLayout) v
					.findViewById(R.id.loginZingIDForm);
			layoutzing.setVisibility(View.GONE);
		}

		RelativeLayout layoutinfo = (RelativeLayout) rootlayout
				.findViewById(R.id.test);
		layoutinfo.setVisibility(View.VISIBLE);
		RelativeLayout rootview = new RelativeLayout(ctx);
		LayoutParams centerTableParameters = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centerTableParameters.addRule(RelativeLayout.CENTER_IN_PARENT);

		TableLayout tablelayout2 = getTable(ctx, false);
		// The id must be set before the scroll view's ABOVE rule refers to it.
		tablelayout2.setId(LAYOUT_BOTTOM);
		View bottomview = (View) createFooter(ctx, listener);

		tablelayout2.addView(bottomview);
		LayoutParams paramcancel2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramcancel2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootview.addView(tablelayout2, paramcancel2);
		ScrollView scroll = new ScrollView(ctx);
		scroll.setSmoothScrollingEnabled(true);
		// Scrolling still works by touch; only the enabled state of the ScrollView itself is
		// turned off.
		scroll.setEnabled(false);
		scroll.setId(LAYOUT_TOP);
		scroll.setBackgroundColor(Color.TRANSPARENT);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		TableLayout tablelayout = getTable(ctx, true);
		user_profile  = new ArrayList<UserInformation>();
		try {
			// The stored value is a JSON object whose "info" string holds the encrypted field map.
			String pre_ext_data = ShareReference.get(ctx, ".EXT_INFO.VNG.MTO");
			JSONObject jObjectEncrypt = new JSONObject(pre_ext_data);
			String ext_data = "";
			try {
				// If decryption throws, ext_data stays empty; new JSONObject("") then throws
				// JSONException, which the outer catch handles, leaving user_profile empty and the
				// form without rows.
				ext_data = com.android.m6.utils.CryptionUtil.decrypt("YOUR_16_CHAR_KEY", jObjectEncrypt.getString("info"));
			} catch (GeneralSecurityException e1) {
				e1.printStackTrace();
			} catch (DecoderException e1) {
				e1.printStackTrace();
			}
			// A decrypted value of "-101" shows a dialog instead of building fields, so the list
			// stays empty.
			if(ext_data.equalsIgnoreCase("-101")){
				showDialog(context, "Please check this problem with server-side");
			}else{
				JSONObject jObject = new JSONObject(ext_data);
					Iterator<?> keys = jObject.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						Log.v("**********", "**********");
						Log.v("info key", key);
						// Each key maps to an object with index, text, value, type and required; a
						// missing member throws JSONException and stops parsing, keeping the
						// fields added so far.
						JSONObject innerJObject = jObject.getJSONObject(key);
						int index = innerJObject.getInt("index");
						String text = innerJObject.getString("text");
						String value = innerJObject.getString("value");
						String type = innerJObject.getString("type");
						boolean required = innerJObject.getBoolean("required");
					
						user_profile.add(new UserInformation(key, index, text, value, type, required));
					}
				
			}
		} catch (JSONException e1) {
			
			e1.printStackTrace();
			Log.e("VNG_SDK", e1.getMessage());
		}
		
		// With no fields, no rows or scroll view are added and mUpdateInfoView keeps its earlier
		// value.
		if (user_profile.size() > 0) {
			
			// Sorts ascending by index, so indexes 5, 2, 9 come out as 2, 5, 9; Collections.sort
			// is stable, so equal indexes keep their JSON iteration order.
			Collections.sort(user_profile, new Comparator<UserInformation>() {

				@Override
				public int compare(UserInformation obj1,
						UserInformation obj2) {
					
					return obj1.getIndex() < obj2.getIndex() ? -1
							: obj1.getIndex() > obj2.getIndex() ? 1 : 0;

				}
			});


			
			// Ids start at 1, so after the sort above the fields get ids 1, 2, 3. These ids must
			// stay clear of BTN_CANCEL and BTN_SUBMIT, or onClick would treat a field as a button.
			for (int i = 0; i < user_profile.size(); i++) {
				user_profile.get(i).setId(i + 1);
				Log.d("VNG_SDK", "" + (i + 1));
			}
			

			for (int i = 0; i < user_profile.size(); i++) {
				View v2;
				// Only the last row gets true, which hides its divider.
				if (i == user_profile.size() - 1) {
					v2 = createNewEditText(ctx, user_profile.get(i).getId(),
							user_profile.get(i).getText(),
							user_profile.get(i).getValue(),
							user_profile.get(i).getType(),
							user_profile.get(i).isRequired(), true);
				} else {
					v2 = createNewEditText(ctx, user_profile.get(i).getId(),
							user_profile.get(i).getText(),
							user_profile.get(i).getValue(),
							user_profile.get(i).getType(),
							user_profile.get(i).isRequired(), false);
				}

				tablelayout.addView(v2);
			}

			scroll.addView(tablelayout);
			LayoutParams relativeParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			relativeParams.addRule(RelativeLayout.ABOVE,
					tablelayout2.getId());
			rootview.addView(scroll, relativeParams);
			
			layoutinfo.addView(rootview);

			// Chooses the view handed to the listener: the info layout for MTO_MainLoginActivity
			// and the login form for the two other activity types. Any other activity leaves the
			// field unchanged.
			try {
				if (ctx instanceof MTO_MainLoginActivity){
					mUpdateInfoView = layoutinfo;
				}else if (ctx instanceof M6_AutoLoginHandle) {
					mUpdateInfoView = rootlayoutlogin;
				} else if (ctx instanceof M6_DirectLogin) {
					mUpdateInfoView = rootlayoutlogin;
				}
			} catch (Exception e) {
				Log.e("VNG_LOG",e.getMessage());
				mUpdateInfoView = layoutinfo;
			}

			// Date pickers write values in this dd/MM/yyyy form, which the submit path detects by
			// its slash and parses back.
			dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

		}

		loading.setVisibility(View.GONE);
	}

	

	/**
	 * Inflates one row and picks the input widget from type, compared ignoring case. Plain text
	 * types keep the EditText; dob, doi and long swap it for a button that opens a date picker;
	 * address and poi swap it for an auto-complete box. The chosen widget gets the field id so
	 * that clicks and text watchers can find the field again.
	 */
	private View createNewEditText(final Activity ctx, int id, String text,
			String value, String type, boolean isrequired, boolean isthelastestitem) {
		// Getting an instance of the LayoutInflater service.
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout and get the root View that contains it.
		View view = inflater.inflate(R.layout.item_user, null);
		View device_view = view.findViewById(R.id.view_device);
		TextView lablerequired = (TextView) view.findViewById(R.id.txtlablerequired);
		TextView lable = (TextView) view.findViewById(R.id.txtlable);
		// The required marker is a separate label, so the text is set the same way in both
		// branches.
		if(isrequired){
			lable.setText(text);
			lablerequired.setVisibility(View.VISIBLE);
		}else{
			lable.setText(text);
		}
		
		EditText et = (EditText) view.findViewById(R.id.edittext_user);
		// Date-like types skip this block, so their hidden EditText keeps its layout id and no
		// value.
		if(!type.equalsIgnoreCase("long") && !type.equalsIgnoreCase("doi") && !type.equalsIgnoreCase("dob")){
			
			et.setId(id);
			et.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(256) });
			et.setOnClickListener(this);
			// A stored "0" is shown as an empty box rather than as the digit.
			if(!TextUtils.isEmpty(value) && value.equalsIgnoreCase("0")){	
				et.setText("");
			}else{
				et.setText(value);
			}	
		}
		
		
				
	     if(type.equalsIgnoreCase("phone")){
	    	 et.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	 // setFilters replaces the whole array, so the earlier 256 limit is dropped and phone
	    	 // numbers are capped at 24 characters.
	    	 et.setFilters(new InputFilter[] {
	  				new InputFilter.LengthFilter(24) });
	     }else if(type.equalsIgnoreCase("name")){
	    	 // The filter accepts only letters from any script and spaces; the same pattern is
	    	 // checked again on submit by checkName.
	    	 et.setFilters(new InputFilter[]{new RegexInputFilter("^[\\p{L} ]+$"), 
                     new InputFilter.LengthFilter(256)});
	     }else if(type.equalsIgnoreCase("id")){
	    	 // Letters and digits only, at most 24 characters; submit also requires at least 7.
	    	 et.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L}]+$"), 
                     new InputFilter.LengthFilter(24)});
	     }else if(type.equalsIgnoreCase("dob") || type.equalsIgnoreCase("doi")){
	    	 
	    	 RelativeLayout datepickerlayout = (RelativeLayout) view.findViewById(R.id.button_userinfo);
	    	 RelativeLayout edittextlayout = (RelativeLayout) view.findViewById(R.id.edittext_userinfo);
	    	 edittextlayout.setVisibility(View.GONE);
	    	 datepickerlayout.setVisibility(View.VISIBLE);
	    	 Button datepicker = (Button) datepickerlayout.findViewById(R.id.btn_userinfo);
	    	 datepicker.setId(id);
		// The stored value is epoch seconds; an empty value or "0" leaves the button text as the
		// layout default.
		if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("0")) {
			datepicker.setText(getDate(Long.parseLong(value)));
		}
	    	 datepicker.setOnClickListener(this);
	     }else if(type.trim().equalsIgnoreCase("address") || type.trim().equalsIgnoreCase("poi")){

	    	 RelativeLayout autocomplete_layout = (RelativeLayout) view.findViewById(R.id.autocomplete_userinfo);
	    	 RelativeLayout edittextlayout = (RelativeLayout) view.findViewById(R.id.edittext_userinfo);
	    	 edittextlayout.setVisibility(View.GONE);
	    	 autocomplete_layout.setVisibility(View.VISIBLE);
	    	 AutoCompleteTextView autocomplete_country = (AutoCompleteTextView) autocomplete_layout.findViewById(R.id.autocomplete_country);
	    	 // The auto-complete box takes the same id as the hidden EditText, so both lead to the
	    	 // same user_profile entry.
	    	 autocomplete_country.setId(id);
	    	 autocomplete_country.setFilters(new InputFilter[]{
                     new RegexInputFilter("^[0-9\\p{L} ./,-]+$"), 
                     new InputFilter.LengthFilter(256)});
			autocomplete_country.setText(value);
	    	 // Suggestions come from the countries string array; the regex filter still limits
	    	 // typed and picked text to letters, digits, spaces and . / , -.
	    	 String[] countries = getResources().getStringArray(R.array.countries_array);
	    	 ArrayAdapter<String> adapter = 
	    	         new ArrayAdapter<String>(context,R.layout.text_custom_view, countries);
	    	 autocomplete_country.setAdapter(adapter);
	    	 autocomplete_country.setOnClickListener(this);
	    	 autocomplete_country.addTextChangedListener(new TextWatcher() {

	 			public void onTextChanged(CharSequence s, int start, int before, int count) {
	 				String text = s.toString();
	 				if (text.equals("")) {

	 				} else {

	 				}

	 			}

	 			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 			}

	 			public void afterTextChanged(Editable s) {
	 				// Stores the trimmed text at position id - 1, so the field with id 3 updates
	 				// user_profile.get(2).
	 				user_profile.get(et.getId() - 1).setValue(
	 						s.toString().trim());

	 			}
	 		});
	     }else if(type.equalsIgnoreCase("long")){
	    	 RelativeLayout datepickerlayout = (RelativeLayout) view.findViewById(R.id.button_userinfo);
	    	 RelativeLayout edittextlayout = (RelativeLayout) view.findViewById(R.id.edittext_userinfo);
	    	 edittextlayout.setVisibility(View.GONE);
	    	 datepickerlayout.setVisibility(View.VISIBLE);
	    	 Button datepicker = (Button) datepickerlayout.findViewById(R.id.btn_userinfo);
	    	 datepicker.setId(id);
		// Same display rule as dob and doi: epoch seconds are shown as dd/MM/yyyy, and empty or
		// "0" keeps the default text.
		if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("0")) {
			datepicker.setText(getDate(Long.parseLong(value)));
		}
	    	 datepicker.setOnClickListener(this);
	    	
	     }
		
		
		// Added for every type, but for date types the EditText is hidden and never edited; date
		// values arrive through the picker callback in onClick.
		et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				if (text.equals("")) {

				} else {

				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Values are trimmed on every change, so submit checks see no surrounding spaces.
				user_profile.get(et.getId() - 1).setValue(
						s.toString().trim());

			}
		});

		
		if(isthelastestitem){
			device_view.setVisibility(View.GONE);
		}

		return view;
	}
	/**
	 * Uses the window token of the view that currently has focus in the activity.
	 */
	private static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	            (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	            activity.getCurrentFocus().getWindowToken(), 0);
	}
	/**
	 * Builds a horizontal bar with a weight sum of 2, where each button takes weight 1. The cancel
	 * button is added only when the stored bypass flag equals "true", ignoring case; submit is
	 * always added.
	 */
	private LinearLayout createFooter(Activity ctx,
			M6_UpdateInfoListener _callback) {

		LinearLayout linearlayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams linearparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		linearlayout.setWeightSum(2f);
		LinearLayout.LayoutParams paramcancel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramcancel.weight = 1f;
		paramcancel.setMargins(0, 10, 10, 0);

		// button cancel
		if (ShareReference.get(context, ".BYPASS.VNG.MTO")
				.equalsIgnoreCase("true")) {
			Button btncancel = new Button(ctx);
			btncancel.setId(BTN_CANCEL);
			btncancel.setText(ctx.getResources().getString(
					R.string.mto_mgs_cancel_update_info));
			btncancel.setTextColor(Color.WHITE);

			btncancel.setBackground(ctx.getResources().getDrawable(
					R.drawable.zalosdk_guest));

			btncancel.setLayoutParams(paramcancel);
			btncancel.setOnClickListener(this);
			linearlayout.addView(btncancel);
		}

		// button submit
		LinearLayout.LayoutParams paramsubmit = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsubmit.weight = 1f;
		paramsubmit.setMargins(10, 10, 0, 0);
		Button btnsubmit = new Button(ctx);
		btnsubmit.setId(BTN_SUBMIT);
		btnsubmit.setText(ctx.getResources().getString(
				R.string.mto_mgs_submit_update_info));
		btnsubmit.setTextColor(Color.WHITE);

		btnsubmit.setBackground(ctx.getResources().getDrawable(
				R.drawable.zalosdk_zalo));
		btnsubmit.setLayoutParams(paramsubmit);
		btnsubmit.setOnClickListener(this);

		linearlayout.addView(btnsubmit);
		return linearlayout;
	}

	/**
	 * Returns a new, empty TableLayout for the caller to fill.
	 */
	private TableLayout getTable(Activity ctx, boolean setbackground) {
		TableLayout tablelayout = new TableLayout(ctx);

		return tablelayout;

	}

	/**
	 * Dispatches on view id: the two fixed button ids, or a field id from 1 to n for the default
	 * branch.
	 */
	@Override
	public void onClick(View v) {
		v.setFocusable(true);
		switch (v.getId()) {
		case BTN_CANCEL:
			_listener.onCancel(mUpdateInfoView);
			break;
		case BTN_SUBMIT:
			// Checks fields in sorted order and stops at the first failure, so only one message is
			// shown per submit. Per field: required and empty, then email format, id characters,
			// id length under 7, phone length under 8, name characters, and address or poi
			// characters.
			boolean isvalid = true;
			for (int i = 0; i < user_profile.size(); i++) {
				if (user_profile.get(i).isRequired()
						&& TextUtils.isEmpty(user_profile.get(i).getValue())) {
					isvalid = false;
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_emptyvalue,
							user_profile.get(i).getText().trim());
					showDialog(context, mgs.toString());
					break;
				}
				// checkEmail returns an empty string for a valid address, so any text it returns
				// is treated as the error.
				if (!TextUtils.isEmpty(user_profile.get(i).getValue())
						&& user_profile.get(i).getType()
								.equalsIgnoreCase("email")) {
					String mgs = checkEmail(user_profile.get(i).getValue())
							.toString();
					if (!TextUtils.isEmpty(mgs)) {
						isvalid = false;
						showDialog(context, mgs.toString());
						break;
					}
				}
				if(user_profile.get(i).getType()
						.trim().equalsIgnoreCase("id") && !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && !checkCMND(user_profile.get(i).getValue().trim())){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidtextcharacter,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
				// An id of "abc123" has length 6 and fails; "abc1234" has length 7 and passes.
				if(user_profile.get(i).getType()
						.equalsIgnoreCase("id") && !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && user_profile.get(i).getValue().length() < 7){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidvalue_7,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
				// A phone of "1234567" fails with 7 digits; "12345678" passes with 8.
				if(user_profile.get(i).getType()
						.equalsIgnoreCase("phone") && !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && user_profile.get(i).getValue().length() < 8){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidvalue_8,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
				if(user_profile.get(i).getType()
						.equalsIgnoreCase("name") && !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && !checkName(user_profile.get(i).getValue().trim())){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidspecialtext,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
				if(user_profile.get(i).getType()
						.trim().equalsIgnoreCase("address")&& !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && !checkAddress(user_profile.get(i).getValue().trim())){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidtextcharacter,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
				if(user_profile.get(i).getType()
						.trim().equalsIgnoreCase("poi")&& !TextUtils.isEmpty(user_profile.get(i).getValue().trim()) && !checkAddress(user_profile.get(i).getValue().trim())){
					String mgs = context.getResources().getString(
							R.string.mto_updateinfo_invalidtextcharacter,
							user_profile.get(i).getText().trim());
					isvalid = false;
					showDialog(context, mgs.toString());
					break;
				}
			}

			// The loop below gathers dob and doi in epoch seconds for the order check, and in the
			// same pass builds extInfo keyed by each field's node name.
			if (isvalid) {

				String textofdoi ="";
				String textofdob = "";
				long doi = 0;
				long dob = 0;
				JSONObject extInfo = new JSONObject();
				try {
					for (int i = 0; i < user_profile.size(); i++) {
						if (user_profile.get(i).getType()
								.equalsIgnoreCase("dob")) {
							textofdob = user_profile.get(i).getText();
							// A value containing a slash came from the date picker and is parsed
							// from dd/MM/yyyy in the default time zone, then converted from
							// milliseconds to seconds.
							if(isDateValue(user_profile.get(i).getValue())){
							    DateFormat formatter;
							    Date date1; 
							    formatter = new SimpleDateFormat("dd/MM/yyyy");
							    if(!user_profile.get(i).getValue().equalsIgnoreCase("0")){
								    date1 = formatter.parse(user_profile.get(i).getValue());
								    System.out.println("Date is "+ (date1.getTime()/1000)) ;
								    dob = (date1.getTime()/1000);
							    }else{
							    	dob = 0;
							    }
							
							}else{
								// An empty value counts as 0. Any other value without a slash must
								// already be numeric seconds, or parseLong throws a
								// NumberFormatException, which is not caught here.
								dob = TextUtils.isEmpty(user_profile.get(i).getValue()) ? 0 : Long.parseLong(user_profile.get(i).getValue());
							}
							

						}else if (user_profile.get(i).getType()
								.equalsIgnoreCase("doi")) {
							textofdoi = user_profile.get(i).getText();
							
							if(isDateValue(user_profile.get(i).getValue())){
								DateFormat formatter;
								Date date1; 
								 formatter = new SimpleDateFormat("dd/MM/yyyy");
								 if(!user_profile.get(i).getValue().equalsIgnoreCase("0")){
								  date1 = formatter.parse(user_profile.get(i).getValue());
								  System.out.println("Date is "+ (date1.getTime()/1000)) ;
								  doi = (date1.getTime()/1000);
								 }else{
									 doi = 0;
								 }
								
							}else{
								doi = TextUtils.isEmpty(user_profile.get(i).getValue()) ? 0 : Long.parseLong(user_profile.get(i).getValue());
							}
						}
						
						// Date-type fields are written to extInfo as a number of seconds when they
						// hold a dd/MM/yyyy string; otherwise the raw string, already in seconds,
						// is sent as it is. All other types are sent as their text.
						if (user_profile.get(i).getType()
								.equalsIgnoreCase("long")
								|| user_profile.get(i).getType()
										.equalsIgnoreCase("doi")
								|| user_profile.get(i).getType()
										.equalsIgnoreCase("dob")) {
							DateFormat formatter;
							Date date1; 
							 formatter = new SimpleDateFormat("dd/MM/yyyy");
							 if(isDateValue(user_profile.get(i).getValue())){
								 if(!user_profile.get(i).getValue().equalsIgnoreCase("0")){
								  date1 = formatter.parse(user_profile.get(i).getValue());
								  System.out.println("Date is "+ (date1.getTime())) ;
								  extInfo.put(user_profile.get(i).getNode_name(), date1.getTime()/1000);
								 }else{
									 extInfo.put(user_profile.get(i).getNode_name(), 0);
								 }
								
							}else{
								extInfo.put(user_profile.get(i).getNode_name(), user_profile.get(i).getValue());
							}
							
						} else {
							
							extInfo.put(user_profile.get(i).getNode_name(), user_profile.get(i).getValue());

						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(context, "" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				// Blocks the send when both dates are set and the birth date is not earlier: with
				// dob 1000 and doi 500, or both 1000, the comparison message is shown instead. A
				// zero on either side skips the check.
				if(dob>=doi && dob!=0 && doi!=0 ){
					String mgs = context.getResources().getString(R.string.mto_updateinfo_comparevalue, textofdoi, textofdob);
					showDialog(context, mgs.toString());
				}else{
					SendDataToServer(context, extInfo.toString());
				}
				

			}

			break;

		default:
			// Finds the field whose id matches the clicked view; only dob, doi and long fields
			// open a picker, while text fields do nothing here.
			for (int i = 0; i < user_profile.size(); i++) {
				if(v.getId() == user_profile.get(i).getId()){
					if(user_profile.get(i).getType().equalsIgnoreCase("long") || user_profile.get(i).getType().equalsIgnoreCase("doi") || user_profile.get(i).getType().equalsIgnoreCase("dob"))
					{
						// The picker opens on the current date, whatever value the field holds.
						Calendar newCalendar = Calendar.getInstance();
						DatePickerDialog datepicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

						    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						        Calendar newDate = Calendar.getInstance();
						        newDate.set(year, monthOfYear, dayOfMonth);
						        // findViewById checks the view's own id first, so this returns the
						        // clicked button itself.
						        Button et = (Button) v.findViewById(v.getId());
								et.setText(dateFormatter.format(newDate.getTime()));
								// Stores the same dd/MM/yyyy text at position id - 1, which the
								// submit path later parses by its slash.
								user_profile.get(et.getId() - 1).setValue(dateFormatter.format(newDate.getTime()));
						    }
						},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
						datepicker.setTitle(user_profile.get(i).getText());
						// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, so the latest date that
						// can be picked is yesterday.
						datepicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
						datepicker.show();
					}
				}
				
	         }
			break;
		}

	}

	/**
	 * The local part allows letters, digits and common symbols; the domain is either a bracketed
	 * dotted IPv4 literal or labels ending in a TLD of at least two letters.
	 */
	private String checkEmail(String email) {
		String mgserror = "";
		Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		if (emailPattern.matcher(email).matches()) {

		} else {
			mgserror = context.getResources().getString(
					R.string.mto_register_email_error);
		}

		return mgserror;
	}

	/**
	 * Returns true only if the whole string is letters from any script and spaces; the + means an
	 * empty string fails.
	 */
	private boolean checkName(String name) {
		boolean flag = true;
		Pattern emailPattern = Pattern.compile("^[\\p{L} ]+$");
		if (emailPattern.matcher(name).matches()) {

		} else {
			flag = false;
		}

		return flag;
	}
	
	/**
	 * Accepts letters, digits, spaces and . / , - across the whole string; used for both address
	 * and poi.
	 */
	private boolean checkAddress(String addr) {
		boolean flag = true;
		Pattern emailPattern = Pattern.compile("^[0-9\\p{L} ./,-]+$");
		if (emailPattern.matcher(addr).matches()) {

		} else {
			flag = false;
		}

		return flag;
	}
	
	/**
	 * Letters and digits only, with no spaces or symbols; length is checked apart from this in
	 * onClick.
	 */
	private boolean checkCMND(String cmnd) {
		boolean flag = true;
		Pattern emailPattern = Pattern.compile("^[0-9\\p{L}]+$");
		if (emailPattern.matcher(cmnd).matches()) {

		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * A message dialog whose OK button only dismisses it, leaving the form open for correction.
	 */
	private void showDialog(Activity act, String mgs) {
		final MessageDialog dialog = new MessageDialog(act, false, false);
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

	/**
	 * On OK it dismisses the dialog and then reports onComplete; any exception while building or
	 * showing the dialog is swallowed.
	 */
	private void showDialogWithCallback(Activity act, String mgs) {

		try {
			final MessageDialog dialog = new MessageDialog(act, false, false);
			dialog.setText(mgs);
			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					_listener.onComplete(mUpdateInfoView);
				}
			};

			dialog.onOKbtnClick(onClick);

			dialog.show();
		} catch (Exception e) {
		}

	}

	/**
	 * At most one loading dialog is tracked; showProgress replaces it and closeProcessDialog
	 * clears it.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Shows the loading dialog, encrypts the JSON text, signs the request fields and posts them.
	 * Both callbacks close the loading dialog before showing a result. If encryption throws,
	 * encryptext stays null and is sent and signed as null.
	 */
	private void SendDataToServer(final Activity ctx, String extInfo) {
		context = ctx;
		showProgress();

		RequestParams params = new RequestParams();
	
		String encryptext = null;
		try {
			encryptext = CryptionUtil.encrypt("YOUR_16_CHAR_KEY", extInfo);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		
		
		
		params.put("gameID", Constants.GAMEID(ctx));
		params.put("userID", userID);
		params.put("sessionID", sessionID);
		params.put("extInfo", encryptext);
		// The timestamp is in seconds. The array passed to PageSigner.sign lists gameID, userID, sessionID,
		// the encrypted extInfo and a timestamp, in the same order as the params.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("timestamp", timestamp);
		String sig = PageSigner.sign(new String[] {Constants.GAMEID(ctx),
				
				userID,
				sessionID,
				encryptext,
				timestamp});
		params.put("sig",sig);
		M6_HTTPModel.doPost(Constants.URL_EXTINFO(ctx), params,
				new M6_HTTPListener() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							closeProcessDialog();
							JSONObject data = new JSONObject(new String(
									response));
							// A returnCode of 1 counts as success and ends the flow through the
							// listener; any other code shows the server message and leaves the
							// form open.
							int error = data.getInt("returnCode");
							String mgs = data.getString("message");
							if (error == 1) {
								showDialogWithCallback(ctx, mgs);
							} else {
								showDialog(ctx, mgs);
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks returnCode or message, shows the
							// parser error text.
							showDialog(ctx, e.getMessage());

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						closeProcessDialog();
						// The message is the network string, a newline, then the status and error
						// in brackets, for example "[500 timeout]".
						String mgs = ctx.getResources().getString(
								R.string.mto_networkisnotstable)
								+ "\n"
								+ "["
								+ statusCode
								+ " "
								+ e.getMessage() + "]";

						showDialog(ctx, mgs);

					}
				});

	}
	
	
	/**
	 * Takes epoch seconds, so a value of 60 becomes 60000 ms before formatting. It formats in the
	 * default time zone and returns "xx" if formatting throws.
	 */
	private String getDate(long timeStamp){
		timeStamp = timeStamp * 1000;
	    try{
	        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        Date netDate = (new Date(timeStamp));
	        return sdf.format(netDate);
	    }
	    catch(Exception ex){
	        return "xx";
	    }
	} 
	/**
	 * True only when a slash appears after the first character: "5/6" gives true, "/6" and plain
	 * numbers such as "0" give false.
	 */
	private boolean isDateValue(String value){
		return value.indexOf("/")>0;
	}	
	


	/**
	 * The work is posted to the UI thread from a new thread, so it is safe to call from any
	 * thread. An existing dialog is dismissed first, so only one is tracked.
	 */
	protected void showProgress() {

		try {
			new Thread(new Runnable() {
				public void run() {
					context.runOnUiThread(new Runnable() {
						public void run() {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							progressDialog = new LoadingDialog(context, false,
									false);
							progressDialog.show();

						}
					});
				}
			}).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Also posts to the UI thread, and clears the reference so the next showProgress starts from
	 * null.
	 */
	protected void closeProcessDialog() {

		try {
			new Thread(new Runnable() {
				public void run() {
					context.runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {

		}
	}

	Calendar myCalendar = Calendar.getInstance();

	/**
	 * Copies the chosen year, month and day into myCalendar.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		}
	};
	private DatePickerDialog datepicker;
}

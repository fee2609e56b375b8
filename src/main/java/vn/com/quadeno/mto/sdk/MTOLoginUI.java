/*
 * Builds a login panel of channel buttons from a JSON channel list that ShareReference keeps under
 * "list_channel_login". initLoginForm parses the list, sorts the channels by their numeric "line",
 * and groups channels that share a line. Each group becomes one table row holding one button, or
 * two side-by-side buttons. A support footer row is added when the JSON's "support" object has
 * is_show "1". Every button sends its view id to the ILoginListener given to the constructor, and
 * button widths are fractions of the screen width chosen by orientation and tablet checks.
 */
package vn.com.quadeno.mto.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.model.M6_LoginChannelItem;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initLoginForm returns a separate LinearLayout instead of adding rows to this RelativeLayout.
 * This instance provides the Resources for the width fields and drawables, and it is the click
 * listener of every channel button.
 */
public class MTOLoginUI extends RelativeLayout implements OnClickListener {
	private float height_loginform = 0;
	private ArrayList<M6_LoginChannelItem> data_line;
	/**
	 * Java evaluates these widths once, when the object is built, from the widthPixels of that
	 * moment. A 1920 px wide screen gives width 1056 and widthbutton 998 (1920 × .52 = 998.4,
	 * truncated).
	 */
	public final int width = (int) (this.getResources().getDisplayMetrics().widthPixels * .55f);
	private final int widthbutton = (int) (this.getResources().getDisplayMetrics().widthPixels * .52f);
	private final int widthTablet = (int) (this.getResources().getDisplayMetrics().widthPixels * .4f);

	private final int widthbuttonTablet = (int) (this.getResources().getDisplayMetrics().widthPixels * .37f);

	/**
	 * The portrait fractions also multiply widthPixels as it was at construction. On a 1080 px
	 * wide phone, width_portrait is 939 and widthbutton_portrait is 885.
	 */
	private final int width_portrait = (int) (this.getResources().getDisplayMetrics().widthPixels * .87f);
	private final int widthbutton_portrait = (int) (this.getResources().getDisplayMetrics().widthPixels * .82f);

	private final int widthTablet_portrait = (int) (this.getResources().getDisplayMetrics().widthPixels * .6f);
	private final int widthbuttonTablet_portrait = (int) (this.getResources().getDisplayMetrics().widthPixels * .57f);
	/**
	 * Holds the last parsed support.is_show value. It stays "" if parsing fails before that value
	 * is read.
	 */
	private String isShowCS = "";

	/**
	 * Receives the raw view id of whichever button is tapped. The constructor must get a non-null
	 * listener, because both click handlers call it without a check.
	 */
	private ILoginListener listner;

	public static String GU_SOCIAL;
	public static String FACEBOOK_SOCIAL;
	public static String ZALO_SOCIAL;
	public static String ZINGID_SOCIAL;
	public static String GOOGLE_SOCIAL;

	public MTOLoginUI(Context context, ILoginListener _lis) {
		super(context);
		listner = _lis;
	}

	/*
	 * Function return LoginForm --> read the stored channel list --> sort by
	 * line --> one table row per line, with one or two buttons
	 */
	public LinearLayout initLoginForm(final Activity ctx) {
		// A missing or malformed stored string throws inside this try. The method then carries on
		// with whatever channels were added before the failure, possibly none, so it can return a
		// form holding only the footer or nothing at all.
		try {
			data_line = new ArrayList<M6_LoginChannelItem>();
			String data = ShareReference.get(ctx, "list_channel_login");
			JSONObject object = new JSONObject(data);
			JSONArray list = object.getJSONArray("list");
			JSONObject supportdata = object.optJSONObject("support");
			// When "support" or "is_show" is absent, isShowCS becomes "", which hides the footer,
			// and the loop still reads the channels.
			isShowCS = supportdata != null ? supportdata.optString("is_show") : "";
			// optString returns "" for absent keys, so an entry without "line" is still added
			// here. It then fails the numeric sort below, which is outside any try.
			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonObject = list.getJSONObject(i);
				String _line = jsonObject.optString("line").toString();
				String _index = jsonObject.optString("index").toString();
				String _name = jsonObject.optString("name").toString();
				data_line.add(new M6_LoginChannelItem(_line, _index, _name));
				// This call repeats on each pass with the literal "checkingscale". After the sort
				// it is made once more with the largest line.
				ShareReference.set(ctx, _line + "", "checkingscale");
			}
			height_loginform = 0.45f;

		} catch (Exception e) {
			System.out.println("Error in Login Form: " + e.getMessage());
		}
		// Both containers take their width from the orientation and tablet state at the time of
		// this call, not at construction.
		LinearLayout layoutmain = createloginform(ctx);
		TableLayout tblayout = getTable(ctx);
		// The comparator calls Integer.parseInt, so every line must be an integer string. It
		// compares instead of subtracting, which avoids int overflow. Collections.sort is stable,
		// so channels on the same line keep their JSON order; the "index" value plays no part in
		// ordering.
		Collections.sort(data_line, new Comparator<M6_LoginChannelItem>() {
			public int compare(M6_LoginChannelItem obj1, M6_LoginChannelItem obj2) {
				return (Integer.parseInt(obj1.getLine()) < Integer.parseInt(obj2.getLine())) ? -1
						: (Integer.parseInt(obj1.getLine()) > Integer
								.parseInt(obj2.getLine())) ? 1 : 0;
			}
		});
		// With an empty list, get(-1) throws IndexOutOfBoundsException and the empty catch skips
		// the call. Otherwise the last item carries the largest line.
		try {
			ShareReference.set(
					ctx,
					data_line.get(data_line.size() - 1).getLine() + "",
					"checkingscale");
		} catch (Exception e) {
		}

		String checktoignore = "";
		for (int i = 0; i < data_line.size(); i++) {
			String line = data_line.get(i).getLine();
			if (!checktoignore.equalsIgnoreCase(line)) {
				// Collects copies of every item whose line text matches, scanning the whole list
				// rather than only the adjacent run.
				ArrayList<M6_LoginChannelItem> line_i = new ArrayList<M6_LoginChannelItem>();
				for (int k = 0; k < data_line.size(); k++) {
					if (data_line.get(k).getLine().equalsIgnoreCase(line)) {
						line_i.add(new M6_LoginChannelItem(data_line.get(k)
								.getLine(), data_line.get(k).getIndex(),
								data_line.get(k).getName()));
					}
				}

				TableRow r1 = createRow(ctx);

				// -2 is WRAP_CONTENT. The row width matches the table width chosen in getTable,
				// for example 939 px in portrait on a 1080 px phone.
				TableRow.LayoutParams lr1 = Utils.isPortrait(ctx) ? new TableRow.LayoutParams(
						Utils.istablet(ctx) ? widthTablet_portrait
								: width_portrait, -2)
						: new TableRow.LayoutParams(Utils.istablet(ctx) ? widthTablet
								: width, -2);
				lr1.gravity = Gravity.CENTER;

				// setMargins takes pixels, so these are 8 or 5 raw pixels above and below each
				// row, with no density scaling.
				if (Utils.isEmulator(ctx)) {
					lr1.setMargins(0, 8, 0, 8);
				} else {
					lr1.setMargins(0, 5, 0, 5);
				}

				if (line_i.size() > 0) {
					if (Utils.isPortrait(ctx)) {
						// With three or more channels on one line, each later one overwrites btn2,
						// so only the first and the last are shown.
						if (line_i.size() > 1) {
							Button btn1 = null, btn2 = null;
							for (int j = 0; j < line_i.size(); j++) {
								Button b = null;
								// Channel codes map to buttons: ZL Zalo, FB Facebook, GG Google,
								// ZM Zing ID, GU guest. An unknown code leaves b null.
								switch (line_i.get(j).getName()) {
								case "ZL":
									b = ZLButton(ctx,
											Utils.istablet(ctx) ? widthbuttonTablet_portrait
													: widthbutton_portrait);
									break;
								case "FB":
									b = FBButton(ctx,
											Utils.istablet(ctx) ? widthbuttonTablet_portrait
													: widthbutton_portrait);
									break;
								case "GG":
									b = GGButton(ctx,
											Utils.istablet(ctx) ? widthbuttonTablet_portrait
													: widthbutton_portrait);
									break;
								case "ZM":
									b = ZMButton(ctx,
											Utils.istablet(ctx) ? widthbuttonTablet_portrait
													: widthbutton_portrait);
									break;
								case "GU":
									b = GuestButton(
											ctx,
											Utils.istablet(ctx) ? widthbuttonTablet_portrait
													: widthbutton_portrait, 150);
									break;

								default:
									break;
								}
								// A null b from an unknown code still takes its slot;
								// Create2Button then leaves that side empty.
								if (j == 0) {
									btn1 = b;
								} else {
									btn2 = b;
								}
							}

							// The width passed here is the button width, which Create2Button
							// splits into two halves.
							View v = Create2Button(ctx, Utils.istablet(ctx) ? widthbuttonTablet_portrait
									: widthbutton_portrait, btn1, btn2);
							r1.addView(v, lr1);
						} else {
							// An unknown single code adds nothing to r1, yet the empty row is
							// still added to the table below.
							switch (line_i.get(0).getName()) {
							case "ZL":
								View vZL = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet_portrait
												: widthbutton_portrait,
										ZLButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet_portrait
														: widthbutton_portrait));
								r1.addView(vZL, lr1);
								break;
							case "FB":
								View vFB = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet_portrait
												: widthbutton_portrait,
										FBButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet_portrait
														: widthbutton_portrait));
								r1.addView(vFB, lr1);
								break;
							case "GG":
								View vGG = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet_portrait
												: widthbutton_portrait,
										GGButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet_portrait
														: widthbutton_portrait));
								r1.addView(vGG, lr1);
								break;
							case "ZM":
								View vZM = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet_portrait
												: widthbutton_portrait,
										ZMButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet_portrait
														: widthbutton_portrait));
								r1.addView(vZM, lr1);
								break;
							case "GU":
								View v = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet_portrait
												: widthbutton_portrait,
										GuestButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet_portrait
														: widthbutton_portrait,
												150));
								r1.addView(v, lr1);
								break;

							default:
								break;
							}
						}
					} else {
						// Landscape mirrors the portrait branch, using the narrower landscape
						// button widths.
						if (line_i.size() > 1) {
							Button btn1 = null, btn2 = null;
							for (int j = 0; j < line_i.size(); j++) {
								Button b = null;
								switch (line_i.get(j).getName()) {
								case "ZL":
									b = ZLButton(
											ctx,
											Utils.istablet(ctx) ? widthbuttonTablet
													: widthbutton);
									break;
								case "FB":
									b = FBButton(
											ctx,
											Utils.istablet(ctx) ? widthbuttonTablet
													: widthbutton);
									break;
								case "GG":
									b = GGButton(
											ctx,
											Utils.istablet(ctx) ? widthbuttonTablet
													: widthbutton);
									break;
								case "ZM":
									b = ZMButton(
											ctx,
											Utils.istablet(ctx) ? widthbuttonTablet
													: widthbutton);
									break;
								case "GU":
									b = GuestButton(ctx,
											Utils.istablet(ctx) ? widthbuttonTablet
													: widthbutton, 150);
									break;
								default:
									break;
								}
								if (j == 0) {
									btn1 = b;
								} else {
									btn2 = b;
								}
							}

							// In landscape on a 1920 px phone, w is 998, so each half button is
							// 450 px.
							View v = Create2Button(
									ctx,
									Utils.istablet(ctx) ? widthbuttonTablet
											: widthbutton, btn1, btn2);
							r1.addView(v, lr1);
						} else {
							switch (line_i.get(0).getName()) {
							case "ZL":
								View vZL = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet
												: widthbutton,
										ZLButton(ctx,
												Utils.istablet(ctx) ? widthbuttonTablet
														: widthbutton));
								r1.addView(vZL, lr1);
								break;
							case "FB":
								View vFB = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet
												: widthbutton,
										FBButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet
														: widthbutton));
								r1.addView(vFB, lr1);
								break;
							case "GG":
								View vGG = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet
												: widthbutton,
										GGButton(
												ctx,
												Utils.istablet(ctx) ? widthbuttonTablet
														: widthbutton));
								r1.addView(vGG, lr1);
								break;
							case "ZM":
								View vZM = CreateButton(
										ctx,
										Utils.istablet(ctx) ? widthbuttonTablet
												: widthbutton,
										ZMButton(ctx,
												Utils.istablet(ctx) ? widthbuttonTablet
														: widthbutton));
								r1.addView(vZM, lr1);
								break;
							case "GU":
								View v = CreateButton(ctx,
										Utils.istablet(ctx) ? widthbuttonTablet
												: widthbutton, GuestButton(ctx,
												Utils.istablet(ctx) ? widthbuttonTablet
														: widthbutton, 150));
								r1.addView(v, lr1);
								break;

							default:
								break;
							}
						}
					}

				}
				// This runs for every new line, including rows whose channels matched no known
				// code.
				tblayout.addView(r1, lr1);
			}
			// Updated after each item, so the next item is skipped when it repeats this line.
			checktoignore = line;
		}
		// Only the exact text "1", ignoring case, shows the footer. An empty value from a missing
		// support object hides it.
		if (isShowCS.equalsIgnoreCase("1")) {
			TableRow r1 = createRow(ctx);
			View v = setFooterText(ctx);
			r1.addView(v);
			tblayout.addView(r1);
		}
		layoutmain.addView(tblayout);
		ShareReference.set(ctx, layoutmain.getHeight() + "", "sizeloginform");
		return layoutmain;
	}

	/* create table holding the rows of buttons */
	private TableLayout getTable(Activity ctx) {
		// Takes the same outer width as createloginform, so the table fills the form.
		TableLayout tablelayout = new TableLayout(ctx);
		int w = Utils.isPortrait(ctx) ? (Utils.istablet(ctx) ? widthTablet_portrait
				: width_portrait)
				: (Utils.istablet(ctx) ? widthTablet : width);
		tablelayout.setLayoutParams(new TableLayout.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));
		tablelayout.setGravity(Gravity.CENTER);
		return tablelayout;
	}

	/* create layout for list is created */
	private LinearLayout createloginform(Activity ctx) {
		// A vertical container that holds the table. The caller adds the table only after all rows
		// are built.
		LinearLayout form = new LinearLayout(ctx);
		int w = Utils.isPortrait(ctx) ? (Utils.istablet(ctx) ? widthTablet_portrait
				: width_portrait)
				: (Utils.istablet(ctx) ? widthTablet : width);
		form.setLayoutParams(new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT));
		form.setOrientation(LinearLayout.VERTICAL);
		return form;
	}

	/* setup button (CS) */
	private TableRow setFooterText(Activity ctx) {
		// Wraps the inflated footer in its own TableRow, and the caller nests that inside another
		// row.
		TableRow tableRow = new TableRow(ctx);
		TableRow.LayoutParams lr;
		if (Utils.isPortrait(ctx))
			lr = new TableRow.LayoutParams(
					Utils.istablet(ctx) ? widthbuttonTablet_portrait
							: widthbutton_portrait, LayoutParams.WRAP_CONTENT);
		else
			lr = new TableRow.LayoutParams(Utils.istablet(ctx) ? widthbuttonTablet
					: widthbutton, LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the XML root's layout params, so lr below sets the
		// footer's size.
		View view = inflater.inflate(R.layout.footer_login, null);

		RelativeLayout btnsupport = (RelativeLayout) view
				.findViewById(R.id.support);
		btnsupport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the id of the clicked view, which is R.id.support, through the same
				// listener as the channel buttons.
				listner.onClick(v.getId());
			}
		});

		tableRow.setGravity(Gravity.CENTER);
		tableRow.addView(view, lr);
		return tableRow;
	}

	/* create row for list of button is created */
	private TableRow createRow(Activity ctx) {
		// Rows use the button width rather than the wider form width, centred horizontally.
		TableRow tableRow = new TableRow(ctx);
		int width = Utils.isPortrait(ctx) ? (Utils.istablet(ctx) ? widthbuttonTablet_portrait
				: widthbutton_portrait)
				: (Utils.istablet(ctx) ? widthbuttonTablet : widthbutton);
		tableRow.setLayoutParams(new TableLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
		return tableRow;
	}

	/* create facebook button */
	private Button FBButton(Context ctx, int w) {
		/* FB */

		Button btnFB = new Button(ctx);
		// The id is what onClick forwards, so the listener tells channels apart by these Constants
		// values.
		btnFB.setId(Constants.BTN_FB);
		btnFB.setText("Facebook");
		btnFB.setOnClickListener(this);
		btnFB.setTypeface(null, Typeface.BOLD);

		btnFB.setTextColor(Color.WHITE);
		btnFB.setBackgroundResource(R.drawable.zalosdk_fb);

		// setCompoundDrawables draws using the drawable's bounds, so the bounds must be set first;
		// here they are 70% of intrinsic size, e.g. 48 px becomes 33 px.
		Drawable img = getResources().getDrawable(R.drawable.ic_fb);
		img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
				(int) (img.getIntrinsicHeight() * 0.7));
		btnFB.setCompoundDrawables(img, null, null, null);
		// Only the left padding changes, to 10 px; the other sides keep the background's padding.
		btnFB.setPadding(10, btnFB.getPaddingTop(), btnFB.getPaddingRight(),
				btnFB.getPaddingBottom());
		// These params apply only when CreateButton adds the button alone. Create2Button replaces
		// them with half-width params.
		btnFB.setLayoutParams(new LinearLayout.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));

		return btnFB;
	}

	/* create google button */
	private Button GGButton(Context ctx, int w) {

		Button btnGG = new Button(ctx);

		btnGG.setId(Constants.BTN_GG);
		btnGG.setOnClickListener(this);
		btnGG.setText("Google");
		// Unlike the other channel buttons, Google sets a 16 sp text size and is not bold.
		btnGG.setTextSize(16);
		btnGG.setTextColor(Color.WHITE);
		btnGG.setBackgroundResource(R.drawable.zalosdk_google);

		Drawable img = getResources().getDrawable(R.drawable.ic_google);
		img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
				(int) (img.getIntrinsicHeight() * 0.7));
		btnGG.setCompoundDrawables(img, null, null, null);
		btnGG.setPadding(10, btnGG.getPaddingTop(), btnGG.getPaddingRight(),
				btnGG.getPaddingBottom());
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout in
		// CreateButton still accepts it.
		btnGG.setLayoutParams(new TableRow.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));

		return btnGG;
	}

	/**
	 * Casts ctx to Activity, so any other Context throws ClassCastException. The height comes from
	 * the default display's metrics.
	 */
	public static int ScreenHeight(Context ctx) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		return height;
	}

	/**
	 * Same precondition as ScreenHeight: ctx must be an Activity. The width comes from the same
	 * display metrics.
	 */
	public static int ScreenWidth(Context ctx) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		return width;
	}

	/* create guest button */
	private Button GuestButton(Context ctx, int w, int h) {

		Button btnGuest = new Button(ctx);
		btnGuest.setId(Constants.BTN_GUEST);
		// The guest label comes from a string resource, unlike the fixed texts of the other
		// channels.
		btnGuest.setText(ctx.getResources().getString(
				R.string.mto_text_guestlogin));
		btnGuest.setOnClickListener(this);

		btnGuest.setTypeface(null, Typeface.BOLD);

		btnGuest.setTextColor(Color.WHITE);
		btnGuest.setBackgroundResource(R.drawable.zalosdk_guest);
		Drawable img = getResources().getDrawable(R.drawable.ic_guest);
		img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
				(int) (img.getIntrinsicHeight() * 0.7));

		btnGuest.setCompoundDrawables(img, null, null, null);
		btnGuest.setPadding(10, btnGuest.getPaddingTop(),
				btnGuest.getPaddingRight(), btnGuest.getPaddingBottom());
		btnGuest.setLayoutParams(new LinearLayout.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));
		return btnGuest;
	}

	/* create ZaloID button */
	private Button ZLButton(Context ctx, int w) {

		Button btnZalo = new Button(ctx);
		// Zalo uses the shared pattern: id, text, click listener, bold white text, then icon and
		// width.
		btnZalo.setId(Constants.BTN_ZL);

		btnZalo.setText("Zalo");
		btnZalo.setOnClickListener(this);
		btnZalo.setTypeface(null, Typeface.BOLD);

		btnZalo.setTextColor(Color.WHITE);
		btnZalo.setBackgroundResource(R.drawable.zalosdk_zalo);

		Drawable img = getResources().getDrawable(R.drawable.ic_zalo);
		img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
				(int) (img.getIntrinsicHeight() * 0.7));
		btnZalo.setCompoundDrawables(img, null, null, null);
		btnZalo.setPadding(10, btnZalo.getPaddingTop(),
				btnZalo.getPaddingRight(), btnZalo.getPaddingBottom());
		btnZalo.setLayoutParams(new LinearLayout.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));
		return btnZalo;
	}

	/* create Zing ID button */
	private Button ZMButton(Context ctx, int w) {
		// Zing ID follows the same pattern as Zalo, with its own id, background and icon.
		Button btnZing = new Button(ctx);
		btnZing.setId(Constants.BTN_ZM);

		btnZing.setText("Zing ID");
		btnZing.setOnClickListener(this);
		btnZing.setTypeface(null, Typeface.BOLD);

		btnZing.setTextColor(Color.WHITE);
		btnZing.setBackgroundResource(R.drawable.zalosdk_zing);
		Drawable img = getResources().getDrawable(R.drawable.ic_zing);
		img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * 0.7),
				(int) (img.getIntrinsicHeight() * 0.7));
		btnZing.setCompoundDrawables(img, null, null, null);
		btnZing.setPadding(10, btnZing.getPaddingTop(),
				btnZing.getPaddingRight(), btnZing.getPaddingBottom());
		btnZing.setLayoutParams(new LinearLayout.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));

		return btnZing;
	}

	/* create compound button in the same a row */
	private LinearLayout Create2Button(Context ctx, int w, Button btn1,
			Button btn2) {
		// The outer layout fills the row and holds a RelativeLayout of width w, which pins one
		// button to each edge.
		LinearLayout layoutmain = new LinearLayout(ctx);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		layoutmain.setLayoutParams(layoutParams);
		layoutmain.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout layout2btn = new RelativeLayout(ctx);
		layout2btn.setLayoutParams(new TableRow.LayoutParams(w,
				LayoutParams.WRAP_CONTENT));

		// Each half is w/2 − w/20 in integer math. For w = 885 that is 442 − 44 = 398 px, leaving
		// an 89 px gap between the two buttons.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(w / 2) - (w / 20), LayoutParams.WRAP_CONTENT);

		lp.setMargins(0, 5, 0, 5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// A null slot from an unknown channel code is skipped, leaving that side empty.
		if (btn1 != null)
			layout2btn.addView(btn1, lp);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				(w / 2) - (w / 20), LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 5, 0, 5);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (btn2 != null)
			layout2btn.addView(btn2, lp2);

		// Gravity centres the RelativeLayout's children as a group.
		layout2btn.setGravity(Gravity.CENTER);

		layoutmain.addView(layout2btn);
		return layoutmain;
	}

	/* create one button in a line */
	private LinearLayout CreateButton(Context ctx, int w, Button btn) {
		// addView(btn) keeps the button's own layout params, so a single button keeps the width w
		// its factory gave it.
		LinearLayout layoutmain = new LinearLayout(ctx);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		layoutmain.setLayoutParams(layoutParams);
		layoutmain.setOrientation(LinearLayout.VERTICAL);
		layoutmain.addView(btn);
		return layoutmain;
	}

	@Override
	public void onClick(View v) {
		// Passes only the view id. The listener must tell the Constants button ids apart from
		// R.id.support.
		listner.onClick(v.getId());
	}

}

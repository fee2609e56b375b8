/*
 * Opens a web page in a dialog that covers most of the screen. The URL is either a signed server
 * URL built from the player's role data (show) or a URL the caller passes in (LoadWebView). Both
 * entry points store the context, build the close button through the private constructor, create a
 * WebView whose client runs a loading spinner and error pages, and place the WebView with the
 * button in a Dialog. The back key, the close button and a cancel each call GlobalData.callback.
 * Dismissing the dialog calls release, which destroys the WebView and clears the static fields, so
 * only the most recent dialog is tracked.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.m6.dialog.LoadingDialog;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.model.PageSigner;
import com.android.m6.utils.JsWebChromeClient;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowWebView {

	public static final int WALLETRES_SUCCESS = 0;
	public static final int WALLETRES_FAILURE = 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN = 3;
	private static int m_walletRes;

	/**
	 * Static fields that both entry points share; each new show overwrites them, and release
	 * clears them only when the dismissed dialog is the current one.
	 */
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;

	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	public static void show(final Context context, final String roleName, final String level, final String guild, String server,
							String roleID, IFWebviewListener ifWebviewListener) {

		GlobalData.mIfWebviewListener = ifWebviewListener;
		// Must be assigned before the constructor below, which builds the close ImageView from
		// m_context.
		m_context = context;

		// The instance is thrown away; the call only stores a new close button in m_btnClose.
		new ShowWebView();
		m_walletRes = WALLETRES_UNKNOWN;

		m_webView = new WebView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bDown = false;
				// A back key press is consumed: it dismisses the dialog and then calls
				// GlobalData.callback. Other keys get the default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					bDown = true;
					returnCallBack();
					GlobalData.callback();
				} else
					bDown = super.onKeyDown(keyCode, event);
				return bDown;
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		m_webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The spinner is created here but stays hidden until the client's first onPageStarted.
		loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);
		// -1 is WebSettings.LOAD_DEFAULT.
		m_webView.getSettings().setCacheMode(-1);

		String url = "";
		String version = "";
		// Session values are read from stored preferences; the value stored under "channel" is
		// sent both as accType and as one of the signed fields.
		String token = ShareReference.get(context, "token");
		String userId = ShareReference.get(context, "userId");
		String accType = ShareReference.get(context, "channel");
		String os = "android";

		String packageName = context.getApplicationContext().getPackageName();
		String deviceName = Build.MODEL;

		// sig is PageSigner.sign applied to an array in a fixed order: the game id wrapped in #,
		// then role name, level, guild, server, user id, account type, version and role id, each
		// followed by #, and finally the payment secret key. Role name, level, guild, server, role
		// id and the device model are URL-encoded as UTF-8 in the query, while token, accType,
		// userId and packageName are added as they are.
		try {
			url = Constants.getURL(context) + "?do=WebView.show&sig=" + PageSigner.sign(new String[] {
					"#" + Constants.GAMEID(context) + "#",
					roleName + "#",
					level + "#",
					guild + "#",
					server + "#",
					userId + "#",
					accType + "#",
					version + "#",
					roleID+"#",
					Constants.SECRETKEY_PAYMENT(context)}) +
					"&token=" + token +
					"&accType=" + accType +
					"&userId=" + userId +
					"&os=" + os +
					"&packageName=" + packageName +
					"&deviceId="+ URLEncoder.encode(deviceName, "UTF-8") +
					"&rolename="+ URLEncoder.encode(roleName, "UTF-8") +
					"&level=" + URLEncoder.encode(level, "UTF-8") +
					"&guild=" + URLEncoder.encode(guild, "UTF-8") +
					"&content" +
					"&serverid=" + URLEncoder.encode(server, "UTF-8") +
					"&roleID=" + URLEncoder.encode(roleID, "UTF-8") +
					"&gameID=" + Constants.GAMEID(context);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset that every Java platform must support, so this branch is not
			// expected to run.
			e.printStackTrace();
		}
		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {
			int count = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets every navigation, links included, load inside this WebView.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner is shown only on the first page start of this client instance.
				if (count++ == 0) {
					loading.show();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error code is logged as the tag and the description as the message.
				Log.e(String.valueOf(errorCode), description);
				// For a host lookup failure the spinner is not dismissed here; the inline HTML
				// page then loads, and its onPageFinished dismisses the spinner. Other errors
				// dismiss it and fall back to the default handling.
				if (errorCode == ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);
				} else {
					if (loading != null) {
						loading.dismiss();
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null) {
					loading.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (loading != null) {
					loading.dismiss();
				}
				super.onReceivedSslError(view, handler, error);
				// handler.cancel() refuses the connection, so a page with a certificate error does
				// not load.
				handler.cancel();
			}
		});

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int widthDisplay = manager.getDefaultDisplay().getWidth();
		int heightDisplay = manager.getDefaultDisplay().getHeight();

		// Change size
		float new_width = 0.95f * widthDisplay;
		// 95% of the screen width and 93% of its height, cut to int; for example, 720x1280 gives
		// 684x1190.
		float new_height = 0.93f * heightDisplay;

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(webParams);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		// The constructor call above filled m_btnClose; it is null after release until the next
		// entry point runs.
		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing fires the dismiss listener and so release, then GlobalData.callback
				// runs.
				m_dialog.dismiss();
				GlobalData.callback();
			}
		});
		// A fixed 64x64 pixel box pinned to the top-right corner over the WebView.
		int closewidth = 64;
		int closeHeight = 64;
		RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(closewidth, closeHeight);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(closeBtnLayout);

		mContent.addView(mCloseButton);

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) new_width, (int) new_height));
		// Cancel only calls GlobalData.callback; Dialog.cancel also dismisses the dialog, so
		// release still runs through the dismiss listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				GlobalData.callback();
			}
		});
		dialog.show();
		m_dialog = dialog;
		// Registered after m_dialog is assigned, so release can match the dismissed dialog against
		// it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				release(d);
			}
		});
	}

	private ShowWebView() {
		m_btnClose = new ImageView(m_context);
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}

	/**
	 * Only dismisses the dialog; the cleanup happens in release through the dismiss listener.
	 */
	private static void returnCallBack() {
		m_dialog.dismiss();
	}

	/**
	 * Builds the same dialog, spinner, error handling and close paths as show, but loads the URL
	 * it is given instead of building a signed one.
	 */
	public static void LoadWebView(final Context context, final String url, IFWebviewListener ifWebviewListener) {

		GlobalData.mIfWebviewListener = ifWebviewListener;
		m_context = context;

		new ShowWebView();
		m_walletRes = WALLETRES_UNKNOWN;

		m_webView = new WebView(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bDown = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					bDown = true;
					returnCallBack();
					GlobalData.callback();
				} else
					bDown = super.onKeyDown(keyCode, event);
				return bDown;
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		m_webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);
		loading = new LoadingDialog(m_context, true, true);
		loading.setCancelable(true);
		m_webView.getSettings().setCacheMode(-1);

		String accType = "";
		String uId = "";
		String tokenValue = "";

		if (!TextUtils.isEmpty(ShareReference.get(context, "accType"))) {
			accType = ShareReference.get(context, "accType");
		}

		if (!TextUtils.isEmpty(ShareReference.get(context, "token"))) {
			tokenValue = ShareReference.get(context, "token");
		}

		if (!TextUtils.isEmpty(ShareReference.get(context, "userId"))) {
			uId = ShareReference.get(context, "userId");
		}
		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {
			int count = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner is shown only on the first page start of this client instance.
				if (count++ == 0) {
					loading.show();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(String.valueOf(errorCode), description);
				// For a host lookup failure the spinner stays up until the inline HTML page
				// finishes loading; other errors dismiss it here.
				if (errorCode == ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);
				} else {
					if (loading != null) {
						loading.dismiss();
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null) {
					loading.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (loading != null) {
					loading.dismiss();
				}
				super.onReceivedSslError(view, handler, error);
				// handler.cancel() refuses the connection, so a page with a certificate error does
				// not load.
				handler.cancel();
			}
		});

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int widthDisplay = manager.getDefaultDisplay().getWidth();
		int heightDisplay = manager.getDefaultDisplay().getHeight();


		// Change size
		float new_width = 0.95f * widthDisplay;
		// The same 95% by 93% sizing as in show, cut to int.
		float new_height = 0.93f * heightDisplay;

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(webParams);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dismiss runs release, then the shared callback is called.
				m_dialog.dismiss();
				GlobalData.callback();
			}
		});
		int closewidth = 64;
		int closeHeight = 64;
		RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(closewidth, closeHeight);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(closeBtnLayout);

		mContent.addView(mCloseButton);

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int) new_width, (int) new_height));
		// Cancel only calls GlobalData.callback; the dismiss that Dialog.cancel causes then runs
		// release.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				GlobalData.callback();
			}
		});
		dialog.show();
		m_dialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				release(d);
			}
		});
	}

	/**
	 * A dismiss from an older dialog returns early so it cannot clear state that a later show or
	 * LoadWebView has set; otherwise the spinner is dismissed, the WebView is destroyed and every
	 * static reference is cleared.
	 */
	private static void release(DialogInterface dialog) {
		if (dialog != m_dialog)
			return;
		if (loading != null)
			loading.dismiss();
		if (m_webView != null)
			m_webView.destroy();
		m_webView = null;
		m_context = null;
		m_dialog = null;
		m_btnClose = null;
		loading = null;
	}
}

/*
 * Shows a web page in a near-full-screen dialog with a close button. The page is either a signed
 * support URL built from stored account data (show) or any URL the caller passes in (LoadWebView).
 * Both build the same view tree: a WebView with JavaScript on, a spinner shown on the first page
 * start and hidden when a page finishes or fails, and a 64-pixel close icon pinned top-right. All
 * state lives in static fields, so only one dialog is tracked at a time. Closing by back key,
 * close icon or cancel calls GlobalData.callback, and dismissal frees the WebView through release.
 */
package com.android.m6.guestlogin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.android.m6.dialog.LoadingDialog;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.model.PageSigner;
import com.android.m6.utils.JsWebChromeClient;
import com.android.m6.utils.MyUniqueID;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

public class CustomerSupport {
	
	/**
	 * Wallet result codes; m_walletRes is set to WALLETRES_UNKNOWN at the start of each show and
	 * LoadWebView.
	 */
	public static final int WALLETRES_SUCCESS	= 0;
	public static final int WALLETRES_FAILURE	= 1;
	public static final int WALLETRES_CANCELLED = 2;
	public static final int WALLETRES_UNKNOWN	= 3;
	
	/**
	 * Static state for the single open dialog; release nulls the WebView, context, dialog, close
	 * button and spinner.
	 */
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;
	private static int m_walletRes;
	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	/**
	 * Opens the support page for the given role data. The listener is stored in GlobalData before
	 * the dialog is built.
	 */
	public static void show(final Context con, String roleName, String level, String guild, String content, String serverID, IFWebviewListener ifWebviewListener){
		 GlobalData.mIfWebviewListener = ifWebviewListener;	
		// Empty values and the literal text "null" in any case become "", so they never appear in
		// the query string.
		if(TextUtils.isEmpty(roleName) || roleName.equalsIgnoreCase("null"))
			roleName = "";
		if(TextUtils.isEmpty(level) || level.equalsIgnoreCase("null"))
			level = "";
		if(TextUtils.isEmpty(guild) ||guild.equalsIgnoreCase("null"))
			guild = "";
		if(TextUtils.isEmpty(content) ||content.equalsIgnoreCase("null"))
			content = "";
		if(TextUtils.isEmpty(serverID) ||serverID.equalsIgnoreCase("null"))
			serverID = "";
		
		// m_context must be set before the constructor runs, because the constructor builds
		// m_btnClose from it. The instance itself is thrown away.
		m_context = con;
		new CustomerSupport();
		m_walletRes = WALLETRES_UNKNOWN;
		m_webView = new WebView(con) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// A back key press inside the WebView dismisses the dialog and calls
				// GlobalData.callback. Returning true keeps the key away from the WebView's
				// default back handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
					returnCallBack();
					
					GlobalData.callback();
					
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient((new JsWebChromeClient()));
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setJavaScriptEnabled(true);
		// Cancelable spinner, shared with the WebViewClient below and with release.
		loading = new LoadingDialog(m_context, true, true);
		
		loading.setCancelable(true);
		
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Missing or empty preferences fall back to "". In show, the user id comes from the
		// MTO_TRACKING_UID key.
		String accType = "",token= "",userId="";
		if(!TextUtils.isEmpty(ShareReference.get(con, "accType")))
			accType = ShareReference.get(con, "accType");
		
		if(!TextUtils.isEmpty(ShareReference.get(con, "token")))
			token = ShareReference.get(con, "token");
		
		if(!TextUtils.isEmpty(ShareReference.get(con, "MTO_TRACKING_UID")))
			userId = ShareReference.get(con, "MTO_TRACKING_UID");
		
		// Unix time in whole seconds: 1700000000123 ms gives "1700000000". The same value is
		// signed and also sent as ts.
		String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
		// The signature covers userId, accType and timeStamp, in that order; the same three values
		// are also sent in the query as userId, accType and ts.
		String sig = PageSigner.sign(new String[]{userId,accType,timeStamp});
		
		// Only roleName, guild and content pass through Uri.encode. Token, accType, userId, level
		// and serverID are appended as they are.
		String URL = Constants.getURL(con)+"?do=Cskh.show&token="+token+"&accType="+accType+
				"&userId="+userId+"&os=android"+"&packageName="+
				con.getApplicationContext().getPackageName()+"&deviceId="+
				MyUniqueID.getIID(con)+"&rolename="+Uri.encode(roleName)+"&level="+level+
				"&guild="+Uri.encode(guild)+"&content="+Uri.encode(content)+"&serverid="+serverID+
				"&sig="+sig+"&ts="+timeStamp+"&gameID="+Constants.GAMEID(con);
		m_webView.loadUrl(URL);
		m_webView.setWebViewClient(new WebViewClient() {
			// Counts page starts, so the spinner is shown only for the first load and not for
			// later navigations inside the dialog.
			int count = 0;
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets every link load inside this WebView instead of being handed
				// elsewhere.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(count++==0)
					loading.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(String.valueOf(errorCode), description);
				// A failed host lookup swaps in an inline HTML notice. Other errors hide the
				// spinner and fall back to the default handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>Network is not stable. Please check your network connection Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);

				} else {
					if (loading != null)
						loading.dismiss();
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null)
					loading.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Hides the spinner, then cancels the load, so a page with a certificate error is
				// not shown.
				if (loading != null)
					loading.dismiss();
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
			}
		});
		// Raw display size in pixels, used to size the dialog.
		WindowManager manager = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)); 
		int width = manager.getDefaultDisplay().getWidth(); // deprecated
		int height = manager.getDefaultDisplay().getHeight(); // deprecated
		RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		m_webView.setLayoutParams(fillParent);
		m_webView.requestLayout();
		RelativeLayout mContent = new RelativeLayout(con);
		mContent.addView(m_webView);
		// close button
		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ScaleType.CENTER);
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing leads to release through the dismiss listener; GlobalData.callback is
				// also called.
				m_dialog.dismiss();
				GlobalData.callback();
			}
		});
		// A 64 x 64 pixel box pinned to the top-right corner. It is drawn over the WebView because
		// it is added after it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				64,
				64);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(params);
		mContent.addView(mCloseButton);

		// Dialog content is 95% of the screen width and 93% of its height, truncated to int: a
		// 1080 x 1920 screen gives 1026 x 1785.
		float scale = 0.95f;
		float heightTop = 93 * 0.01f;
		float myWidth = scale * width;
		float myHeight = heightTop * height;
		Dialog imitatedDialog = new Dialog(con,
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		
		imitatedDialog.addContentView(mContent, new RelativeLayout.LayoutParams(
				(int) myWidth, (int) myHeight));
		// Cancelling the dialog calls GlobalData.callback. Dialog.cancel also dismisses the
		// dialog, which runs release.
		imitatedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				GlobalData.callback();
			}
		});
		imitatedDialog.show();
		
		// Stored so that release can recognise this dialog; a dismissal from any other dialog is
		// ignored.
		m_dialog = imitatedDialog;
		imitatedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				release(dialog);
			}
		});
	}
	/**
	 * Called only for its side effect of building the close icon, so m_context must already be
	 * set.
	 */
	private CustomerSupport() {
		m_btnClose = new ImageView(m_context);		
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}
	
	/**
	 * Same dialog as show, but it loads the caller's URL as given, with no signing or added
	 * parameters. Its host-lookup notice uses different text.
	 */
	public static void LoadWebView(final Context con,String URL, IFWebviewListener ifWebviewListener){
		GlobalData.mIfWebviewListener = ifWebviewListener;
		// Must come before the constructor call, which reads m_context.
		m_context = con;
		new CustomerSupport();
		m_walletRes = WALLETRES_UNKNOWN;
		m_webView = new WebView(con) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
					returnCallBack();
					
					GlobalData.callback();
					
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		m_webView.setVerticalScrollBarEnabled(false);
		m_webView.setWebChromeClient((new JsWebChromeClient()));
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.getSettings().setJavaScriptEnabled(true);
		loading = new LoadingDialog(m_context, true, true);
		
		loading.setCancelable(true);
		
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		String accType = "",token= "",userId="";
		if(!TextUtils.isEmpty(ShareReference.get(con, "accType")))
			accType = ShareReference.get(con, "accType");
		
		if(!TextUtils.isEmpty(ShareReference.get(con, "token")))
			token = ShareReference.get(con, "token");
		
		if(!TextUtils.isEmpty(ShareReference.get(con, "userId")))
			userId = ShareReference.get(con, "userId");
		m_webView.loadUrl(URL);
		m_webView.setWebViewClient(new WebViewClient() {
			int count = 0;
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(count++==0)
					loading.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(String.valueOf(errorCode), description);
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);

				} else {
					if (loading != null)
						loading.dismiss();
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null)
					loading.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				if (loading != null)
					loading.dismiss();
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
			}
		});
		WindowManager manager = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)); 
		int width = manager.getDefaultDisplay().getWidth(); // deprecated
		int height = manager.getDefaultDisplay().getHeight(); // deprecated
		RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		m_webView.setLayoutParams(fillParent);
		m_webView.requestLayout();
		RelativeLayout mContent = new RelativeLayout(con);
		mContent.addView(m_webView);
		// close button
		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ScaleType.CENTER);
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
				GlobalData.callback();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				64,
				64);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(params);
		mContent.addView(mCloseButton);
		
		float scale = 0.95f;
		float heightTop = 93 * 0.01f;
		float myWidth = scale * width;
		float myHeight = heightTop * height;
		Dialog imitatedDialog = new Dialog(con,
				android.R.style.Theme_Holo_Dialog_NoActionBar);
		imitatedDialog.addContentView(mContent, new RelativeLayout.LayoutParams(
				(int) myWidth, (int) myHeight));
		imitatedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				GlobalData.callback();
			}
		});
		
		imitatedDialog.show();
		m_dialog = imitatedDialog;
		imitatedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				release(dialog);
			}
		});
	}
	
	/**
	 * Dismisses the current dialog; the cleanup then happens in release through the dismiss
	 * listener.
	 */
	private static void returnCallBack(){
		m_dialog.dismiss();
	}

	/**
	 * Frees the spinner and WebView and clears all static references, but only when the dismissed
	 * dialog is the current one. If a later show or LoadWebView replaced the dismissed dialog, the
	 * newer state is left alone.
	 */
	private static void release(DialogInterface dialog){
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

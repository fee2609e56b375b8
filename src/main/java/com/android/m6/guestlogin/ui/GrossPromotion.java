package com.android.m6.guestlogin.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.utils.JsWebChromeClient;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

public class GrossPromotion {

	public final static int WALLETRES_SUCCESS = 0;
	public final static int WALLETRES_FAILURE = 1;
	public final static int WALLETRES_CANCELLED = 2;
	public final static int WALLETRES_UNKNOWN = 3;
	public final static int PROMOTION_CANCEL = 0;
	/**
	 * Written on each close path, and only PROMOTION_CANCEL is ever assigned to it here.
	 */
	private static int mPromotionResult;
	private static int m_walletRes;

	/**
	 * Static references that show, returnCallBack and release share; release sets them back to
	 * null once the current dialog is dismissed.
	 */
	private static WebView m_webView = null;
	private static Context m_context = null;
	private static Dialog m_dialog = null;
	private static Dialog dialog = null;
	private static String url = null;

	private static ImageView m_btnClose = null;
	private static LoadingDialog loading = null;

	public static String registerCallBack = "";
	@SuppressLint("ResourceAsColor")
	public static void show(final Context context, final String _url, IFWebviewListener ifWebviewListener) {

		GlobalData.mIfWebviewListener = ifWebviewListener;
		// m_context must be set before the constructor runs, because the constructor builds the
		// close ImageView from it.
		m_context = context;

		// The instance is thrown away; the call only runs the constructor, which puts a fresh
		// close button in m_btnClose for use below.
		new GrossPromotion();

		url = _url;
		m_walletRes = WALLETRES_UNKNOWN;
		
		m_webView = new WebView(context)
		{
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				boolean bDown = false;
				// A back key press consumes the event (returns true) and closes the dialog the
				// same way the close button does; every other key gets the default WebView
				// handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK)
				{
					bDown = true;
					mPromotionResult = PROMOTION_CANCEL;
					returnCallBack();
					GlobalData.callback();
				}
				else
					bDown = super.onKeyDown(keyCode, event);
				return bDown;
			}
		};
		m_webView.setVerticalScrollBarEnabled (false);
		m_webView.setWebChromeClient(new JsWebChromeClient());
		WebSettings settings = m_webView.getSettings();
		settings.setJavaScriptEnabled(true);
		m_webView.setHorizontalScrollBarEnabled (false);
		// -1 is WebSettings.LOAD_DEFAULT; the cache, form data and history are then cleared so
		// that each show starts empty.
		m_webView.getSettings().setCacheMode(-1);
		m_webView.clearCache(true);
		m_webView.clearFormData();
		m_webView.clearHistory();
		loading = null;
		// The spinner is shown before the load begins and is dismissed on page finish, on a load
		// error or on an SSL error.
		loading = new LoadingDialog(m_context, true, true);
		if(!(loading.isShowing()))
			loading.show();
		loading.setCancelable(true);
		m_webView.loadUrl(url);

		m_webView.setWebViewClient(new WebViewClient() {
			int count=0;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("mto://close")) {
					mPromotionResult = PROMOTION_CANCEL;
					returnCallBack();
				} else if (url.startsWith("https://play.google.com")) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						m_context.startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						System.out.println();
					}
				}else
					return false;
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// count belongs to this client instance, so the spinner is shown again only on the
				// first page start and not on later navigations.
				if(count++==0){
					if(loading!=null)
						loading.show();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				if(loading!=null && loading.isShowing()){
					loading.dismiss();
				}
				// A host lookup failure replaces the page with an inline HTML message; every other
				// error code goes to the default handling.
				if (errorCode == ERROR_HOST_LOOKUP) {
					String summary = "<html><body style='background: #fff;'><h1>L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i k\u1ebft n\u1ed1i Wifi/3g</h1></body></html>";
					view.loadData(summary, "text/html; charset=UTF-8", null);
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(loading!=null && loading.isShowing()){
					loading.dismiss();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if(loading!=null && loading.isShowing()){
					loading.dismiss();
				}
				// handler.cancel() refuses the connection, so a page with a certificate error does
				// not load.
				super.onReceivedSslError(view, handler, error);
			    handler.cancel();
			}
		});

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int widthDisplay = manager.getDefaultDisplay().getWidth();
		int heightDisplay = manager.getDefaultDisplay().getHeight();

		// Change size
		float new_width = 0.95f * widthDisplay;
		// The dialog content is 95% of the screen width and 93% of its height, cut to int; for
		// example, 1080x1920 gives 1026x1785.
		float new_height = 0.93f * heightDisplay;

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(webParams);
		m_webView.requestLayout();

		RelativeLayout mContent = new RelativeLayout(context);
		mContent.addView(m_webView);

		// The constructor call above filled m_btnClose; it is null again after release until the
		// next show.
		ImageView mCloseButton = m_btnClose;
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPromotionResult = PROMOTION_CANCEL;
				if(loading!=null){
					loading.dismiss();
				}
				returnCallBack();
				GlobalData.callback();
			}
		});
		// A fixed 65x65 pixel box pinned to the top-right corner over the WebView.
		int closewidth = 65;
		int closeHeight = 65;
		RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(closewidth, closeHeight);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCloseButton.setLayoutParams(closeBtnLayout);

		mContent.addView(mCloseButton);

		Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		dialog.addContentView(mContent, new RelativeLayout.LayoutParams((int)new_width, (int)new_height));
		// A cancel reports the same result as the close button and the back key.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				mPromotionResult = PROMOTION_CANCEL;
				returnCallBack();
				GlobalData.callback();
			}
		});
		dialog.show();
		m_dialog = dialog;
		// Registered after m_dialog is assigned, so release can compare the dismissed dialog with
		// it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				release(d);
			}
		});
	}
	private GrossPromotion()
	{
		m_btnClose = new ImageView(m_context);
		m_btnClose.setImageResource(R.drawable.mto_customer_support_close);
	}
	/**
	 * Dismisses the tracked dialog, which runs release through the dismiss listener, and then
	 * calls onCancel on the promotion listener. If dismissing throws, for example after release
	 * has set m_dialog to null, the exception is caught and onCancel is still called once.
	 */
	private static void returnCallBack() {
		try{
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			m_dialog.dismiss();
			if (BaseSeaLogin.promotionListener != null) {
				BaseSeaLogin.promotionListener.onCancel();
			}
		}catch(Exception e){
			System.out.println("returnCallBack in GrossPromotion has error occured");
			if (BaseSeaLogin.promotionListener != null) {
				BaseSeaLogin.promotionListener.onCancel();
			}
		}
	}

	private static void release(DialogInterface dialog) {
		// A dismiss from an older dialog is ignored, so it cannot clear state that a later show
		// has already replaced.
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

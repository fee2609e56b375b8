package vng.com.gtsdk.core.usernotification.ViewController;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

/**
 * A web page screen: the layout's WebView shows url, and its close button ends the screen through
 * the listener.
 */
public class UserNotificationViewController extends ViewController {
    protected final WebView webView;

    public UserNotificationViewController(int layoutId, String url, UserNotificationListener listener) {
        super(layoutId);
        webView = view.findViewById(R.id.gt_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        view.findViewById(R.id.gt_btnClose).setOnClickListener(v -> listener.onComplete());
    }

    @Override
    protected void setupLocalizable() {
    }
}

/*
 * Turns the page's JavaScript alerts into native dialogs that pause the page's script until OK.
 */
package com.android.m6.utils;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alerts as dialogs.
 */
public class JsWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true claims the alert, and result.confirm releases the waiting script.
        // Cancelling is off, so OK is the only exit and confirm always runs.
        new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm()).show();
        return true;
    }
}

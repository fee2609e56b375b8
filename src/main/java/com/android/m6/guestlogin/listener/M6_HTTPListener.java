/*
 * HTTP outcome with status, headers and raw body bytes; a failure also carries the Throwable.
 */
package com.android.m6.guestlogin.listener;

import cz.msebera.android.httpclient.Header;

public interface M6_HTTPListener {
    void onSuccess(int statusCode, Header[] headers, byte[] response);
    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);
}

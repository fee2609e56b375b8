/*
 * Static helpers that send GET and POST requests through one lazily created async HTTP client.
 * Each success or failure is forwarded unchanged to an M6_HTTPListener. Every call first sets the
 * timeout and an SDK-Source header on that shared client, so these settings are client-wide and
 * the last caller's values hold for later requests. POST failures print the stack trace before
 * being forwarded, while GET failures are only forwarded.
 */
package com.android.m6.guestlogin.model;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public final class M6_HTTPModel {
	/**
	 * Shared by every request; getAsyncHttpClient creates it on first use with ports 80 and 443.
	 */
	private static AsyncHttpClient client = null;
	private static AsyncHttpClient getAsyncHttpClient() {
		if(M6_HTTPModel.client == null)
			M6_HTTPModel.client = new AsyncHttpClient(true, 80, 443);
		return M6_HTTPModel.client;
	}
	
	 public static void doPost(String _url, RequestParams _params, M6_HTTPListener _litener) {

		 // 15000 ms, set again on each call because doPostWithTimeOut may have changed the shared
		 // client's timeout.
		 getAsyncHttpClient().setTimeout(15000);
		 getAsyncHttpClient().addHeader("SDK-Source", "MTO_ANDROID_SDK ");
		 getAsyncHttpClient().post(_url, _params, new AsyncHttpResponseHandler() {
			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onSuccess(int _i, Header[] _headers, byte[] _bodyBytes) {
				 _litener.onSuccess(_i, _headers, _bodyBytes);
			 }

			 @Override
			 public void onRetry(int _i) {
			 }

			 @Override
			 public void onFailure(int _i, Header[] _headers, byte[] _errorResponse, Throwable _e) {
				 _e.printStackTrace();
				 _litener.onFailure(_i, _headers, _errorResponse, _e);
			 }
		 });
	 }
	 /**
	  * Same as doPost but with a timeout given by the caller in milliseconds. Because it changes
	  * the shared client, a later doPost or doGet restores the timeout to 15000.
	  */
	 public static void doPostWithTimeOut(int timeOut,String _url, RequestParams _params, M6_HTTPListener _litener) {

		 getAsyncHttpClient().setTimeout(timeOut);
		 getAsyncHttpClient().addHeader("SDK-Source", "MTO_ANDROID_SDK ");
		 getAsyncHttpClient().post(_url, _params, new AsyncHttpResponseHandler() {
			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onSuccess(int _i, Header[] _headers, byte[] _bodyBytes) {
				 _litener.onSuccess(_i, _headers, _bodyBytes);
			 }

			 @Override
			 public void onRetry(int _i) {
			 }

			 @Override
			 public void onFailure(int _i, Header[] _headers, byte[] _errorResponse, Throwable _e) {
				 _e.printStackTrace();
				 _litener.onFailure(_i, _headers, _errorResponse, _e);
			 }
		 });
	 }
			
	 public static void doGet(String _url, final M6_HTTPListener _litener) {
		 getAsyncHttpClient().setTimeout(15000);
		 getAsyncHttpClient().addHeader("SDK-Source", "MTO_ANDROID_SDK ");
		 getAsyncHttpClient().get(_url, new AsyncHttpResponseHandler() {
			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onSuccess(int _i, Header[] _headers, byte[] _bodyBytes) {
				 _litener.onSuccess(_i, _headers, _bodyBytes);
			 }

			 @Override
			 public void onRetry(int _i) {
			 }

			 @Override
			 public void onFailure(int _i, Header[] _headers, byte[] _errorResponse, Throwable _e) {
				 _litener.onFailure(_i, _headers, _errorResponse, _e);
			 }
		 });
	 }
}

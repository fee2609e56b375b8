/*
 * Login outcome callbacks: success carries the token, user id, app name, time, secret key,
 * signature, channel and game fields; failure carries a code and message; cancel carries nothing.
 */
package com.android.m6.guestlogin.listener;

public interface OnLoginListener {
	void onLoginSuccessful(String sToken, String uId, String appName, String time, String secretKey, String signature,String accountChannel, String gameID, String gameVer);
	
	void onLoginFailed(String sCode, String sErrorMessage);
	
	void onLoginCanceled();
}

package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.listener.OnLoginListener;

import java.util.ArrayList;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

/**
 * Save some variable values that be used in SDK .
 */
public class GlobalData {
	
	private static Activity mActivity = null;

	public static ArrayList<OnLoginListener> observers = new ArrayList<OnLoginListener>();

	public static IFWebviewListener mIfWebviewListener = null;
	
	/**
	 * Get the base context of the owner activity, or null when no owner activity is set.
	 */
	public static Context getActivityContext() {
		
		// Returns null rather than throwing when no owner activity has been set.
		return mActivity == null ? null : mActivity.getBaseContext();	
	}

	public static Activity getCurrentActivity() {

		// Reads from BaseSeaLogin, so it can differ from the owner set through setActivityOwner.
		return BaseSeaLogin.getCurrentActivity();
	}

	/**
	 * Get current activity when outside activity have to process.in some case.
	 */
	public static Activity getOwnerActivity() {
		
		return mActivity;
	}

	/**
	 * Save the owner activity in some steps SDK have to run to view.
	 */
	public static void setActivityOwner(Activity pOwner) {
		mActivity = pOwner;
	}

	public static void callback() {
		// With no listener registered the call does nothing.
		if (mIfWebviewListener != null) {
			mIfWebviewListener.onComplete();
		}
	}

}

/*
 * Uses the content provider lifecycle only as an early startup hook: onCreate runs AppInfo.Init
 * with the provider's context, and each data operation does nothing, returning null or 0.
 */
package com.privotix.unityplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AppInitProvider extends ContentProvider {
	private static final String TAG = "AppInitProvider";
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports successful creation; Init's failures are logged rather than
		// propagated.
		initSDKReporter();
		return true;
	}
	
	private void initSDKReporter() {
		try {
			AppInfo.Init(this.getContext());
		} catch (Throwable t) {
			Log.e(TAG, "initSDKReporter, AppInfo.Init, Throwable: " + t.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

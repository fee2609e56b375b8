/*
 * Holds process-wide app identity and version data in static fields that are filled in two stages.
 * Init reads the package version, parses two bundled XML assets and an optional external XML file
 * for the report endpoint, channel, client and engine versions, and loads the stored ad id.
 * InitActivity then uses the same shared preferences file to derive install, build and launch
 * values. Its isMain flag decides whether those values are written or only read back. Getters
 * return whatever the latest stage stored, so callers see the field defaults until these methods
 * run.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

public class AppInfo {
	private static final String TAG = "AppInfo";
	private static boolean mIsDebugMode = false;
	/**
	 * These defaults stay in place when version.xml can't be opened, or when parsing fails before
	 * its root tag is reached.
	 */
	private static String mClientVersion = "13884161";
	private static String mExternalClientVersion = "13884161";
	private static String mReportIP = "report.server.example";
	private static int mReportPort = 30071;
	private static String mChannel = "nil";
	private static int mAPKVersionCode = 0;
	private static String mAPKVersionName = "";
	private static String mOSVersion = "";
	private static String mGPSAdId = "";
	private static String mRealVersion = "";
	private static String mEngineVersion = "";
	private static String mEngineInnerversion = "";

	private static String mLastAPKUUId = "";
	private static String mAPKUUId = "";
	private static String mInstallUUID = "";
	private static long mAppBeginTime = 0;
	private static long mLaunchCount = 0;

	private static String mSceneName = "";				// Activity
	private static String mSceneProcessId = "";		// pid-tid-threadid
	private static String mSceneSessionId = "";		// uuid4
	/**
	 * Tri-state cache: -1 means not yet read from preferences, 1 means true and any other value
	 * means false (see getExtractAll).
	 */
	private static int mIsExtractAll = -1;
	private static String mExtractUUId = ""; 

	private static Context mContext;
	
	/**
	 * Combines the version code and name; for example, code 42 with name "1.2" gives "42(1.2)",
	 * and a null or empty name gives just "42".
	 */
	public static String getAPKVersion() {
		String apkVersion = "" + mAPKVersionCode;
		if (mAPKVersionName != null && !mAPKVersionName.isEmpty()){
			apkVersion += "(" + mAPKVersionName + ")";
		}
		return apkVersion;
	}
	
	public static int getAPKVersionCode() {
		return mAPKVersionCode;
	}
	
	public static String getAPKVersionName() {
		return mAPKVersionName;
	}
	
	public static String getReportIP() {
		return mReportIP;
	}

	public static int getReportPort() {
		return mReportPort;
	}

	public static boolean isDebugMode() {
		return mIsDebugMode;
	}
	
	public static String getChannel() {
		return mChannel;
	}
	
	public static String getClientVersion() {
		return mClientVersion;
	}

	public static String getExternalClientVersion() {
		return mExternalClientVersion;
	}
	
	public static String getRealVersion() {
		return mRealVersion;
	}
	
	public static String getEngineVersion() {
		return mEngineVersion;
	}
	
	public static String getEngineInnerversion() {
		return mEngineInnerversion;
	}
	
	/**
	 * Null parts become empty so the result never contains the text "null"; for example, version
	 * "5" with a null inner version yields "5-", and both null yield "-".
	 */
	public static String getEngineFullVersion() {
		String engineVersion = getEngineVersion();
		String engineInnerversion = getEngineInnerversion();
		if (engineVersion == null) {
			engineVersion = "" ;
		}
		if (engineInnerversion == null) {
			engineInnerversion = "" ;
		}
		return engineVersion + "-" + engineInnerversion;
	}
	
	public static String getOSVersion() {
		return mOSVersion;
	}
	
	/**
	 * A null argument is ignored and the previous value is kept; the value is only held in memory
	 * here, while Init reloads "__GPSAdId__" from preferences.
	 */
	public static void setGPSAdId(String gpsAdId) {
		if (gpsAdId != null) {
			mGPSAdId = gpsAdId;
		}
	}
	
	public static String getGPSAdId() {
		return mGPSAdId;
	}
	
	public static String getLastAPKUUId() {
		return mLastAPKUUId;
	}
	
	public static String getAPKUUId() {
		return mAPKUUId;
	}
	
	public static String getInstallUUID() {
		return mInstallUUID;
	}
	
	public static long getAppBeginTime() {
		return mAppBeginTime;
	}

	public static long getLaunchCount() {
		return mLaunchCount;
	}

	public static String getSceneName() {
		return mSceneName;
	}

	public static String getSceneProcessId() {
		return mSceneProcessId;
	}

	public static String getSceneSessionId() {
		return mSceneSessionId;
	}

	public static void setExtractUUId(String extractUUId) {
		mExtractUUId = extractUUId;
	}
	
	/**
	 * Loads lazily from preferences through Utile whenever the cache is null or empty, so an empty
	 * stored value means the lookup repeats on every call. Failures are logged and the result is
	 * normalized to "" rather than null.
	 */
	public static String getExtractUUId() {
		if (mExtractUUId == null || mExtractUUId.isEmpty()) {
				try {
					mExtractUUId = Utile.GetSharedPreferences(Utile.getApplicationContext(), "__Extracted_UUID__", "");
				} catch (Throwable t) {
					Log.e(TAG, "getExtractUUId, Throwable: " + t.toString());
				}
		}
		if (mExtractUUId == null) {
			mExtractUUId = "";
		}
		return mExtractUUId;
	}

	public static void setExtractAll(boolean b) {
		if (b) {
			mIsExtractAll = 1;
		} else {
			mIsExtractAll = 0;
		}
	}
	
	/**
	 * The stored string is parsed as an int, so "1" means true and any other number false and is
	 * cached. If the read or parse throws, the cache stays -1, this call returns false, and the
	 * next call tries again.
	 */
	public static boolean getExtractAll() {
		if (mIsExtractAll == -1) {
			try {
				String strExtractAll = Utile.GetSharedPreferences(Utile.getApplicationContext(), "__If_Extracted_Resources__", "0");
				if(!strExtractAll.isEmpty()) {
					 mIsExtractAll = Integer.parseInt(strExtractAll);
				} else {
					mIsExtractAll = 0;
				}
			} catch (Throwable t) {
				Log.e(TAG, "getExtractAll, Throwable: " + t.toString());
			}
		}
		return (mIsExtractAll == 1);
	}

	/**
	 * Each section has its own try so that one missing asset doesn't stop the later ones. The
	 * order matters: version.xml sets mClientVersion before the external check, which falls back
	 * to that value when the external file is absent.
	 */
	public static void Init(Context ctx) {
		try {
			mContext = ctx;
			SharedPreferences sharedPrefs = getSharedPrefs(ctx);
			try {
			    PackageInfo packageInfo;
				packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			    mAPKVersionCode = packageInfo.versionCode;
			    mAPKVersionName = packageInfo.versionName;
			} catch (Throwable t2) {
				Log.e(TAG, "Init, APKVersion, Throwable: " + t2.toString());
			}
			
			// One parser is reused for all three files; each setInput call resets it onto the new
			// stream.
			XmlPullParser pullparser = Xml.newPullParser();
			try {
				InputStream input = ctx.getAssets().open("version/android/version.xml");
				pullparser.setInput(input, "UTF-8");
				// 获取事件类型
				int event = pullparser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						// 获取当前标签的名字
						String name = pullparser.getName();
						if (name.equals("root")) {
							mReportIP = pullparser.getAttributeValue(null, "reportip");
							// parseInt throws on a missing or non-numeric port, and the catch
							// below then skips the remaining root attributes, leaving their
							// defaults.
							mReportPort = Integer.parseInt(pullparser.getAttributeValue(null, "reportport"));
							mChannel = pullparser.getAttributeValue(null, "channel");
							mClientVersion = pullparser.getAttributeValue(null, "version");
							// Dots are stripped, so for example "1.3.8" becomes "138".
							mClientVersion = mClientVersion.replace(".", "");
							// Debug mode is on only when the adjust attribute equals "sand"
							// exactly; a missing attribute gives false.
							mIsDebugMode = "sand".equals(pullparser.getAttributeValue(null, "adjust"));
						}
						break;
					}
					event = pullparser.next(); // 下一个
				}

				input.close();
			} catch (Exception e) {
				Log.e(TAG, "Init, version, Throwable: " + e.toString());
			}
			
			try {
				InputStream input = ctx.getResources().getAssets().open("version/android/realversion.xml");
				pullparser.setInput(input, "UTF-8");
				// 获取事件类型
				int event = pullparser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG: {
							// 获取当前标签的名字
							String name = pullparser.getName();
							if (name.equals("root")) {
								mRealVersion = pullparser.getAttributeValue(null, "realversion");
								mEngineVersion =  pullparser.getAttributeValue(null, "engineVer");
								mEngineInnerversion = pullparser.getAttributeValue(null, "engineInnerVer");
							}
						}
						break;
					}
					event = pullparser.next(); // 下一个
				}

				input.close();
			} catch (Throwable t) {
				Log.e(TAG, "Init, realversion, Throwable: " + t.toString());
			}
			// getAttributeValue returns null for an absent attribute, and string concatenation
			// would then print "null"; normalizing here keeps getEngineFullVersion and the log
			// line clean of that.
			if (mEngineVersion == null) {
				mEngineVersion = "" ;
			}
			if (mEngineInnerversion == null) {
				mEngineInnerversion = "" ;
			}
			
			try {
				// getExternalFilesDir can return null when external storage is unavailable; the
				// resulting exception is caught below, and mExternalClientVersion keeps its
				// earlier value.
				String apkfilePath = ctx.getExternalFilesDir("").getAbsolutePath() + "/dragon2017/assets/version/android/realversion.xml";
				File externalRealVersionFile = new File(apkfilePath);
				if ( externalRealVersionFile.exists() ) {
					InputStream input = new FileInputStream(externalRealVersionFile);
					try {
					pullparser.setInput(input, "UTF-8");
					// 获取事件类型
					int event = pullparser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_TAG: {
								// 获取当前标签的名字
								String name = pullparser.getName();
								if (name.equals("root")) {
									// Unlike mClientVersion, this value is taken as-is with its
									// dots, and it is null if the attribute is absent.
									mExternalClientVersion = pullparser.getAttributeValue(null, "realversion");
								}
							}
							break;
						}
						event = pullparser.next(); // 下一个
					}

					} finally {
						input.close();
					}
				} else {
					// Without an external file, the external version mirrors the dot-stripped
					// client version from version.xml.
					mExternalClientVersion = mClientVersion;
				}
			} catch (Throwable t) {
				Log.e(TAG, "Init, External realversion, Throwable: " + t.toString());
			}

			try {
				mOSVersion = android.os.Build.VERSION.RELEASE;
			} catch (Throwable t) {
				Log.e(TAG, "Init, OSVersion, Throwable: " + t.toString());
			}
			
			try {
				mGPSAdId = sharedPrefs.getString("__GPSAdId__", "");
			} catch (Throwable t) {
				Log.e(TAG, "Init, GPSAdId, Throwable: " + t.toString());
			}
			
			Log.d(TAG, "Init, sandbox: " + mIsDebugMode + ", channel: " + mChannel + ", APKVersionCode: " + mAPKVersionCode + ", clientVersion: " + mClientVersion + ", externalClientVersion: " + mExternalClientVersion + ", engineVersion: " + mEngineVersion + "(" + mEngineInnerversion + "), OSVersion: " + mOSVersion + ", GPSAdId: " + mGPSAdId);
		} catch (Throwable t) {
			Log.e(TAG, "Init, Throwable: " + t.toString());
		}
	}
	
	/**
	 * Prefers the context stored by Init over the activity when opening preferences. With isMain
	 * true it records the start time, increments the launch count and publishes its process id;
	 * otherwise it reads those values back, so a secondary activity reports the main one's values.
	 */
	public static void InitActivity(final Activity activity, boolean isMain) {
		try {
			final Context ac = mContext != null ? mContext : activity;
			SharedPreferences sharedPrefs = getSharedPrefs(ac);
			
			try {
				// The key includes isMain, for example "__LAST_APK_UUID_true__", so main and
				// secondary activities track builds separately.
				mLastAPKUUId = sharedPrefs.getString("__LAST_APK_UUID_" + isMain + "__", "");
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", LastAPKUUId, Throwable: " + t.toString());
			}
			
			try {
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when no meta-data is declared; the exception is then caught and
				// mAPKUUId keeps its previous value.
				String unityBuildId = ai.metaData.getString("unity.build-id");
				if (unityBuildId != null && unityBuildId.length() > 0) {
					mAPKUUId = unityBuildId;
					
					// The build id is written only when it changed, and mLastAPKUUId keeps the old
					// value for this run so the launch-count step below can detect the change.
					if (!mAPKUUId.contentEquals(mLastAPKUUId)) {
						Editor edit = sharedPrefs.edit();
						edit.putString("__LAST_APK_UUID_" + isMain + "__", mAPKUUId);
						edit.commit();
					}
					Log.d(TAG, "InitActivity, isMain: " + isMain + ", LastAPKUUId: " + mLastAPKUUId + ", APKUUId: " + mAPKUUId);
				} else {
					Log.w(TAG, "InitActivity, isMain: " + isMain + ", can not get APKUUId from unity.build-id");
				}
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", APKUUId, Throwable: " + t.toString());
			}
			
			try {
				// Generated once and persisted, so it stays the same across launches until
				// preferences are cleared.
				mInstallUUID = sharedPrefs.getString("__Install_UUID__", "");
				if (mInstallUUID == null || mInstallUUID.isEmpty()) {
					mInstallUUID = UUID.randomUUID().toString();
					Editor edit = sharedPrefs.edit();
					edit.putString("__Install_UUID__", mInstallUUID);
					edit.commit();
					Log.d(TAG, "InitActivity, isMain: " + isMain + ", random __Install_UUID__: " + mInstallUUID);
				}
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", InstallUUID, Throwable: " + t.toString());
			}
			
			try {
				if (isMain) {
					mAppBeginTime = System.currentTimeMillis();
					Editor edit = sharedPrefs.edit();
					edit.putLong("__AppBeginTime_Millis__", mAppBeginTime);
					edit.commit();
				} else {
					// A secondary activity reuses the main activity's stored time, or the current
					// time if none was ever stored.
					mAppBeginTime = sharedPrefs.getLong("__AppBeginTime_Millis__", System.currentTimeMillis());
				}
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", AppBeginTime, Throwable: " + t.toString());
			}

			try {
				if (isMain) {
					mLaunchCount = sharedPrefs.getLong("__LaunchCount__", 0);
					// A changed build id resets the count, so the first launch after an update
					// stores 1; with an unchanged build, a stored 5 becomes 6.
					if (!mAPKUUId.contentEquals(mLastAPKUUId)) {
						mLaunchCount = 0 ;
					}
					mLaunchCount ++;
					Editor edit = sharedPrefs.edit();
					edit.putLong("__LaunchCount__", mLaunchCount);
					edit.commit();
				} else {
					mLaunchCount = sharedPrefs.getLong("__LaunchCount__", 0);
				}
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", LaunchCount, Throwable: " + t.toString());
			}
			
			try {
				mSceneName = activity.getClass().getSimpleName();
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", SceneName, Throwable: " + t.toString());
			}
			// getSimpleName is empty for anonymous classes, hence the fallback to the local class
			// name.
			if (mSceneName == null || mSceneName.isEmpty()) {
				mSceneName = activity.getLocalClassName();
			}
			
			try {
				// The format is pid-tid-threadId; a secondary activity prefixes the main
				// activity's stored value with "&", for example "100-100-2&200-210-5".
				mSceneProcessId = android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-" + Thread.currentThread().getId();
				
				try {
					if (isMain) {
						Editor edit = sharedPrefs.edit();
						edit.putString("__Main_ProcessId__", mSceneProcessId);
						edit.commit();
					} else {
						String mainProcessId = sharedPrefs.getString("__Main_ProcessId__", "");
						if (mainProcessId != null && !mainProcessId.isEmpty()) {
							mSceneProcessId = mainProcessId + "&" + mSceneProcessId;
						}
					}
				} catch (Throwable t) {
					Log.e(TAG, "InitActivity, isMain: " + isMain + ", SceneProcessId, Throwable: " + t.toString());
				}
				
				// A fresh random session id is generated on every call.
				mSceneSessionId = UUID.randomUUID().toString();
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", SceneSession, Throwable: " + t.toString());
			}

			try {
				// Fills the extract UUID cache so that the log line below shows it.
				getExtractUUId();
			} catch (Throwable t) {
				Log.e(TAG, "InitActivity, isMain: " + isMain + ", ExtractUUId, Throwable: " + t.toString());
			}
			
			Log.d(TAG, "InitActivity, isMain: " + isMain + ", InstallUUID: " + mInstallUUID
					+ ", LastAPKUUId: " + mLastAPKUUId + ", APKUUId: " + mAPKUUId
					+ ", AppBeginTime: " + mAppBeginTime + ", LaunchCount: " + mLaunchCount
					+ ", SceneName: " + mSceneName + ", SceneProcessId: " + mSceneProcessId + ", SceneSessionId: " + mSceneSessionId
					+ ", ExtractUUId: " + mExtractUUId);
		} catch (Throwable t) {
			Log.e(TAG, "InitActivity, isMain: " + isMain + ", Throwable: " + t.toString());
		}
	}
	
	/**
	 * Always opens the application context's "__SharedPreference__" file, so Init and InitActivity
	 * share data whichever context they receive. On failure it retries through Utile's application
	 * context, and an error there propagates to the caller.
	 */
	public static SharedPreferences getSharedPrefs(Context context) {
		SharedPreferences sharedPrefs = null;
		try {
			sharedPrefs = context.getApplicationContext().getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
		} catch (Throwable t) {
			Log.e(TAG, "getSharedPrefs, Throwable: " + t.toString());
			sharedPrefs = Utile.getApplicationContext().getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
		}
		
		return sharedPrefs;
	}
	
	/**
	 * Returns true when no cached key exists or when it differs from a key built from the build
	 * id, APK version, real version and engine version, for example "abc_42(1.2)_7_5-3". It
	 * returns false if an exception occurs. This method never writes the cached key.
	 */
	public static boolean checkOverrideInstall(Context ctx, boolean isMain) {
		boolean isOverrideInstall = false;
		
		try {
			String preCachedUUID = Utile.GetSharedPreferences(ctx, "__CheckOverrideInstall_Cached_UUID__", "");
			if (preCachedUUID == null || preCachedUUID.isEmpty()) {
				isOverrideInstall = true;
				Log.w(TAG, "checkOverrideInstall, isMain: " + isMain + ", cached UUId is null or empty");
			} else {
				String apkUUId = AppInfo.getAPKUUId();
				String apkVersion = AppInfo.getAPKVersion();
				String realVersion = AppInfo.getRealVersion();
				String engineFullVersion = AppInfo.getEngineFullVersion();
				
				String nowCachedUUID = apkUUId + "_" + apkVersion + "_" + realVersion + "_" + engineFullVersion;
				if (!preCachedUUID.contentEquals(nowCachedUUID)) {
					isOverrideInstall = true;
					Log.w(TAG, "checkOverrideInstall, isMain: " + isMain + ", cached UUId: " + preCachedUUID + ", now UUId: " + nowCachedUUID);
				} else {
					Log.d(TAG, "checkOverrideInstall, isMain: " + isMain + ", cached UUID: " + preCachedUUID);
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "AppInfo, isMain: " + isMain + ", checkOverrideInstall, Throwable: " + t.toString());
		}

		return isOverrideInstall;
	}
}

/*
 * Collects device, install and account details and posts them as form parameters to the URL from
 * Constants.getURL, for general, login-failure and app-open events, plus device-token, time-policy
 * and start-time requests. The three event senders share one flow. Each starts a background
 * advertising-ID lookup, gathers values from ShareReference, AppsFlyer, the install referrer and
 * an assets properties file, then posts the same RequestParams and re-posts it up to two more
 * times on failure. The advertising ID is kept in the static AdId field and also saved under the
 * "GAID" key, so a call can use the stored value when the background thread has not finished.
 * Separate helpers send purchase, registration and installation events straight to AppsFlyer, and
 * retrieveKey reads manifest meta-data.
 */
package com.android.m6.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Receiver;
import com.appsflyer.AppsFlyerLib;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class LogIUtils {
    /**
     * Written by the background thread in GGAID and read by the event senders. It stays empty
     * until a lookup has succeeded in this process, and until then the senders use the "GAID"
     * preference instead.
     */
    private static String AdId = "";

    /**
     * Runs the advertising-ID lookup on a new thread and returns at once, so callers cannot rely
     * on AdId being set when it returns. On success the ID goes into both AdId and ShareReference
     * under "GAID". Any exception is printed and leaves both unchanged.
     */
    private static void GGAID(final Context ctx) {
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                            AdId = adInfo.getId();
                            adInfo.isLimitAdTrackingEnabled();
                            ShareReference.set(ctx, AdId, "GAID");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    /**
     * Posts a "Log.writeLog" event for userID and type, adding action=active only when
     * isActiveAction is true. It returns before any network result. Each retry is started from the
     * previous failure callback with the same params object, which is why params and ctx are
     * final.
     */
    public static void sendLog(final String userID, final String type, final Context ctx, boolean isActiveAction) {
        try {
            final RequestParams params = new RequestParams();
            // Started before the params are filled, so the advertising_id put below may still come
            // from the preference saved by an earlier lookup.
            GGAID(ctx);
            String regId = "";
            String gameversion = "";
            String resolution = "";
            String AF_version = "";
            // All four values start empty, and one exception stops the rest. For example, if the
            // resolution lookup throws, AF_version also stays "" even though its own call would
            // have worked.
            try {
                regId = ShareReference.get(ctx, "GCM_ID");
                gameversion = ShareReference.get(ctx,
                        "GAME_VERSION");
                resolution = Utils.getScreenResolutionForLog(ctx);
                AF_version = AppsFlyerLib.getInstance().getSdkVersion();
            } catch (Exception e) {
            }
            // Holds the stored "GCM_ID" value, or "" when reading preferences threw above.
            params.put("device_token", regId);
            params.put("do", "Log.writeLog");
            params.put("os", android.os.Build.VERSION.RELEASE);
            params.put("device", android.os.Build.MODEL);
            params.put("userID", userID);
            params.put("type", type);
            // Uses the in-memory ID when the lookup thread has already set it, otherwise the value
            // an earlier lookup stored under "GAID".
            params.put("advertising_id", (TextUtils.isEmpty(AdId)) ? ShareReference.get(ctx, "GAID") : AdId);
            // Fixed literal, the same in all three event senders.
            params.put("sdk_version", "181203");
            params.put("zalo_version", "");
            params.put("payment_version", "");
            params.put("device_os", "android");
            params.put("iid", MyUniqueID.getIID(ctx));
            params.put("game_version", gameversion);
            params.put("af_version", AF_version);
            params.put("resolution", resolution);
            params.put("package_name", ctx.getPackageName());
            // Carries the same MyUniqueID.getIID value as the iid parameter above.
            params.put("device_id", MyUniqueID.getIID(ctx));

            if (isActiveAction) {
                params.put("action", "active");
            }

            // getAppsFlyerUID and getDeviceListing share one try. If either throws, appFlyer_id is
            // set to "" and device_info may be left out. A null UID is sent as "".
            try {
                String AFID = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);

                if (AFID == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", AFID);
                }

                params.put("device_info", Utils.getDeviceListing());
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            // A lookup that throws and one that returns null both end up as an empty referrer
            // parameter.
            String referrer = null;
            try {
                referrer = M6_Receiver.getReferrer(ctx);
            } catch (Exception e) {
            }
            if (referrer == null) {
                params.put("referrer", "");
            } else {
                params.put("referrer", referrer);
            }

            String kenhDao = "";
            try {
                // Reads CHANNEL from MTO.properties in assets. If the file cannot be read, kenhDao
                // stays "". If the key is absent, getProperty returns null and that null is what
                // params.put receives.
                Properties properties = new AssetsPropertyReader(ctx).getProperties("MTO.properties");
                if (properties != null) {
                    kenhDao = properties.getProperty("CHANNEL");
                } else {
                    System.out.println("Channel null");
                }
            } catch (Exception e) {

            }

            params.put("channel", kenhDao);
            // First attempt. Its failure callback posts the same params again, and that attempt's
            // failure posts once more. This gives at most three attempts, with no delay between
            // them.
            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("VNG_SDK", "Successfully sent log  in the second times===> 'writelog'");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Log.d("VNG_SDK", "Successfully sent log  in the second times===> 'writelog'");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Log.d("VNG_SDK", "Failed in sending log in the second time===> 'writelog'");
                            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    Log.d("VNG_SDK", "Successfully sent log  in the third time===> 'writelog'");
                                }

                                // A third failure ends the chain without logging.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                }
                            });
                        }
                    });

                }
            });
            // Runs as soon as the asynchronous post is started, so it does not mean the server has
            // received the log.
            Log.d("VNG_SDK", "Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            // Any exception while building or starting the request is only logged, and the caller
            // gets no signal.
            Log.d("VNG_LOG", "Failed to send log: " + e.getMessage());
        }
    }

    /**
     * Same flow as sendLog, but posts "Log.writeLoginFailed" with no userID. It adds the SDK error
     * code and message, and adds the username only when username_register is non-empty.
     */
    public static void sendLogLoginFail(final String type, final Context ctx, final String sdk_errorCode,
                                        final String sdk_errorMessage, final String username_register) {
        try {
            Log.d("VNG_SDK", "Stating --- sendLogLoginFail");
            final RequestParams params = new RequestParams();
            GGAID(ctx);
            String regId = "";
            String gameversion = "";
            String resolution = "";
            String AF_version = "";
            // Same all-or-nothing rule as in sendLog: one throwing call leaves every later value
            // in this block empty.
            try {
                regId = ShareReference.get(ctx, "GCM_ID");
                gameversion = ShareReference.get(ctx, "GAME_VERSION");
                resolution = Utils.getScreenResolutionForLog(ctx);
                AF_version = AppsFlyerLib.getInstance().getSdkVersion();
            } catch (Exception e) {
            }

            params.put("device_token", regId);
            params.put("do", "Log.writeLoginFailed");
            params.put("os", android.os.Build.VERSION.RELEASE);
            params.put("device", android.os.Build.MODEL);
            params.put("type", type);
            params.put("advertising_id", (TextUtils.isEmpty(AdId)) ? ShareReference.get(ctx, "GAID") : AdId);
            params.put("sdk_version", "181203");
            params.put("zalo_version", "");
            params.put("payment_version", "");
            params.put("device_os", "android");
            params.put("sdk_errorCode", sdk_errorCode);
            params.put("sdk_errorMessage", sdk_errorMessage);
            params.put("iid", MyUniqueID.getIID(ctx));
            params.put("game_version", gameversion);
            params.put("af_version", AF_version);
            params.put("resolution", resolution);
            params.put("package_name", ctx.getPackageName());
            params.put("device_id", MyUniqueID.getIID(ctx));

            // The username, when present, is added before the AppsFlyer call. So it is still sent
            // when getAppsFlyerUID or getDeviceListing throws and appFlyer_id is reset to "".
            try {
                if (!TextUtils.isEmpty(username_register)) {
                    params.put("username", username_register);
                }

                String AFID = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);

                if (AFID == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", AFID);
                }

                params.put("device_info", Utils.getDeviceListing());

            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            String referrer = null;
            try {
                referrer = M6_Receiver.getReferrer(ctx);
            } catch (Exception e) {
            }
            if (referrer == null) {
                params.put("referrer", "");
            } else {
                params.put("referrer", referrer);
            }
            String kenhDao = "";
            try {
                Properties properties = new AssetsPropertyReader(ctx).getProperties("MTO.properties");
                if (properties != null) {
                    kenhDao = properties.getProperty("CHANNEL");
                } else {
                    System.out.println("Channel null");
                }
            } catch (Exception e) {

            }
            params.put("channel", kenhDao);

            // Up to three attempts with the same params, as in sendLog. The last failure is
            // ignored.
            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("VNG_SDK", "[Login fail] log has been sent to server!");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Log.d("VNG_SDK", "Successfully sent log  in the second times===> 'writelog'");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Log.d("VNG_SDK", "Failed in sending log in the second time===> 'writelog'");
                            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    Log.d("VNG_SDK", "Successfully sent log  in the third time===> 'writelog'");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                }
                            });
                        }
                    });

                }

            });

        } catch (Exception e) {
            Log.d("VNG_LOG", "Login failed: " + e.getMessage());
        }
    }


    // Open APP.
    public static void sendLogOpenApp(final Context ctx) {
        // Posts "Log.writeLogOpenApp" with fewer fields than sendLog: no userID, type, resolution,
        // af_version or device_id. It uses the same three-attempt chain, and only the final
        // failure is logged.
        try {
            Log.d("VNG_SDK", "Starting to send log open app!");
            final RequestParams params = new RequestParams();
            GGAID(ctx);
            String regId = "";
            String gameversion = "";

            // One exception here leaves both regId and gameversion empty if it comes from the
            // first read, or only gameversion if it comes from the second.
            try {

                regId = ShareReference.get(ctx, "GCM_ID");
                gameversion = ShareReference.get(ctx, "GAME_VERSION");

            } catch (Exception e) {
            }

            params.put("device_token", regId);
            params.put("do", "Log.writeLogOpenApp");
            params.put("os", android.os.Build.VERSION.RELEASE);
            params.put("device", android.os.Build.MODEL);
            params.put("advertising_id", (TextUtils.isEmpty(AdId)) ? ShareReference.get(ctx, "GAID") : AdId);
            params.put("sdk_version", "181203");
            params.put("zalo_version", "");
            params.put("payment_version", "");
            params.put("device_os", "android");
            params.put("game_version", gameversion);
            params.put("package_name", ctx.getPackageName());
            params.put("iid", MyUniqueID.getIID(ctx));

            try {
                String AFID = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);

                if (AFID == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", AFID);
                }

            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            String referrer = null;
            // Here device_info shares a try with the referrer lookup, so a referrer exception also
            // leaves device_info out. getDeviceListing is called a second time just for the debug
            // log.
            try {
                referrer = M6_Receiver.getReferrer(ctx);
                params.put("device_info", Utils.getDeviceListing());
                Log.d("VNG_SDK", Utils.getDeviceListing());
            } catch (Exception e) {
                referrer = null;
            }
            if (referrer == null) {
                params.put("referrer", "");
            } else {
                params.put("referrer", referrer);
            }
            String kenhDao = "";
            try {
                Properties properties = new AssetsPropertyReader(ctx).getProperties("MTO.properties");
                if (properties != null) {
                    kenhDao = properties.getProperty("CHANNEL");
                } else {
                    System.out.println("Channel null");
                }
            } catch (Exception e) {
            }
            params.put("channel", kenhDao);

            // Connection http
            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("VNG_SDK", "GAME: sendLogOpenApp: Success!(The first time)");
                }

                // error network
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Second attempt with the same params, started only from the first failure.
                    M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Log.d("VNG_SDK", "GAME: sendLogOpenApp: Success!(The second time)");
                        }

                        // error network
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    Log.d("VNG_SDK", "GAME: sendLogOpenApp: Success!(The third time)");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    Log.d("VNG_SDK", "GAME: sendLogOpenApp: Failure!");
                                }
                            });
                        }
                    });

                }
            });

        } catch (Exception e) {
            Log.d("VNG_LOG", e.getMessage());
        }
    }

    /**
     * Looks up aKey in the app's manifest meta-data and returns its text, trimmed. Non-string
     * values are converted with String.valueOf, so an integer 42 gives "42". Returns "" when there
     * is no meta-data bundle, when the key is missing, or when the package lookup throws
     * NameNotFoundException; only that exception is caught.
     */
    public static String retrieveKey(Context aContext, String aKey) {
        PackageManager pm = aContext.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(aContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String returnVal = appInfo.metaData.get(aKey) != null ? String.valueOf(appInfo.metaData.get(aKey)) : null;
                if (returnVal != null) {
                    return returnVal.trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // let it fall to the default
        }

        // if the metadata is not found or couldn't be read then return "" as
        // default
        return "";
    }

    /**
     * Posts the token stored under "GCM_ID" with the "DeviceToken.push" action, reading it from
     * ShareReference at call time. There is no retry, and a failure is only logged.
     */
    public static void sendDeviceToken(final Context ctx) {
        RequestParams p = new RequestParams();
        p.put("do", "DeviceToken.push");
        p.put("os", "android");
        p.put("package_name", ctx.getPackageName());
        p.put("devicetoken", ShareReference.get(ctx, "GCM_ID"));
        System.out.println(Constants.getURL(ctx) + "?" + p.toString());
        Log.d("VNG_SDK", "Device_Token: " + ShareReference.get(ctx, "GCM_ID"));
        M6_HTTPModel.doPost(Constants.getURL(ctx), p, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reads the token again when the reply arrives, and logs success only if one is
                // stored at that moment.
                if (!TextUtils.isEmpty(ShareReference.get(ctx, "GCM_ID"))) {
                    Log.d("VNG_SDK", "Successfuly sent device token to server");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d("VNG_SDK", "Failed in sending device token to server");
            }
        });
    }

    // Send bootstrap to server=====================================
    public static void sendBootStrap(final Context ctx) {
        // Asks the server for its time policy with "Time.getTime" and stores it under
        // "NETWORK_CONNECTION_POLICY". Success, parse error and network failure all write that
        // key, so a value is present once the reply is handled.
        RequestParams params = new RequestParams();
        params.put("do", "Time.getTime");
        params.put("os", "android");
        params.put("package", ctx.getApplicationContext().getPackageName());

        System.out.println(params.toString());
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String dataTest = new String(response);
                System.out.println(dataTest);
                try {
                    JSONObject x = new JSONObject(dataTest);
                    String timer = x.getString("timer");
                    // Appending "000" scales the server's timer by 1000 as text, so "120" is
                    // stored as "120000". The value is not checked as a number before it is
                    // stored.
                    ShareReference.set(ctx, timer + "000", "NETWORK_CONNECTION_POLICY");
                } catch (Exception e) {
                    // A body that is not JSON, or has no "timer", falls back to the same "300000"
                    // default used on network failure.
                    ShareReference.set(ctx, "300000",
                            "NETWORK_CONNECTION_POLICY");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ShareReference.set(ctx, "300000",
                        "NETWORK_CONNECTION_POLICY");
            }
        });
    }
    // ================END=================

    // CHECK CONNECTION FIRST TIME and SEND TIMER TO GET START TIME(TIME =
    // arg[5] seconds)
    // =======================

    public static void checkNetWork(final Context ctx) {
        // Sends a "Timer.startTime" request with the device clock as start_time, in milliseconds
        // since the epoch. Both callbacks return without doing anything, so the reply is never
        // read.
        RequestParams params = new RequestParams();
        params.put("do", "Timer.startTime");
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("device", android.os.Build.MODEL);
        params.put("device_os", "android");
        params.put("package_name", ctx.getApplicationContext().getPackageName());

        try {
            // Only an exception resets appFlyer_id to "" here. A null UID is handed to params.put
            // as it is.
            String AFID = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);

            params.put("appFlyer_id", AFID);

        } catch (Exception e) {
            params.put("appFlyer_id", "");
        }
        long unixTime = System.currentTimeMillis();
        params.put("start_time", Long.toString(unixTime));
        // Uses doPostWithTimeOut, with 5 as its first argument, instead of the plain doPost used
        // elsewhere in this class.
        M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                return;

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                return;
            }
        });
    }
    // ================END=================

    // Sends a purchase event to AppsFlyer
    public static void SendAFLogTracking(Context ctx, String amount, String channel, String itemID, String currencyCode) {
        // Records an "af_purchase" event through AppsFlyer, passing amount, channel, item ID and
        // currency as the given strings. Any exception is logged at error level and not rethrown.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", amount);
            eventValue.put("af_content_type", channel);
            eventValue.put("af_content_id", itemID);
            eventValue.put("af_currency", currencyCode);

            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);

            // Logged once trackEvent returns, which does not confirm that the event was delivered.
            Log.d("VNG_SDK", "AFInAppEventType.PURCHASE: sent");

        } catch (Exception e) {
            Log.e("VNG_SDK", "ERROR_AFInAppEventType.PURCHASE: " + e.getMessage());
        }
    }

    // end======================================

    // Registration to AF =============
    public static void sendAFRegistration(Activity act) {

        // Tracks a "registration" event whose value is the "userId" stored in ShareReference. It
        // then calls startTracking on the application with the string "registration". Exceptions
        // are only logged.
        try {
            Map<String, Object> register = new HashMap<String, Object>();
            register.put("registration", ShareReference.get(act, "userId"));

            AppsFlyerLib.getInstance().trackEvent(act, "registration", register);
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), "registration");

            Log.d("VNG_SDK", "Sent AF [registration] log");

        } catch (Exception e) {
            Log.d("VNG_SDK", e.getMessage());
        }

    }

    /**
     * Tracks an "installation" event whose value is the game ID from Constants.GAMEID. It follows
     * the same trackEvent-then-startTracking order as sendAFRegistration.
     */
    public static void sendAFInstallation(Activity act) {
        try {
            Map<String, Object> install = new HashMap<String, Object>();
            install.put("installation", Constants.GAMEID(act));

            AppsFlyerLib.getInstance().trackEvent(act, "installation", install);
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), "installation");

            Log.d("VNG_SDK", "Sent AF [installation] log");

        } catch (Exception e) {
            Log.d("VNG_SDK", e.getMessage());
        }
    }
}

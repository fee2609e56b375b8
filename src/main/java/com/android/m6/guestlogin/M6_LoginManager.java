/*
 * Serves as the entry point a host game calls to initialize login, show an event button, start a
 * login flow, share or invite through Facebook, and log out. init records the owner activity and
 * may first request runtime permissions; initSDK then stores the game version, parses the bundled
 * configuration asset, registers push and sends install and open logs. Each login overload checks
 * for a stored gameID and calls CheckNotification. That method fetches bootstrap data through
 * getBootstrap and caches its notify and ban JSON in ShareReference, then runs checkNotifyAtLocal
 * and checkBan2 in that order before opening the activity that matches the ELoginOption. State
 * passes between calls through static fields and ShareReference keys, so a listener or callback
 * manager set by one call is replaced by the next.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.dialog.DownloadDialog;
import com.android.m6.dialog.NotifyDialog;
import com.android.m6.enums.EFBFriends;
import com.android.m6.enums.ELoginOption;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_FBFriendListCompleted;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_InitializeCompletely;
import com.android.m6.guestlogin.listener.M6_LogoutListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_TaskCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.model.LocalPushData;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.ZingIDModel;
import com.android.m6.utils.DialogManager;
import com.android.m6.utils.LocalNotificationJSONParser;
import com.android.m6.utils.LogIUtils;
import com.android.m6.utils.NotifyTimerConvert;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_DirectLogin;
import vn.com.quadeno.drageventbutton.EventButton;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * An Activity subclass that callers mostly use as a plain object through init and getInstance; its
 * own onCreate and onDestroy only call super.
 */
public class M6_LoginManager extends BaseActivity {
    /**
     * Assigned by checkNotifyAtLocal just before the notify dialog is shown. Its onCancel
     * continues to checkBan2, so after a notify popup the login flow resumes only when something
     * calls that method.
     */
    public static M6_CancelListener notifyListener;
    public static M6_PromotionListener promotionListener;
    private static M6_LoginManager mLoginManager;
    /**
     * Facebook dialog results reach a registered callback only through a CallbackManager's
     * onActivityResult, so the current one is kept here statically. Every share, invite or login
     * call below replaces it.
     */
    public static CallbackManager sCallbackManager;
    public static M6_ZaloTaskCompleted zalotaskcompleted;

    /**
     * Rebuilt on every successful event-button response. Index 0 always holds an empty placeholder
     * Item with index "0", and the real buttons follow it.
     */
    private ArrayList<Item> lstbutton;
    private static M6_LoginManager helper;
    /**
     * Filled by initSDK from LogIUtils.retrieveKey. A null value, an empty string or the literal
     * text "null" all count as missing.
     */
    private static String sender_id = "";
    /**
     * Replaced by each FBFriendList call with a wrapper that forwards the friend array to that
     * call's listener.
     */
    public static M6_FBFriendListCompleted fbtaskcompleted = null;
    public static M6_FBProfileCompleted fbgetprofilecompleted = null;

    /**
     * Recreated by each InviteFriendFB call and bound to the sCallbackManager created in the same
     * call.
     */
    static GameRequestDialog requestDialog ;

    /**
     * Set only by the three-argument login for ZINGID_VIA_API. checkBan2 reads userName and
     * passWord from it when it routes that option.
     */
    private ZingIDModel zingIDModel = null;


    /**
     * Stores the listener in static GlobalData, so it is shared by every instance and survives a
     * new init.
     */
    public void setIFWebViewListener(IFWebviewListener ifWebViewListener) {
        GlobalData.mIfWebviewListener = ifWebViewListener;
    }


    /**
     * Creates an instance lazily on first use. After init, this returns the instance that init
     * created, because init overwrites mLoginManager.
     */
    public static M6_LoginManager getInstance() {
        if (mLoginManager == null)
            mLoginManager = new M6_LoginManager();
        return mLoginManager;
    }

    /**
     * Adds the observer to the static GlobalData.observers collection, which every instance
     * shares.
     */
    public void registerLoginListener(OnLoginListener observer) {
        GlobalData.observers.add(observer);
    }


    /**
     * Records the owner activity, creates a fresh instance and eventually runs initSDK. On API 23
     * and later it first passes game_permission to ExecuteRequestRuntime and runs initSDK from
     * both onCompleted (whatever wasgranted holds) and onCancel. Since that request may finish
     * later, the returned instance can exist before initialization has run; callers should wait
     * for listener.onCompleted.
     */
    public static M6_LoginManager init(Activity activity, final int environment, ArrayList<String> game_permission, final M6_InitializeCompletely listener) {
        GlobalData.setActivityOwner(activity);
        // Each init replaces mLoginManager with a new instance, which getInstance then returns.
        mLoginManager = null;
        mLoginManager = new M6_LoginManager();
        // Below API 23, runtime permissions do not apply, so initSDK runs at once and finishes
        // before init returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ExecuteRequestRuntime(activity, game_permission, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    initSDK(activity, environment, listener);


                }

                @Override
                public void onCancel() {
                    initSDK(activity, environment, listener);
                }
            });

        } else {
            initSDK(activity, environment, listener);
        }
        return mLoginManager;
    }

    /**
     * Same flow as the other init, except that it passes null instead of a permission list to
     * ExecuteRequestRuntime.
     */
    public static M6_LoginManager init(Activity activity, final int environment, final M6_InitializeCompletely listener) {

        GlobalData.setActivityOwner(activity);
        mLoginManager = null;
        mLoginManager = new M6_LoginManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ExecuteRequestRuntime(activity, null, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    initSDK(activity, environment, listener);

                }

                @Override
                public void onCancel() {
                    initSDK(activity, environment, listener);
                }
            });

        } else {
            initSDK(activity, environment, listener);
        }
        return mLoginManager;
    }

    /**
     * Performs the one-time SDK setup in a fixed order: version and tracking keys, configuration
     * parse, sender ID and push registration, logs, then the listener. Any exception anywhere in
     * the block is logged and swallowed, and listener.onCompleted is then never called.
     */
    private static void initSDK(Activity activity, int environment, M6_InitializeCompletely listener) {
        PackageInfo mPackageInfo;
        try {
            final PackageManager pm = activity.getPackageManager();
            mPackageInfo = pm.getPackageInfo(activity.getPackageName(), 0);

            String game_version = mPackageInfo.versionName + "." + mPackageInfo.versionCode;
            Log.d("VNG_SDK", "SDK Version: 181203 <<===>> Appsflyer version: " + AppsFlyerLib.getInstance().getSdkVersion());

            // Tracking uid and social type are reset to null on every init, so values from an
            // earlier session are not carried into this one.
            ShareReference.set(activity, null, "MTO_TRACKING_UID");
            ShareReference.set(activity, null, "MTO_TRACKING_SOCIALTYPE");
            ShareReference.set(activity, game_version, "GAME_VERSION");


            Utils.SendAppLink(activity);
            // parse VNGConfiguration
            Utils.parse(activity, activity.getAssets().open("VNGConfiguration.ref"));

            // init has normally created the instance already, so this only creates one if
            // mLoginManager was cleared in the meantime.
            if (mLoginManager == null)
                mLoginManager = new M6_LoginManager();

            sender_id = LogIUtils.retrieveKey(activity, "sender_id");

            Log.d("VNG_SDK", "Sender_ID: " + sender_id);

            // The registration ID lookup and the device-token send both run before the sender_id
            // check below, so they run even when sender_id is missing.
            Utils.getRegId(activity, sender_id);

            LogIUtils.sendDeviceToken(activity);

            // Only a real sender ID is passed to AppsFlyer, and a failure there is only logged. A
            // missing one shows the missing-sender toast and initialization continues.
            if (sender_id != null && !sender_id.equals("") && !sender_id.equals("null"))
                try {
                    AppsFlyerLib.getInstance().setGCMProjectNumber(sender_id);
                } catch (Exception err) {
                    Log.e("VNG_LOG", "AF uninstall gcm setting error: " + err.getMessage());
                }
            else
                Toast.makeText(activity, activity.getString(R.string.missing_sender_id), Toast.LENGTH_SHORT).show();

            // Open-app and install logs go out after push setup. The listener is notified last,
            // and only if nothing above threw.
            LogIUtils.sendLogOpenApp(activity);
            LogIUtils.sendAFInstallation(activity);
            if (listener != null)
                listener.onCompleted();

        } catch (Exception e) {

            // Reached for example when the configuration asset cannot be opened, since
            // AssetManager.open throws IOException for a missing file.
            Log.e("VNG_SDK", e.getMessage());

        }

    }


    /**
     * Posts EventButton.show with the stored userId. When the response's show field is true, it
     * builds lstbutton and hands it to EventButton with no webview listener. HTTP failures are
     * ignored and JSON errors are only printed, so in both cases nothing is shown and the caller
     * is not told.
     */
    public void VNGButtonShow(Activity mAct, int pos) {
        RequestParams params = new RequestParams();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", ShareReference.get(mAct, "userId"));
        M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    System.out.println(localJson);
                    // getString throws when show is absent, which drops into the catch and prints
                    // the error.
                    String showEventbutton = localJson.getString("show");

                    // This test ignores case but the one after the loop does not. A top-level
                    // value of "TRUE" therefore builds the list and then takes the toast branch.
                    if (showEventbutton.equalsIgnoreCase("true")) {
                        lstbutton = new ArrayList<Item>();
                        String show = "";
                        String timestamp = "";
                        String link = "";
                        String index = "";
                        String image = "";
                        String image_reddot = "";
                        JSONArray res = localJson.getJSONArray("data");
                        // The placeholder is added before any real entry, so the list is never
                        // empty when it reaches EventButton.
                        lstbutton.add(new Item("", "", "", "0"));
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            show = button.getString("show");
                            timestamp = button.getString("timestamp");
                            link = button.getString("link");
                            index = button.getString("index");
                            image = "";
                            image_reddot = "";
                            // image and image_reddot are optional. If either key is missing, both
                            // end up empty, because image_reddot was reset before the try and the
                            // catch clears image.
                            try {
                                image = button.getString("image");
                                image_reddot = button.getString("image_reddot");

                            } catch (Exception err) {
                                image = "";
                            }

                            // Only entries whose own show is true, ignoring case, are kept. Data
                            // entries with show values true, false and TRUE give three Items: the
                            // placeholder, the first entry and the third.
                            if (show.equalsIgnoreCase("true")) {

                                lstbutton.add(new Item(show, timestamp, link, index, image, image_reddot));
                            }


                        }
                        // Reads the top-level show again and compares it exactly this time, so the
                        // decision to display rests on this check.
                        show = localJson.getString("show");
                        if (show.equals("true")) {
                            EventButton.getInstance().showButton(mAct, pos, lstbutton, null);

                        } else {
                            Toast.makeText(mAct, "VNG Event Button cannot display. Please contact to backend api for your configuration!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });


    }


    /**
     * Same request, parsing and placeholder rules as the two-argument overload; the only
     * difference is that ifWebviewListener is passed through to EventButton.showButton.
     */
    public void VNGButtonShow(Activity mAct, int pos, IFWebviewListener ifWebviewListener) {
        RequestParams params = new RequestParams();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", ShareReference.get(mAct, "userId"));
        M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    System.out.println(localJson);
                    String showEventbutton = localJson.getString("show");

                    if (showEventbutton.equalsIgnoreCase("true")) {
                        lstbutton = new ArrayList<Item>();
                        String show = "";
                        String timestamp = "";
                        String link = "";
                        String index = "";
                        String image = "";
                        String image_reddot = "";
                        JSONArray res = localJson.getJSONArray("data");
                        lstbutton.add(new Item("", "", "", "0"));
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            show = button.getString("show");
                            timestamp = button.getString("timestamp");
                            link = button.getString("link");
                            index = button.getString("index");
                            image = "";
                            image_reddot = "";
                            try {
                                image = button.getString("image");
                                image_reddot = button.getString("image_reddot");

                            } catch (Exception err) {
                                image = "";
                            }

                            if (show.equalsIgnoreCase("true")) {

                                lstbutton.add(new Item(show, timestamp, link, index, image, image_reddot));
                            }


                        }
                        show = localJson.getString("show");
                        if (show.equals("true")) {
                            // The caller's listener goes to EventButton here, instead of the null
                            // used by the two-argument overload.
                            EventButton.getInstance().showButton(mAct, pos, lstbutton, ifWebviewListener);

                        } else {
                            Toast.makeText(mAct, "VNG Event Button cannot display. Please contact to backend api for your configuration!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });


    }
    /**
     * Delegates to the EventButton singleton, so it hides whichever button either VNGButtonShow
     * overload displayed.
     */
    public void VNGButtonHide() {
        EventButton.getInstance().hide();

    }

    /**
     * Starts every login path. It shows a progress dialog, refreshes bootstrap data, caches the
     * notify and bann objects, then hands off to checkNotifyAtLocal. Any failure ends in
     * Utils.logincallbackfail and no login screen opens.
     */
    private void CheckNotification(final Activity act, final ELoginOption logintype) {

        // Whichever callback fires closes this dialog. On an HTTP failure getBootstrap closes it
        // first, and then this method's onFailure closes it again.
        DialogManager.showProgress();
        // Both branches send the same request and cache the same data. The only difference is that
        // this branch's failure path also clears the two cached keys, which getBootstrap already
        // removes on its own failure paths.
        if (ShareReference.isExist(act, "4450544b2e4e4f54494659") && ShareReference.isExist(act, "4450544b2e42414e")) {
            getBootstrap(act, logintype, new M6_TaskCompleted() {
                @Override
                public void onSuccess(JSONObject data) {
                    DialogManager.closeProcessDialog();
                    try {


                        JSONObject notify = new JSONObject(data.getString("notify"));
                        // Stamps the cached notify JSON with the fetch time in whole seconds, so
                        // 1700000000123 ms becomes 1700000000.
                        notify.put("CreatedDate", System.currentTimeMillis() / 1000);
                        JSONObject bann = new JSONObject(data.getString("bann"));

                        // Both keys must be written before checkNotifyAtLocal runs, because it and
                        // checkBan2 read only these cached strings and never the response object.
                        ShareReference.set(act, notify.toString(), "4450544b2e4e4f54494659");
                        ShareReference.set(act, bann.toString(), "4450544b2e42414e");

                        System.out.println("Call API: done!");

                        // check notification
                        checkNotifyAtLocal(act, logintype);


                    } catch (Exception e) {
                        System.out.println("Error in getBootstrap: " + e.getMessage());
                        // A missing or non-JSON notify or bann field ends the flow here with code
                        // -1001.
                        Utils.logincallbackfail("-1001", e.getMessage());
                    }
                }

                @Override
                public void onFailure() {
                    DialogManager.closeProcessDialog();
                    System.out.println("CleanBootstap");
                    ShareReference.remove(act, "4450544b2e42414e");
                    ShareReference.remove(act, "4450544b2e4e4f54494659");
                    // Reports code 400 whatever caused the failure, whether an HTTP error or a
                    // JSONException inside getBootstrap.
                    Utils.logincallbackfail("400", "Network Error. Please try it again!");
                }
            });


        } else {

            // First run, with nothing cached yet: same handling as the branch above, except that
            // on failure it does not remove keys itself.
            getBootstrap(act, logintype, new M6_TaskCompleted() {
                @Override
                public void onSuccess(JSONObject data) {
                    DialogManager.closeProcessDialog();
                    try {


                        JSONObject notifyJson = new JSONObject(data.getString("notify"));
                        notifyJson.put("CreatedDate", System.currentTimeMillis() / 1000);

                        JSONObject bannJson = new JSONObject(data.getString("bann"));
                        ShareReference.set(act, notifyJson.toString(), "4450544b2e4e4f54494659");
                        ShareReference.set(act, bannJson.toString(), "4450544b2e42414e");

                        // Diagnostic print of the ban data just cached; the flow continues to
                        // checkNotifyAtLocal regardless.
                        System.out.println("BAN DATA: " + bannJson.toString());

                        // check notification
                        checkNotifyAtLocal(act, logintype);


                    } catch (Exception e) {
                        System.out.println("Error in getBootstrap: " + e.getMessage());
                        Utils.logincallbackfail("-1001", e.getMessage());
                    }

                }

                @Override
                public void onFailure() {
                    DialogManager.closeProcessDialog();
                    Utils.logincallbackfail("400", "Network Error. Please try it again!");
                }
            });


        }
    }

    /**
     * Posts Bootstrap.show with the package name and the stored GAME_VERSION, sent as sdk_version.
     * On success it caches login_channel, passes the whole response to listner, then schedules
     * local notifications. On an HTTP failure or a JSONException it clears the cached notify and
     * ban keys and calls listner.onFailure.
     */
    private void getBootstrap(final Activity act, final ELoginOption logintype, final M6_TaskCompleted listner) {

        String packageName = act.getApplicationContext().getPackageName();
        String game_version = ShareReference.get(act, "GAME_VERSION");


        RequestParams params = new RequestParams();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", packageName);
        params.put("sdk_version", game_version);

        M6_HTTPModel.doPost(Constants.getURL(act.getApplicationContext()), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    JSONObject bootStrap = new JSONObject(new String(response));

                    // login_channel is required. If it is missing or not an object, the catch runs
                    // before listner.onSuccess is reached, so the caller sees only a failure.
                    JSONObject loginchannel = new JSONObject(bootStrap.getString("login_channel"));
                    ShareReference.set(act, loginchannel.toString(), "list_channel_login");
                    // Runs synchronously, so the notify and ban checks, and possibly the start of
                    // a login activity, happen before any alarm below is scheduled.
                    listner.onSuccess(bootStrap);
                    // The same raw response is parsed a second time, here for local push entries.
                    // A null result schedules nothing.
                    List<LocalPushData> data = LocalNotificationJSONParser.parse(new String(response));

                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {

                            // Each timer is converted by NotifyTimerConvert and written back into
                            // the item before scheduling, so run receives the converted value,
                            // passed as both the item and the time.
                            long time = NotifyTimerConvert.convert(data.get(i).getTimer());
                            data.get(i).setTimer(time);


                            SetAlarmNextNotify.getInstance();
                            SetAlarmNextNotify.run(act.getApplicationContext(), data.get(i), data.get(i).getTimer());


                        }
                    }

                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    ShareReference.remove(act, "4450544b2e42414e");
                    ShareReference.remove(act, "4450544b2e4e4f54494659");
                    listner.onFailure();
                }


            }

            // Besides clearing both cached keys, an HTTP failure also blanks list_channel_login,
            // which the JSON error path leaves at its previous value.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogManager.closeProcessDialog();
                System.out.println("CleanBootstap");
                ShareReference.remove(act, "4450544b2e42414e");
                ShareReference.remove(act, "4450544b2e4e4f54494659");
                ShareReference.set(act, "", "list_channel_login");

                listner.onFailure();
            }
        });
    }


    /**
     * Decides whether a notify popup comes before the ban check. It reads only the cached notify
     * JSON, so CheckNotification must have stored it first. A missing or unparsable entry skips
     * the popup and goes straight to checkBan2.
     */
    private void checkNotifyAtLocal(final Activity act, final ELoginOption logintype) {

        JSONObject jSonRefer;
        try {


            jSonRefer = new JSONObject(ShareReference.get(act, "4450544b2e4e4f54494659"));
            String notify = jSonRefer.getString("show");
            System.out.println("NOTIFY" + jSonRefer);

            // Exact comparison: only the lowercase string "true" shows the popup.
            if (notify.equals("true")) {
                final String notifyStr = jSonRefer.getString("notify");

                // Set before the dialog is created, so it is already in place by the time the
                // dialog can be dismissed.
                notifyListener = new M6_CancelListener() {
                    @Override
                    public void onMapping() {

                    }

                    @Override
                    public void onCancel() {
                        checkBan2(act, logintype);
                    }
                };
                try {

                    NotifyDialog dialog = new NotifyDialog(act);
                    dialog.setText(notifyStr);
                    dialog.show();
                } catch (Exception err) {

                    // If the dialog cannot be shown, the error is only printed and checkBan2 is
                    // not called from here.
                    System.out.println("Error in showing notify popup: " + err.getMessage());
                }
            } else {
                //CheckBan
                checkBan2(act, logintype);
            }

        } catch (JSONException e) {
            //CheckBan
            checkBan2(act, logintype);
        }
    }

    /**
     * Blocks banned users or routes to the login screen for logintype. It reads the cached ban
     * JSON; when that is absent or unparsable, baned stays empty and the user is treated as not
     * banned.
     */
    private void checkBan2(final Activity act, final ELoginOption logintype) {
        try {
            String buttonName, baned = "", notify, url;
            JSONObject jSonRefer = null;
            try {
                jSonRefer = new JSONObject(ShareReference.get(act, "4450544b2e42414e"));
                System.out.println("BAN" + jSonRefer);
                baned = jSonRefer.getString("banned");
            } catch (Exception ex) {
                Log.e("M6_LoginManager", ex.toString());
            }
            // Only "true", ignoring case, blocks login. A banned entry that lacks url, notify or
            // button throws JSONException and goes to the fallback in the outer catch.
            if (baned.equalsIgnoreCase("true")) {
                url = jSonRefer.getString("url");
                notify = jSonRefer.getString("notify");
                buttonName = jSonRefer.getString("button");
                // The ban dialog replaces the login flow entirely; no login activity is started on
                // this path.
                DownloadDialog dialog = new DownloadDialog(act, act, url, buttonName);
                dialog.setText(notify);
                dialog.show();
            } else {

                // Tracking uid and social type are cleared again right before a login starts, so
                // the new login begins without them.
                ShareReference.set(act, null, "MTO_TRACKING_UID");
                ShareReference.set(act, null, "MTO_TRACKING_SOCIALTYPE");


                // Each direct option starts M6_DirectLogin with that option under the same extra
                // key. ALWAYS_SHOW_UI opens MTO_MainLoginActivity, and both AUTO_LOGIN options
                // open M6_AutoLoginHandle; the Zalo-detecting one adds a marker extra.
                switch (logintype) {
                    case FACEBOOK:
                        Intent intentfb = new Intent(act, M6_DirectLogin.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of the target in the
                        // task and finishes the activities above it, instead of stacking another
                        // copy.
                        intentfb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentfb.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.FACEBOOK);
                        act.startActivity(intentfb);
                        break;
                    case ZALO:
                        Intent intentzld = new Intent(act, M6_DirectLogin.class);
                        intentzld.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzld.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZALO);
                        act.startActivity(intentzld);
                        break;
                    case ZINGID_VIA_API:
                        Intent intentzingapi = new Intent(act, M6_DirectLogin.class);
                        intentzingapi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzingapi.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZINGID_VIA_API);
                        // Reads credentials from zingIDModel, which only the three-argument login
                        // sets, and passes them as the MTO_USN and MTO_PW extras.
                        intentzingapi.putExtra("MTO_USN",zingIDModel.userName.toString());
                        intentzingapi.putExtra("MTO_PW",zingIDModel.passWord.toString());
                        act.startActivity(intentzingapi);
                        break;

                    case ZINGID:
                        Intent intentzing = new Intent(act, M6_DirectLogin.class);
                        intentzing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzing.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZINGID);
                        act.startActivity(intentzing);
                        break;
                    case GUEST:
                        Intent intentguest = new Intent(act, M6_DirectLogin.class);
                        intentguest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentguest.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.GUEST);
                        act.startActivity(intentguest);
                        break;
                    case GOOGLE:
                        Intent intentgg = new Intent(act, M6_DirectLogin.class);
                        intentgg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentgg.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.GOOGLE);
                        act.startActivity(intentgg);
                        break;

                    case ALWAYS_SHOW_UI:
                        Intent it = new Intent(act, MTO_MainLoginActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act.startActivity(it);
                        break;
                    case AUTO_LOGIN:
                        Intent intentauto = new Intent(act, M6_AutoLoginHandle.class);
                        intentauto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act.startActivity(intentauto);
                        break;
                    case AUTO_LOGIN_DETECT_ZALO:
                        Intent intentzl = new Intent(act, M6_AutoLoginHandle.class);
                        intentzl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzl.putExtra(".862fdca01d94776c00476baefaf3a1f1",".862fdca01d94776c00476baefaf3a1f1");
                        act.startActivity(intentzl);
                        break;
                    // Reached by any option not listed above. It opens the login UI without
                    // CLEAR_TOP and only logs a failure to start it.
                    default:
                        System.out.println("Show login form without cache data");
                        try {
                            Intent itdl = new Intent(act, MTO_MainLoginActivity.class);
                            act.startActivity(itdl);
                        } catch (Exception err) {
                            err.printStackTrace();
                            Log.e("Show login form", err.getMessage());

                        }

                        break;

                }
            }

        } catch (JSONException err) {

            // Any JSONException raised while reading the ban details falls back to the main login
            // UI, after "4" is stored under GU_c.
            Log.e("VNG_LOG", "CHECKBAN2_ERROR: " + err.getMessage());
            ShareReference.set(act, "4", "GU_c");
            Intent it = new Intent(act, MTO_MainLoginActivity.class);
            act.startActivity(it);
        }


    }


    /**
     * Shows a Facebook game-request dialog with message mgs and reports success, cancel or error
     * to listener. type picks the recipient filter: APP_NON_USERS and APP_USERS map to the
     * matching Facebook filters, and any other value sends with no filter.
     */
    public static void InviteFriendFB(final Activity act, String mgs, EFBFriends type, final M6_FBInviteTaskCompleted listener) {
        try
        {
            FacebookSdk.sdkInitialize(act.getApplicationContext());
            // A new CallbackManager replaces the previous one, so results of an earlier,
            // unfinished dialog no longer reach their callback through sCallbackManager.
            sCallbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(act);
            requestDialog.registerCallback(sCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        public void onSuccess(GameRequestDialog.Result result) {

                            listener.onSuccess(result);
                        }

                        public void onCancel() {

                            listener.onCancel();
                            System.out.println("Invite fb error");
                        }

                        public void onError(FacebookException error) {
                            listener.onError(error);
                            System.out.println("Invite error");
                        }

                    });



            // The branches differ only in the filter set on the builder; the message and the
            // dialog are the same in each.
            if (type.equals(EFBFriends.APP_NON_USERS)) {
                Log.d("VNG_SDK", "Facebook invites friends: => APP_NON_USERS");
                GameRequestContent content = new GameRequestContent.Builder().setMessage(mgs).setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
                requestDialog.show(content);


            } else {
                if (type.equals(EFBFriends.APP_USERS)) {
                    Log.d("VNG_SDK", "Facebook invites friends: => APP_USERS");
                    GameRequestContent content = new GameRequestContent.Builder().setMessage(mgs).setFilters(GameRequestContent.Filters.APP_USERS).build();
                    requestDialog.show(content);

                } else {
                    Log.d("VNG_SDK", "Facebook invites friends: => ALL_USERS");
                    GameRequestContent content = new GameRequestContent.Builder().setMessage(mgs).build();
                    requestDialog.show(content);

                }
            }
        }catch (Exception err)
        {
            // Any exception here, a null type included, is only printed, and the listener is not
            // called.
            System.out.println("Error in invite friend facebook: "+err.getMessage());
        }

    }

    /**
     * Shares the link straight through ShareDialog with no login step. When the dialog cannot show
     * link content, it shows a toast and never calls the listener.
     */
    @Deprecated
    public static void shareFacebookFeed(final Activity act, String contentURL, String contentTitle, String imageURL, String contentDescription, final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());
        ShareDialog shareDialog = new ShareDialog(act);
        if (shareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(contentTitle).setContentDescription(contentDescription).setContentUrl(Uri.parse(contentURL)).setImageUrl(Uri.parse(imageURL)).build();

            // The callback manager is created only after the dialog is known to be usable, and it
            // replaces any earlier one.
            sCallbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    listener.onSuccess(result);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(error);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });

            shareDialog.show(linkContent);
        } else {
            Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs in with the publish_actions permission, then, in the login callback, builds a share
     * link and opens the share dialog. Login cancel and error go straight to listener, and the
     * share dialog's outcome is reported through the same listener.
     */
    public static void shareFBLinkWithPublishAction(final Activity act, final String contentURL, final String contentTitle, final String imageURL, final String contentDescription, final M6_FBShareTaskCompleted listener) {

        FacebookSdk.sdkInitialize(act.getApplicationContext());

        // With no current token, it logs out first so the permission request starts from a clean
        // Facebook login state.
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logOut();
        }


        try {

            sCallbackManager = CallbackManager.Factory.create();
            // The share runs only from onSuccess of the callback registered next.
            LoginManager.getInstance().logInWithPublishPermissions(act, Arrays.asList("publish_actions"));
            LoginManager.getInstance().registerCallback(sCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult profile) {

                            // Cleared and then recreated below, so sCallbackManager ends up
                            // holding the manager bound to the share dialog instead of the login
                            // one.
                            sCallbackManager = null;

                            ShareDialog shareDialog = new ShareDialog(act);
                            if (shareDialog.canShow(ShareLinkContent.class)) {

                                // Builds the shared URL by filling the template's two
                                // placeholders. With game ID g1 and generated param p9, %s1
                                // becomes g1 and %s2 becomes p9. The title, description and image
                                // URL go both into that param through generateLink and into the
                                // ShareLinkContent.
                                String param = Utils.generateLink(act, imageURL, contentTitle, contentDescription, contentURL, listener);
                                String templateHtml = "https://login.%s1.games.example/share.php/%s2";
                                String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", param);

                                Log.d("VNG_LOG", "html: " + htmlShare);
                                ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(contentTitle).setContentDescription(contentDescription).setContentUrl(Uri.parse(htmlShare)).setImageUrl(Uri.parse(imageURL)).build();
                                sCallbackManager = CallbackManager.Factory.create();

                                shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {

                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        listener.onError(error);
                                    }

                                    @Override
                                    public void onCancel() {
                                        listener.onCancel();
                                    }
                                });

                                shareDialog.show(linkContent);
                            } else {
                                Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            listener.onError(exception);
                        }
                    });


        } catch (Exception err) {

            // A failure while starting the login is logged and reported to listener as a cancel,
            // not an error.
            Log.d("VNG_LOG", err.getMessage());

            listener.onCancel();

        }


    }

    /**
     * Shares a link in the requested mode. A missing token logs out and goes through
     * requestLoginandShare; a valid, unexpired token shares at once; an expired token also logs
     * out and goes through requestLoginandShare. Every path that shares builds the same link from
     * the template and generateLink.
     */
    public void shareFacebookLink(Activity act, ShareDialog.Mode mode, String contentURL, String contentTitle, String imageURL, String contentDescription, M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());

        if (AccessToken.getCurrentAccessToken() == null)
        {
            LoginManager.getInstance().logOut();
            requestLoginandShare(act,mode,contentURL,contentTitle,imageURL,contentDescription,listener);
        }else
        {
            // Only an unexpired token skips the login; the share URL is built exactly as in the
            // login-first paths.
            if(AccessToken.getCurrentAccessToken().isExpired() == false)
            {
                sCallbackManager = null;
                ShareDialog shareDialog = new ShareDialog(act);
                if (shareDialog.canShow(ShareLinkContent.class)) {
                    String param = Utils.generateLink(act, imageURL, contentTitle, contentDescription, contentURL, listener);
                    String templateHtml = "https://login.%s1.games.example/share.php/%s2";
                    String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", param);

                    Log.d("VNG_LOG", "html: " + htmlShare);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(contentTitle).setContentDescription(contentDescription).setContentUrl(Uri.parse(htmlShare)).setImageUrl(Uri.parse(imageURL)).build();
                    sCallbackManager = CallbackManager.Factory.create();

                    shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {

                            listener.onSuccess(result);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }
                    });
                    // WEB and AUTOMATIC are passed through as given; any other mode, such as FEED,
                    // is shown as NATIVE.
                    if (mode.equals(ShareDialog.Mode.WEB)) {
                        shareDialog.show(linkContent, ShareDialog.Mode.WEB);
                    } else {
                        if (mode.equals(ShareDialog.Mode.AUTOMATIC)) {
                            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                        } else {
                            shareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
                        }
                    }


                } else {
                    Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
                }
            }else
            {
                // An expired token is discarded with logOut so the read-permission login in
                // requestLoginandShare can issue a fresh one.
                FacebookSdk.sdkInitialize(act.getApplicationContext());
                LoginManager.getInstance().logOut();
                requestLoginandShare(act,mode,contentURL,contentTitle,imageURL,contentDescription,listener);
            }
        }


    }

    /**
     * Logs in with read permissions, then shares exactly as the valid-token branch of
     * shareFacebookLink does, including its mode mapping. Login cancel and error go directly to
     * listener.
     */
    private void requestLoginandShare(final Activity act, final ShareDialog.Mode mode, final String contentURL, final String contentTitle, final String imageURL, final String contentDescription, final M6_FBShareTaskCompleted listener)
    {
        try {

            sCallbackManager = CallbackManager.Factory.create();
            // Only email and public_profile are requested; the share itself runs through the share
            // dialog, not through an extra permission.
            LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("email", "public_profile"));
            LoginManager.getInstance().registerCallback(sCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult profile) {
                            // Cleared and recreated below so that, after login, sCallbackManager
                            // holds the share dialog's manager.
                            sCallbackManager = null;
                            ShareDialog shareDialog = new ShareDialog(act);
                            if (shareDialog.canShow(ShareLinkContent.class)) {

                                String param = Utils.generateLink(act, imageURL, contentTitle, contentDescription, contentURL, listener);
                                String templateHtml = "https://login.%s1.games.example/share.php/%s2";
                                String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", param);

                                Log.d("VNG_LOG", "html: " + htmlShare);
                                ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(contentTitle).setContentDescription(contentDescription).setContentUrl(Uri.parse(htmlShare)).setImageUrl(Uri.parse(imageURL)).build();
                                sCallbackManager = CallbackManager.Factory.create();

                                shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {

                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        listener.onError(error);
                                    }

                                    @Override
                                    public void onCancel() {
                                        listener.onCancel();
                                    }
                                });
                                // Same mapping as shareFacebookLink: WEB and AUTOMATIC as given,
                                // anything else NATIVE.
                                if (mode.equals(ShareDialog.Mode.WEB)) {
                                    shareDialog.show(linkContent, ShareDialog.Mode.WEB);
                                } else {
                                    if (mode.equals(ShareDialog.Mode.AUTOMATIC)) {
                                        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                                    } else {
                                        shareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
                                    }
                                }
                            } else {
                                Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            listener.onError(exception);
                        }
                    });


        } catch (Exception err) {

            // As in shareFBLinkWithPublishAction, a startup failure is logged and reported as a
            // cancel.
            Log.d("VNG_LOG", err.getMessage());

            listener.onCancel();

        }

    }


    /**
     * Logs out of Facebook and removes the stored channel, social tokens, oauth code, userId and
     * last login type from ShareReference. It returns true after listener.onComplete runs. Any
     * exception returns false, and a null listener fails only after every key has already been
     * removed.
     */
    public boolean Logout(Activity context, M6_LogoutListener listener) {

        try {
            FacebookSdk.sdkInitialize(context);
            LoginManager.getInstance().logOut();

            if (ShareReference.isExist(context, "channel"))
                ShareReference.remove(context, "channel");

            ShareReference.remove(context, "ZL_VN");
            ShareReference.remove(context, "ZM_VN");
            ShareReference.remove(context, "FB_VN");
            ShareReference.remove(context, "oauthcode");
            ShareReference.remove(context, "userId");
            ShareReference.remove(context, "channel");
            ShareReference.remove(context, "THE_LASTEST_LOGIN_TYPE");

            listener.onComplete();

            return true;
        } catch (Exception err) {
            System.out.println("LOGOUT: " + err.getMessage());
            return false;
        }

    }


    /**
     * Opens M6_CustomFBActivity, on top of any existing instance because of the CLEAR_TOP and
     * SINGLE_TOP flags. It then installs a static fbtaskcompleted that prints the friend array and
     * passes it to listener.onComplete.
     */
    public static void FBFriendList(Activity atv, final M6_FBTaskCompleted listener) {
        Intent mIntent = new Intent(atv, M6_CustomFBActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        atv.startActivity(mIntent);

        // Assigned after startActivity returns, and replaces the wrapper from any earlier call.
        fbtaskcompleted = new M6_FBFriendListCompleted() {
            @Override
            public void onSuccess(JSONArray data) {
                System.out.println("JSONArray: " + data.toString());
                listener.onComplete(data);

            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the full flow with ALWAYS_SHOW_UI, so when the user is not banned the login UI is
     * always opened. Without a stored gameID it only shows a toast, and the failure callback is
     * not called.
     */
    public void login(Activity _activity)
    {
        try {

            String gameID = ShareReference.get(_activity, "gameID");
            if (TextUtils.isEmpty(gameID)) {
                Toast.makeText(_activity, "[VNGConfiguration.ref] file not found.", Toast.LENGTH_SHORT).show();
            } else CheckNotification(_activity, ELoginOption.ALWAYS_SHOW_UI);

        }catch (Exception err)
        {
            System.out.println("Error in Notification: " + err.getMessage());
            Utils.logincallbackfail("-1001", err.getMessage());
        }
    }

    /**
     * Starts a direct login for the given channel. ZINGID_VIA_API is rejected with a toast and a
     * -1001 failure, because it needs the credentials that only the three-argument overload
     * accepts.
     */
    public void login(Activity _act, ELoginOption direct_channel) {
        String V = "181203";

        try {
            if(direct_channel.equals(ELoginOption.ZINGID_VIA_API))
            {
                Toast.makeText(_act, "Wrong parameter! Change [ELoginOption.ZINGID_VIA_API] to [ELoginOption.ZINGID]", Toast.LENGTH_SHORT).show();
                Utils.logincallbackfail("-1001", "Wrong parameter! Change [ELoginOption.ZINGID_VIA_API] to [ELoginOption.ZINGID]");
            }
            else {
                System.out.println("V:" + V);
                String gameID = ShareReference.get(_act, "gameID");
                // A missing gameID only shows a toast, so no failure callback is sent on this
                // path.
                if (TextUtils.isEmpty(gameID)) {
                    Toast.makeText(_act, "[VNGConfiguration.ref] file not found.", Toast.LENGTH_SHORT).show();
                } else CheckNotification(_act, direct_channel);
            }

        }catch (Exception err)
        {
            // An exception thrown while starting the flow, a null channel included, is reported
            // through the -1001 failure callback.
            System.out.println("Error in Notification: " + err.getMessage());
            Utils.logincallbackfail("-1001", err.getMessage());
        }
    }


    /**
     * The only entry point for ZINGID_VIA_API. It stores _zingIDModel for checkBan2 and then runs
     * the normal flow; any other channel is rejected with a toast and a -1001 failure.
     */
    public void login(Activity _act, ELoginOption channel, ZingIDModel _zingIDModel)
    {
        String V = "181203";

        try {
            if(channel.equals(ELoginOption.ZINGID_VIA_API))
            {
                // Stored before CheckNotification starts, because checkBan2 reads these
                // credentials later, after the bootstrap request returns.
                this.zingIDModel = _zingIDModel;
                System.out.println("V:" + V);
                String gameID = ShareReference.get(_act, "gameID");
                if (TextUtils.isEmpty(gameID)) {
                    Toast.makeText(_act, "[VNGConfiguration.ref] file not found.", Toast.LENGTH_SHORT).show();
                } else CheckNotification(_act, channel);
            }
            else {

                Toast.makeText(_act, "Only [ELoginOption.ZINGID_VIA_API] use this option!", Toast.LENGTH_SHORT).show();
                Utils.logincallbackfail("-1001", "Only [ELoginOption.ZINGID_VIA_API] use this option!");

            }

        }catch (Exception err)
        {
            System.out.println("Error in Notification: " + err.getMessage());
            Utils.logincallbackfail("-1001", err.getMessage());
        }

    }


}

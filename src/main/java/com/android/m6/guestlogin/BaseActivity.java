/*
 * Runs the runtime-permission flow for the login screens. ExecuteRequestRuntime works out which
 * permissions are still missing, then shows an explanation dialog or asks the system directly.
 * handleRuntimePermissionResult takes the system's answer through requestCodeAskPermission to the
 * caller's IRequestPermisionListener. A denial leads to a retry dialog or, when the system will no
 * longer ask, to the app's settings page. Static fields hold the state: the caller's listener, the
 * list of missing permissions and both dialog listeners, so a new call replaces the previous
 * call's state. Callers start with ExecuteRequestRuntime and must pass the activity's
 * onRequestPermissionsResult arguments on to handleRuntimePermissionResult.
 */
package com.android.m6.guestlogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.m6.dialog.ExplanationPermissionDialog;
import com.android.m6.dialog.PermissionDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_ExplainationPermissionListener;
import com.android.m6.guestlogin.listener.M6_PermissionPopupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

public abstract class BaseActivity extends BaseSeaLogin {

    /**
     * Request code for the app settings screen that opens when a permission can no longer be
     * requested.
     */
    private static final int REQUEST_PERMISSION_SETTING = 153;
    /**
     * Request code for the combined login permission request; results carrying it go through the
     * retry/settings handling.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    /**
     * Storage-only request code, and also the type value accepted by the int overload of
     * ExecuteRequestRuntime, which sends it back as the request code.
     */
    public static final int REQUEST_READ_WRITE_STORGAGE = 16;

    /**
     * Holds the confirm and cancel actions for the explanation dialog shown last; each new request
     * replaces it.
     */
    public static M6_ExplainationPermissionListener explainationlistener;
    /**
     * Holds the retry and cancel actions for the denial dialog shown last; each new denial
     * replaces it.
     */
    public static M6_PermissionPopupListener permissionlistener;
    /**
     * The caller's listener from the latest ExecuteRequestRuntime call; every outcome is reported
     * to it, and onCompleted is only ever called with true here.
     */
    static IRequestPermisionListener _listener = null;

    /**
     * Permissions that were missing when the latest request started; the explanation and retry
     * actions request exactly this list.
     */
    static List<String> permissionsList;

    /**
     * Dispatches a result by request code: both known codes share the same handling, and any other
     * code is ignored without calling the listener.
     */
    public static void handleRuntimePermissionResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, true);
                break;
            }
            default: {
                break;
            }
            case REQUEST_READ_WRITE_STORGAGE: {
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, false);
                break;
            }
        }
    }

    /**
     * Reports to _listener. An empty grantResults means the request was interrupted and counts as
     * a cancel; all granted completes; otherwise each denied permission is sorted by whether the
     * system would still show a rationale.
     */
    private static void requestCodeAskPermission(final Activity activity, int requestCode, final String permissions[], int[] grantResults, boolean isCancel) {
        boolean nerveraskagain = false;
        boolean permissiondenied = false;
        if (grantResults.length == 0) {
            _listener.onCancel();
            return;
        }
        if (request(permissions, grantResults) == 1) {
            _listener.onCompleted(true);
        } else {
            // Example: permissions [GET_ACCOUNTS, CAMERA] with results [GRANTED, DENIED] set
            // permissiondenied when CAMERA still has a rationale; if the user chose not to be
            // asked again, no rationale is offered and nerveraskagain is set instead.
            int len = permissions.length;
            for (int i = 0; i < len; ++i) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (!showRationale) {
                        nerveraskagain = true;
                    } else {
                        permissiondenied = true;
                    }
                }
            }
        }
        // A denial that can still be asked again takes priority, so a mix of both kinds shows the
        // retry dialog rather than sending the user to settings.
        if (permissiondenied) {
            //User deny permission
            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {
                    // Re-requests the list computed at the start, including permissions granted
                    // during this round, under the multi-permission code so the answer comes back
                    // through this same method.
                    if (permissionsList.size() > 0) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        Log.d("VNG_SDK", "requestPermissions");
                    }
                }

                @Override
                public void onCancel() {
                    // Ends the flow: the caller hears onCancel and no further request is made.
                    dialog.dismiss();
                    _listener.onCancel();
                }
            };
        } else if (nerveraskagain) {
            //Open setting activity
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {
                    // The system will not prompt again, so the user can only grant the permission
                    // on this app's details page in Settings; a package URI built from the app's
                    // package name selects that page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); //Open setting page for destination package
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    // The calling activity finishes right after Settings starts; on this path the
                    // listener receives nothing.
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    _listener.onCancel();
                }
            };
            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();
        }
    }

    /**
     * Process Request Permission
     *
     * @param permissions  Required Permissions
     * @param grantResults
     * @return 1 - Granted, -1 - Denied
     */
    private static int request(String[] permissions, int[] grantResults) {
        // Initialize the map with both permissions
        Map<String, Integer> perms = new HashMap<>();
        // These defaults never change the result, because checkPermission reads only the keys in
        // permissions, and every one of those is overwritten from grantResults. An empty
        // result never gets here: requestCodeAskPermission treats it as a cancel.
        perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with actual results from user
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // Example: permissions [WRITE_EXTERNAL_STORAGE] with results [PERMISSION_DENIED] overwrite
        // that entry with -1, so checkPermission fails and this returns -1.
        if (checkPermission(perms, permissions))
            return 1;
        else
            return -1;
    }

    /**
     * Builds the needed list from the two base permissions plus any the game adds (null or empty
     * adds none, and duplicates are not removed). It then completes at once when nothing is
     * missing, or shows ExplanationPermissionDialog, whose confirm action sends the system request
     * under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
     */
    protected static void ExecuteRequestRuntime(final Activity activity, ArrayList<String> permission_in_game, IRequestPermisionListener listener) {
        _listener = listener;
//Create Required Permission
        ArrayList<String> permissionNeed = new ArrayList<String>();
        permissionNeed.add(Manifest.permission.GET_ACCOUNTS);
        permissionNeed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission_in_game != null && permission_in_game.size() > 0) {
            permissionNeed.addAll(permission_in_game);
        }

        // Only permissions not yet granted go into this shared list, so ones already granted at
        // the start are not requested.
        permissionsList = new ArrayList<>();

        for (int i = 0; i < permissionNeed.size(); i++) {
            if (ContextCompat.checkSelfPermission(activity, permissionNeed.get(i)) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(permissionNeed.get(i));
        }
        if (permissionsList.size() > 0) {
            if (permissionsList.size() > 0) {
                // On N and later the dialog is posted with zero delay, so it appears after the
                // current message finishes rather than during this call; new Handler() needs a
                // thread with a Looper, normally the main thread.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    try {
                        Handler handle = new Handler();
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ExplanationPermissionDialog dialog = new ExplanationPermissionDialog(activity);
                                dialog.show();
                                explainationlistener = new M6_ExplainationPermissionListener() {
                                    @Override
                                    public void onComplete() {
                                        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                        _listener.onCancel();
                                    }
                                };
                            }
                        }, 0);

                    } catch (final Exception e) {
                        // This only catches failures while creating or posting the Handler;
                        // anything thrown later inside run() happens outside this try.
                        Log.d("VNG_LOG", "Error occurs after click on [OK] button: " + e.getMessage());
                    }
                } else {
                    // Before N, the same dialog and actions are set up synchronously.
                    final ExplanationPermissionDialog dialog = new ExplanationPermissionDialog(activity);
                    dialog.show();
                    explainationlistener = new M6_ExplainationPermissionListener() {
                        @Override
                        public void onComplete() {
                            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                            _listener.onCancel();
                        }
                    };
                }
            } else {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            Log.d("VNG_SDK", "requestPermissions");
        } else {
            // Nothing is missing, so the listener completes at once and no dialog or system prompt
            // appears.
            listener.onCompleted(true);
        }
    }

    /**
     * Storage-only variant. type chooses the permissions and doubles as the request code, so
     * handleRuntimePermissionResult sees it again. Any type other than REQUEST_READ_WRITE_STORGAGE
     * requests nothing and completes at once. No explanation dialog is shown here.
     */
    public static void ExecuteRequestRuntime(Activity activity, int type, IRequestPermisionListener listener) {
        _listener = listener;
        List<String> permissionsNeeded = new ArrayList<String>();
        permissionsList = new ArrayList<>();
        switch (type) {
            case REQUEST_READ_WRITE_STORGAGE:
                // addPermission adds the permission whenever it is missing, so the request goes
                // out whether or not a rationale is available.
                if (!addPermission(activity, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("Write storage");
                break;

            default:
                break;
        }

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), type);
            Log.d("VNG_SDK", "requestPermissions");
        } else {
            listener.onCompleted(true);
        }
    }

    /**
     * True only if every requested name maps to PERMISSION_GRANTED; it stops at the first one that
     * doesn't. An empty permissions array yields true.
     */
    private static boolean checkPermission(Map<String, Integer> perms, String[] permissions) {
        // Check for permissions
        for (int i = 0; i < permissions.length; i++)
            if (perms.get(permissions[i]) != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    /**
     * Adds the permission to the list when it isn't granted. Returns false only for a missing
     * permission with no rationale to show (never asked before, or blocked from asking), and true
     * otherwise.
     */
    private static boolean addPermission(Activity activity, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!activity.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
}

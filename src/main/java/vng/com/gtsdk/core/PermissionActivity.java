/*
 * Requests runtime permissions in a dedicated activity and reports the outcome through a static
 * listener; setup must be called before the activity starts. Without the skip flag from the launch
 * extras, it asks for the listed permissions not yet granted and fails on any denial. With the
 * flag, the list is merged with the default permissions, or with the required entries from a saved
 * denied list, and an explanation dialog comes first. In that mode, denied required permissions
 * are saved as JSON and can be retried. Permanently denied ones lead to the app's settings page,
 * and the check reruns in onResume on return.
 */
package vng.com.gtsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.PassPermission;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.PermissionHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;
import vng.com.gtsdk.core.view.GTDialog;

public class PermissionActivity extends FragmentActivity {
    /**
     * Static so setup can hand data over before launch; when these are null,
     * processCheckPermission shows an alert whose only action kills the process.
     */
    private static ArrayList<String> permissions;
    private static GTSDK.GTSDKListener listener;
    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    private static final int REQUEST_PERMISSION_SETTING = 153;
    /**
     * Set only when the user is sent to the settings page, so onResume reruns the check on
     * returning from there rather than on every resume.
     */
    private boolean isback = false;
    ExplanationPermissionDialog dialogExplain;
    ExplanationPermissionDialog dialogDeny;
    public static String IS_CHECK_SKIP_DEAR_GAMER = "isCheckSkipDearGamer";
    private boolean isCheckSkipDearGamer;

    public static void setup(ArrayList<String> p, GTSDK.GTSDKListener l) {
        permissions = p;
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same restart guard as MainActivity: an uninitialized SDK or a restored state relaunches
        // the launcher activity instead of requesting permissions.
        if (GTSDK.shared == null || savedInstanceState != null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Utils.setActivity(this);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Chooses between the simple request flow and the explain-and-retry flow used
                // throughout this class.
                isCheckSkipDearGamer = bundle.getBoolean(IS_CHECK_SKIP_DEAR_GAMER);
            }
            processCheckPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printLog(TextUtils.join(", ", permissions));
        // The grant codes are turned into strings only for logging.
        String[] strList = new String[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) {
            strList[i] = String.valueOf(grantResults[i]);
        }
        Utils.printLog(TextUtils.join(", ", strList));
        ArrayList<String> deniedList = new ArrayList<>();

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                int i = 0;
                for (int length = permissions.length; i < length; i++) {
                    // In simple mode the first denial fails the listener and finishes, so later
                    // results in the array are never looked at.
                    if (!isCheckSkipDearGamer) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                            finish();
                            return;
                        }
                    } else {
                        // In skip mode, a permission found in the default list uses that entry's
                        // required flag; any other name becomes a new PassPermission.
                        PassPermission passPermission = convertToPassPermission(permissions[i], false);

                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Utils.printLog(permissions[i] + "grand");
                        } else if (passPermission != null && passPermission.isRequired()) {
                            deniedList.add(permissions[i]);

                            // shouldShowRequestPermissionRationale returning false after a denial
                            // means the system will not show the request dialog again, so the user
                            // is sent to settings. Returning here also skips saving the denied
                            // list.
                            boolean isDontRequestAgain = ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permissions[i]);
                            if (!isDontRequestAgain) {
                                showGoToSettings(permissions[i]);
                                return;
                            }
                        }
                    }
                }

                // An empty result array, which the system delivers when the request is cancelled,
                // counts as a denial in both modes.
                if (grantResults.length == 0) {
                    listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                    finish();
                    return;
                }
                if (!isCheckSkipDearGamer) {
                    listener.onComplete();
                    finish();
                } else {
                    // The list is saved even when empty; getNecessaryPermission later treats an
                    // empty saved list as a signal to use the default permissions.
                    saveDeniedList(deniedList.toArray(new String[0]));
                    if (!deniedList.isEmpty()) {
                        final String[] pers = permissions;
                        // Retry asks again for every permission in this result, not only the
                        // denied ones, and its answer comes back into this method.
                        dialogDeny = new ExplanationPermissionDialog(PermissionActivity.this, new ExplanationPermissionDialog.ExplanationListener() {
                            @Override
                            public void onComplete() {
                                dialogDeny.dismiss();
                                // request the same permissions again
                                ActivityCompat.requestPermissions(PermissionActivity.this,
                                        pers,
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }

                            @Override
                            public void onCancel() {
                                listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                                finish();
                            }
                        });
                        String title = Utils.getString(R.string.title_header_permission_denied);
                        String message = Utils.getString(R.string.mess_permission_context);
                        String cancel = Utils.getString(R.string.button_deny_permission);
                        String complete = Utils.getString(R.string.retry).toUpperCase();
                        dialogDeny.show();
                        dialogDeny.setup(title, message, complete, cancel);
                    } else {
                        listener.onComplete();
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isback) {
            processCheckPermission();
            isback = false;
        }
    }

    ///FOR LANGUAGE//
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * The message uses the system description of the permission. If the name is unknown to the
     * package manager, no alert is shown and the request fails.
     */
    private void showGoToSettings(final String p) {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PermissionInfo pi = pm.getPermissionInfo(p, 0);
            String permissionName = pi.loadDescription(pm).toString();
            // The permission description is passed as the format argument and also appended after
            // the formatted text.
            String mess = Utils.getString(R.string.gt_mess_open_setting_info, " > " + permissionName) + " > " + permissionName;

            Utils.showAlert(Utils.getString(R.string.notice), mess, Utils.getString(R.string.gt_mess_go_to_setting),
                    new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            isback = true;
                            //open setting
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The settings screen's result is not read here; the check reruns from
                            // onResume because isback was set.
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                    }, Utils.getString(R.string.ignore), new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            // Choosing to ignore ends the flow as a denial.
                            finish();
                            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                        }
                    });

        } catch (PackageManager.NameNotFoundException ex) {
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
            finish();

        }
    }

    /**
     * Returns the default-list entry whose permission string contains p, or null for such entries
     * when isSkipDefault is true; names outside the defaults always yield a new PassPermission.
     * Because the match uses String.contains, p also matches a default entry whose name merely
     * includes p.
     */
    private PassPermission convertToPassPermission(String p, boolean isSkipDefault) {
        List<PassPermission> recommandPermissions = PermissionHelper.getDefaultPermissionList();
        for (Iterator<PassPermission> it = recommandPermissions.iterator(); it.hasNext(); ) {
            PassPermission rp = it.next();
            if (rp.getPermission().contains(p)) {
                if (isSkipDefault)
                    return null;

                return rp;
            }
        }

        return new PassPermission(p);
    }

    private String[] getPermissionList(ArrayList<PassPermission> passPermissions) {
        ArrayList<String> list = new ArrayList<>();
        for (PassPermission p : passPermissions) {
            list.add(p.getPermission());
        }

        return list.toArray(new String[0]);
    }

    private ArrayList<PassPermission> loadDeniedPermission() {
        // A null stored value means nothing was saved yet, which getNecessaryPermission handles
        // differently from an empty saved list.
        String json = Utils.loadString("DENIED_PERMISSIONS");
        if (json == null)
            return null;

        ArrayList<PassPermission> permissions = new ArrayList<>();

        Gson gson = new Gson();
        String[] deniedList = gson.fromJson(json, String[].class);

        for (String p : deniedList) {
            permissions.add(convertToPassPermission(p, false));
        }

        return permissions;
    }

    /**
     * With no saved list, all defaults are candidates; with a saved list, only its required
     * entries are, or the defaults' required entries if the list is empty. Candidates are kept
     * only if the app's manifest requests them, so a manifest with no requested permissions gives
     * an empty result. If the package lookup fails, the unfiltered candidates are returned.
     */
    private ArrayList<PassPermission> getNecessaryPermission() {
        ArrayList<PassPermission> necessaryList = new ArrayList<>();
        ArrayList<PassPermission> needCheckList = new ArrayList<>();
        ArrayList<PassPermission> deniedPermissions = loadDeniedPermission();

        if (deniedPermissions == null)
            necessaryList.addAll(PermissionHelper.getDefaultPermissionList());
        else {
            if (deniedPermissions.isEmpty())
                deniedPermissions.addAll(PermissionHelper.getDefaultPermissionList());

            for (PassPermission p : deniedPermissions) {
                if (p.isRequired())
                    necessaryList.add(p);
            }
        }

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info != null) {
                String[] larrperadPermission = info.requestedPermissions;

                if (larrperadPermission != null) {
                    List<String> reqPer = Arrays.asList(larrperadPermission);

                    for (PassPermission p : necessaryList) {
                        if (reqPer.contains(p.getPermission()))
                            needCheckList.add(p);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return necessaryList;
        }
        return needCheckList;
    }

    private void saveDeniedList(String[] deniedList) {
        Gson gson = new Gson();
        String json = gson.toJson(deniedList);

        // Stored under the same key that loadDeniedPermission reads.
        Utils.saveString(json, "DENIED_PERMISSIONS");
    }

    private void processCheckPermission() {
        if (permissions != null) {
            if (!isCheckSkipDearGamer) {
                ArrayList<String> needRequestList = new ArrayList<>();
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                        needRequestList.add(p);
                    }
                }

                if (needRequestList.size() > 0) {
                    ActivityCompat.requestPermissions(this,
                            needRequestList.toArray(new String[0]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    listener.onComplete();
                    finish();
                }
            } else {
                // Extra names from setup that are not in the default list are appended. Default
                // entries among them are skipped here, leaving them to getNecessaryPermission.
                ArrayList<PassPermission> necessaryPermissions = getNecessaryPermission();
                ArrayList<PassPermission> lKeepPermission = new ArrayList<>(necessaryPermissions);
                for (String p : permissions) {
                    PassPermission passPermission = convertToPassPermission(p, true);
                    if (passPermission != null)
                        lKeepPermission.add(passPermission);
                }

                final ArrayList<PassPermission> necessaryList = lKeepPermission;
                final ArrayList<PassPermission> requestPermissions = new ArrayList<>();
                for (PassPermission rPP : necessaryList) {
                    int currentPermissionStatus = ContextCompat.checkSelfPermission(PermissionActivity.this, rPP.getPermission());
                    // Only entries whose needRequest accepts the current grant status are asked
                    // for.
                    if (rPP.needRequest(currentPermissionStatus))
                        requestPermissions.add(rPP);
                }

                // With nothing to request, the flow succeeds immediately and no dialog is shown.
                if (requestPermissions.size() == 0) {
                    listener.onComplete();
                    finish();
                } else {
                    dialogExplain = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
                        @Override
                        public void onComplete() {
                            dialogExplain.dismiss();
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    getPermissionList(requestPermissions),
                                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }

                        @Override
                        public void onCancel() {
                            listener.onFail(GTSDK.CODE_PERMISSION_DENY, "User denies request permission.");
                            dialogExplain = null;
                            finish();
                        }
                    });

                    String appName = Utils.getString(R.string.app_name);
                    String title = Utils.getString(R.string.title_header_explaination_permission);
                    String message = Utils.getString(R.string.mess_explain_permission_context, appName);
                    String cancel = Utils.getString(R.string.button_deny_permission);
                    String complete = Utils.getString(R.string.button_accept_permission);
                    dialogExplain.show();
                    dialogExplain.setup(title, message, complete, cancel);
                }
            }
        } else {
            // Reached when setup was never called in this process; the alert's only action ends
            // the app by killing its process.
            Utils.showAlert(Utils.getString(R.string.notice),
                    getString(R.string.mess_killapp_openagain, Utils.getString(R.string.app_name)),
                    Utils.getString(R.string.ok),
                    new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        }
    }
}

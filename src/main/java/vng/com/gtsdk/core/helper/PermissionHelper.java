/*
 * Decides which media-storage permissions still have to be asked for, and which of a given set the
 * app declares in its manifest. Both checks run against the activity returned by
 * Utils.getActivity(). Each PassPermission carries a permission name plus the numbers and flag
 * passed to its constructor, and its needRequest decides from a checkSelfPermission result whether
 * the permission is still needed; this class only collects the entries that answer yes. The
 * callback interface lets callers receive a single yes/no answer.
 */
package vng.com.gtsdk.core.helper;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.core.enums.PassPermission;

public class PermissionHelper {
    /**
     * Shared static list that also includes the notification permission. The getter hands out this
     * same instance, so an add or remove by any caller is seen by every later caller.
     */
    private static ArrayList<PassPermission> defaultPermissionList = new ArrayList<>(Arrays.asList(
            new PassPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1, 28, true),
            new PassPermission(Manifest.permission.READ_EXTERNAL_STORAGE, -1, 32, true),
            new PassPermission(Manifest.permission.READ_MEDIA_AUDIO, 33, -1, true),
            new PassPermission(Manifest.permission.READ_MEDIA_IMAGES, 33, -1, true),
            new PassPermission(Manifest.permission.READ_MEDIA_VIDEO, 33, -1, true),
            new PassPermission(Manifest.permission.POST_NOTIFICATIONS, 33, -1, false)
    ));

    public static ArrayList<PassPermission> getDefaultPermissionList() {
        return defaultPermissionList;
    }

    /**
     * Builds a fresh list on every call: the default entries without POST_NOTIFICATIONS. It keeps
     * each entry whose needRequest returns true for the current grant state, in list order; an
     * empty result means nothing from this set has to be requested.
     */
    public static ArrayList<PassPermission> passPermissionsNeedRequest() {
        ArrayList<PassPermission> result = new ArrayList<>();
        ArrayList<PassPermission> permissionList = new ArrayList<>(Arrays.asList(
                new PassPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, -1, 28, true),
                new PassPermission(Manifest.permission.READ_EXTERNAL_STORAGE, -1, 32, true),
                new PassPermission(Manifest.permission.READ_MEDIA_AUDIO, 33, -1, true),
                new PassPermission(Manifest.permission.READ_MEDIA_IMAGES, 33, -1, true),
                new PassPermission(Manifest.permission.READ_MEDIA_VIDEO, 33, -1, true)
        ));
        for (PassPermission permission : permissionList) {
            // Needs a non-null activity from Utils.getActivity(); the check result is
            // PERMISSION_GRANTED or PERMISSION_DENIED.
            int checkPermission = ContextCompat.checkSelfPermission(Utils.getActivity(), permission.getPermission());
            if (permission.needRequest(checkPermission)) {
                result.add(permission);
            }
        }

        return result;
    }

    /**
     * Returns the names of those input permissions that appear in the app's requested-permission
     * list, in input order, so a name given twice comes out twice. A package lookup failure only
     * logs and skips that entry, and a package without requested permissions yields an empty list.
     */
    public static ArrayList<String> checkManifest(ArrayList<PassPermission> permissionList) {
        ArrayList<String> result = new ArrayList<>();
        for (PassPermission permission : permissionList) {
            PackageManager pm = Utils.getActivity().getPackageManager();
            try {
                // The package info is fetched again for every entry; GET_PERMISSIONS is the flag
                // that fills requestedPermissions.
                PackageInfo packageInfo = pm.getPackageInfo(Utils.getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    String[] declaredPermissions = packageInfo.requestedPermissions;

                    if (declaredPermissions != null) {
                        List<String> permissionList1 = Arrays.asList(declaredPermissions);
                        if (permissionList1.contains(permission.getPermission())){
                            result.add(permission.getPermission());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public interface PermissionHelperCallback {
        void onSuccess(boolean hasPermission);
    }

}

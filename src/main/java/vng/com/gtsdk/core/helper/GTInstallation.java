/*
 * Produces a per-install identifier from the app's first-install time. The value is written once
 * to a fixed-name file in the app's private files directory and read back on later calls. id
 * caches the result in a static field under a class-wide lock, so after the first successful read
 * the file is not touched again in this process.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation {
    private static final String INSTALLATION = "M6_FIRST_INSTALLTIME";
    private static String sID = null;

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // Only a missing file is written; an existing file is read as is, and its content
                // is returned even if it is empty.
                if (!installation.exists()) writeInstallationFile(installation, context);
                // A read failure makes readInstallationFile return "unknown", which is then cached
                // in sID for the rest of the process, whereas the outer catch returns "unknown"
                // without caching, so a later call tries again.
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                return "unknown";
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) {
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        } catch (Exception e) {
            return "unknown";
        }
    }

    private static void writeInstallationFile(File installation, Context context) {
        try {
            // Opening the stream creates the file before the package lookup runs, so if the lookup
            // throws, an empty file stays behind and later reads return "".
            FileOutputStream out = new FileOutputStream(installation);
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String id = installTimeFromPackageManager(info);
            out.write(id.getBytes());
            out.close();
        } catch (Exception ignored) {
        }
    }

    private static String apkUpdateTime(PackageManager pm, String packageName) {
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            File apk = new File(ai.sourceDir);
            String updateTime = Long.toString(apk.lastModified());
            return apk.exists() ? updateTime : null;
        } catch (Exception e) {
        }
        return null;
    }

    private static String installTimeFromPackageManager(PackageInfo info) {
        try {
            // firstInstallTime is milliseconds since the epoch, written out as a decimal string.
            return Long.toString(info.firstInstallTime);
        } catch (Exception e) {
        }
        return null;
    }

}

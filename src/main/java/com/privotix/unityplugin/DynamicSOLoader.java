/*
 * Puts a native library named by the caller into the app's private lib directory and loads it from
 * there. The library is taken from a per-ABI folder under the persistent assets path if it is
 * present, or else from a bundled "comlibs" asset. After the copy it is loaded with System.load,
 * and the copy is then deleted. An activity must be set first, through SetCurrentActivity,
 * CopySOToApplib or LoadSO, because the CPU guess, the lib directory and the error reports all
 * read it. Copy retries, size checks and an MD5 record support this path, and another routine
 * deletes stale patch files from the persistent folder.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DynamicSOLoader {
    private static String TAG = "MobaGameSOLoader";
    /**
     * Shared by every static method here; it must be set before any call that reaches
     * GetCPUArchitecture's fallback, GetApplibDirectory or the extract reports, or those calls hit
     * a null and fail inside their catch blocks.
     */
    private static Activity mCurrentActivity;
    /**
     * Starts empty, so the first GetPersistentAssetsDataPath call fills it from DeviceEnvironment;
     * callers append "comlibs" straight onto it, so it is expected to end with a separator.
     */
    private static String mPersistentAssetsDataPath = "";
    /**
     * When ARCH_UNKNOWN, GetCPUArchitecture falls back to guessing from the native library
     * directory on every call, because that guess is never stored here.
     */
    private static CPUArchitecture mStaticCPUArchitecture = CPUArchitecture.ARCH_UNKNOWN;

    /**
     * Shared-preferences key under which DeleteApplib records the byte length of liblogic.so just
     * before it deletes that file.
     */
    public final static String LIBLOGIC_LENGTH = "_LIBLOGIC_LENGTH_";

    public static void SetCurrentActivity(Activity activity){
        mCurrentActivity = activity;
    }

    /**
     * Overrides the lazily resolved path; passing null or "" makes the next getter call resolve it
     * again.
     */
    public static void SetPersistentAssetsDataPath(String path){
        mPersistentAssetsDataPath = path;
    }

    public static String GetPersistentAssetsDataPath(){
        if(mPersistentAssetsDataPath == null || mPersistentAssetsDataPath.isEmpty()){
            mPersistentAssetsDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();
        }

        return mPersistentAssetsDataPath;
    }

    private enum CPUArchitecture {
        ARCH_UNKNOWN,
        ARCH_X86,
        ARCH_ARMV7,
        ARCH_ARMV64
    }
    /**
     * Maps the codes 1, 2 and 3 to x86, armv7 and arm64, the same codes that GetCPUArchitecture
     * returns; any other code is logged, leaves the current setting unchanged and returns false.
     */
    public static boolean SetCPUArchitecture(int arch){
        if(arch == 1){
            Log.d(TAG, "SetCPUArchitecture: x86");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_X86;
            return true;
        }

        if(arch == 2){
            Log.d(TAG, "SetCPUArchitecture: armv7");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV7;
            return true;
        }

        if(arch == 3){
            Log.d(TAG, "SetCPUArchitecture: armv64");
            mStaticCPUArchitecture = CPUArchitecture.ARCH_ARMV64;
            return true;
        }

        Log.e(TAG, "SetCPUArchitecture: " + arch);
        return false;
    }

    public static int GetCPUArchitecture(){
        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_X86){
            return 1;
        }

        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV7){
            return 2;
        }

        if(mStaticCPUArchitecture == CPUArchitecture.ARCH_ARMV64){
            return 3;
        }

        // not set by SetCPUArchitecture, guess from the native library directory
        int arch = 0;
        // A null mCurrentActivity or nativeLibraryDir throws here, and the catch below reports it
        // and returns 0, which GetPrefixFolderNameByPlatform treats as armv7.
        try {
            Context c = mCurrentActivity.getApplicationContext();
            ApplicationInfo applicationInfo = c.getApplicationInfo();
            if(applicationInfo != null){
                String pathNativeLibraryDir = applicationInfo.nativeLibraryDir;

                String pathNativeLibraryDir2 = pathNativeLibraryDir.toLowerCase();
                // The order matters: "arm64" must be tested before "arm" because it contains it,
                // so ".../lib/arm64" gives 3 and ".../lib/arm" gives 2; any path containing "x86",
                // such as "x86_64", gives 1.
                if(pathNativeLibraryDir2.contains("x86")){
                    arch = 1;
                }else if(pathNativeLibraryDir2.contains("arm64")){
                    arch = 3;
                }else if(pathNativeLibraryDir2.contains("arm")){
                    arch = 2;
                }else{
                    Log.w(TAG, "GetCPUArchitecture, failed from nativeLibraryDir: " + pathNativeLibraryDir);
                }
            }
        } catch (Throwable throwable) {
            String msg = "GetCPUArchitecture, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return arch;
    }

    /**
     * Tries three checks in turn: a plain exists(), exists() on the absolute path, then canRead().
     * Any one that passes returns true, and each check's exceptions are reported without stopping
     * the next check.
     */
    private static boolean IsFileExists(String filePath){
        try{
            File file = new File(filePath);

            try{
                if(file.exists()){
                    if(Utile.isDebug()){
                        Utile.LogDebug(TAG, "IsFileExists, exists1, OK: " + filePath);
                    }
                    return true;
                }
            } catch(Throwable throwable){
                if(Utile.isDebug()){
                    Utile.LogError(TAG, "IsFileExists, exists1, Throwable: " + throwable.toString());
                }
                String msg = "IsFileExists, exists1, Throwable: " + throwable.toString();
                SDKReportClientBridge.SendError(TAG + ", " + msg);
            }

            try{
                if(file.getAbsoluteFile().exists()){
                    if(Utile.isDebug()){
                        Utile.LogDebug(TAG, "IsFileExists, exists2, OK: " + filePath);
                    }

                    String msg = "IsFileExists, exists2, OK: " + filePath;
                    SDKReportClientBridge.SendError(TAG + ", " + msg);

                    return true;
                }
            } catch(Throwable throwable){
                if(Utile.isDebug()){
                    Utile.LogError(TAG, "IsFileExists, exists2, Throwable: " + throwable.toString());
                }
                String msg = "IsFileExists, exists2, Throwable: " + throwable.toString();
                SDKReportClientBridge.SendError(TAG + ", " + msg);
            }

            try{
                if(file.getAbsoluteFile().canRead()){
                    if(Utile.isDebug()){
                        Utile.LogDebug(TAG, "IsFileExists, canRead, OK: " + filePath);
                    }
                    String msg = "IsFileExists, canRead, OK: " + filePath;
                    SDKReportClientBridge.SendError(TAG + ", " + msg);

                    return true;
                }
            } catch(Throwable throwable){
                if(Utile.isDebug()){
                    Utile.LogError(TAG, "IsFileExists, canRead, Throwable: " + throwable.toString());
                }
                String msg = "IsFileExists, canRead, Throwable: " + throwable.toString();
                SDKReportClientBridge.SendError(TAG + ", " + msg);
            }

            if(Utile.isDebug()){
                Utile.LogWarn(TAG, "IsFileExists, FAILED: " + filePath);
            }
            return false;
        } catch(Throwable throwable){
            if(Utile.isDebug()){
                Utile.LogError(TAG, "IsFileExists, Throwable: " + throwable.toString());
            }
            String msg = "IsFileExists, Throwable: " + throwable.toString();
            SDKReportClientBridge.SendError(TAG + ", " + msg);
            return false;
        }
    }
    /**
     * Runs up to 10 immediate attempts with no wait between them, since the post-decrement test
     * admits counts 10 down to 1. A file that is already absent counts as success, so the result
     * is false only if the file still exists after all attempts.
     */
    public static boolean DeleteFile(String filePath){
        boolean result = false;

        // retry 10 times
        int remainingCount = 10;
        while(remainingCount-- > 0){
            try {
                File delete = new File(filePath);
                if (delete.exists()) {
                    if(delete.delete()){
                        result = true;
                        Log.d(TAG, "DeleteFile: " + filePath);
                        break;
                    }
                }else {
                    result = true;
                    break;
                }
            } catch(Throwable throwable){
                String msg =
                    "DeleteFile" +
                    ", remainingCount: " + remainingCount +
                    ", filePath: " + filePath +
                    ", Throwable: " + throwable.toString();

                Log.e(TAG, msg);
                SDKReportClientBridge.SendError(TAG + ", " + msg);
            }
        }

        return result;
    }

    /**
     * Copies in 16 KB chunks and checks the byte count written against the source channel size. On
     * a mismatch, "continue" still runs the finally block, which closes both streams and starts a
     * fresh attempt because result is false.
     */
    public static boolean CopyFile(File fromFile, File toFile){
        // retry 10 times
        boolean result = false;

        // Used only to strip the persistent folder prefix from the source path in the reported
        // messages.
        String path = DynamicSOLoader.GetPersistentAssetsDataPath();

        // try to delete toFile
        DynamicSOLoader.DeleteFile(toFile.getAbsolutePath());

        int remainingCount = 10;
        while(remainingCount-- > 0){
            FileInputStream fis = null;
            OutputStream os = null;
            long toSize;

            try{
                fis = new FileInputStream(fromFile);
                os = new FileOutputStream(toFile);

                byte[] buffer = new byte[ 16 * 1024 ];
                toSize = 0;
                int byteRead;
                while ( ( byteRead = fis.read( buffer ) ) != -1 ){
                    os.write( buffer, 0, byteRead );
                    toSize += byteRead;
                }

                os.flush();

                try{
                    long fromSize = fis.getChannel().size();
                    if(toSize != fromSize){
                        String msg =
                            TAG + ", " +
                            "CopyFile" +
                            ", remainingCount: " + remainingCount +
                            ", toSize: " + toSize + "(" + toFile.getAbsolutePath() + ")" +
                            ", not match fromSize: " + fromSize + "(" + fromFile.getAbsolutePath().replace(path, "") + ")";

                        Log.e(TAG, msg);
                        SDKReportManager.getInstance().reportExtract(mCurrentActivity, msg,0, fromFile.getAbsolutePath(), 0, 0, 0, "");

                        result = false;
                        continue;
                    }else{
                        result = true;
                        Log.d(TAG,
                                "CopyFile" +
                                        ", remainingCount: " + remainingCount +
                                        ", toSize: " + toSize +
                                        ", fromSize: " + fromSize
                        );
                    }
                } catch(Throwable throwable){
                    // If the source size cannot be read, the copy is taken as good, because every
                    // byte read was already written.
                    result = true;
                    Log.e(TAG,
                            "CopyFile, " +
                            "available Throwable: " + throwable.toString()
                    );
                }

                break;

            } catch(Throwable throwable){
                result = false;

                String msg =
                    TAG + ", " +
                    "CopyFile" +
                    ", remainingCount: " + remainingCount +
                    ", FROM: " + fromFile.getAbsolutePath().replace(path, "") +
                    ", TO: " + toFile.getAbsolutePath() +
                    ", Throwable: " + throwable.toString();

                Log.e(TAG, msg);
                SDKReportManager.getInstance().reportExtract(mCurrentActivity, msg, 0, fromFile.getAbsolutePath(),0, 0, 0, "");
            }
            finally{
                if(os != null){
                    try{
                        os.close();
                    } catch(Throwable throwable){
                        if(Utile.isDebug()){
                            Utile.LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                        }
                    }
                }

                if(fis != null){
                    try{
                        fis.close();
                    } catch(Throwable throwable){
                        if(Utile.isDebug()){
                            Utile.LogError(TAG, "CopyFile, close Throwable: " + throwable.toString());
                        }
                    }
                }

                // Any true result ends the retries here, even one that comes from the size-query
                // fallback.
                if(result){
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Records which branch the last copy took: CopySOToApplib sets 0, 1, 10 or 100, the
     * download-folder copy sets 2, and the MD5 copy sets 3. A copy from the download folder
     * therefore ends at 3 (1 then 2 then 3), while a copy from the APK stays at 10.
     */
    public static int m_iCopySoToApplibErrorCode = 0;
    public static boolean CopySdcardFile(String from, String to){
        m_iCopySoToApplibErrorCode = 3;
        return CopySdcardFileWithMD5(from, to);
    }

    /**
     * Each of up to 10 attempts deletes the target, streams 1 MB chunks into it while feeding the
     * same bytes to an MD5 digest, and stores the lowercase hex digest in a file named after the
     * MD5 of the target path. Success means the target length equals the source length once the
     * streams are closed.
     */
    public static boolean CopySdcardFileWithMD5(String from, String to) {
        m_iCopySoToApplibErrorCode = 3;

        final String path = DynamicSOLoader.GetPersistentAssetsDataPath();

        boolean result = false;
        int retryCount = 10;
        for(int i = 0; i < retryCount; i++) {
            try{
                // The record name comes from a hash of the target path, so each target has one
                // digest record that every successful attempt overwrites.
                String md5Path = Utile.MD5(to) + "_lastCopyFileMD5";

                long toSize;
                long fromSize;
                // Stays empty if the digest step throws, so an empty string is written or logged
                // in place of a hash, while the copy itself can still succeed.
                String md5 = "";
                long tick = System.currentTimeMillis();

                // try to delete to
                DeleteFile(to);

                MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                FileInputStream fileInputStream = new FileInputStream(from);
                FileOutputStream fileOutputStream =  new FileOutputStream(to);
                int len = 0;

                // 1M
                byte[] buffer = new byte[1024 * 1024];
                while ((len = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);

                    if(messageDigest != null){
                        // a failed MD5 update does not abort the copy
                        try {
                            long tick1 = System.currentTimeMillis();
                            messageDigest.update(buffer, 0, len);
                            long tick2 = System.currentTimeMillis();
                        }catch (Throwable throwable){
                        }
                    }
                }

                try {
                    fileOutputStream.flush();
                }catch (Throwable throwable){
                }

                try {
                    fileOutputStream.close();
                }catch (Throwable throwable){
                }

                try {
                    fileInputStream.close();
                }catch (Throwable throwable){
                }

                if (messageDigest == null) {
                    Log.w(TAG, "CopyWithMD5, digest is null");
                    Utile.writeToFile(mCurrentActivity, md5Path, md5);
                } else {
                    try {
                        md5 = Utile.toHexString(messageDigest.digest()).toLowerCase();
                        try {
                            Utile.writeToFile(mCurrentActivity, md5Path, md5);
                        } catch (Throwable throwable) {
                        }
                    } catch (Throwable throwable) {
                    }
                }

                // Lengths are read from disk after the streams are closed, so buffered bytes are
                // counted; content is not compared, and the digest is only recorded.
                toSize = new File(to).length();
                fromSize = new File(from).length();
                result = toSize == fromSize;
                long elapsed = System.currentTimeMillis() - tick;
                String msg = "CopyWithMD5" +
                        ", i: " + (i+1) +
                        ", elapsed time: " + elapsed + " milliseconds" +
                        ", result: " + result +
                        ", md5: " + md5 +
                        ", toSize: " + toSize + "(" + to + ")" +
                        ", fromSize: " + fromSize+ "(" + from + ")";
                if(result){
                    Log.d(TAG, msg);
                }else{
                    Log.e(TAG, msg);
                }

                // The copy time and source path go into the extra-info fields named for unzip, so
                // the log backend can show them.
                final SDKReportClientBridge.LogExtraInfo logExtraInfo = new SDKReportClientBridge.LogExtraInfo();
                logExtraInfo.mUnzipTotalTimeMS = elapsed;
                logExtraInfo.mUnzipErrorFile = from;
                SDKReportClientBridge.SendLog(TAG + ", " + "CopyWithMD5" +
                        ", i: " + (i+1) +
                        ", result: " + result +
                        ", md5: " + md5 +
                        ", toSize: " + toSize + "(" + to + ")" +
                        ", fromSize: " + fromSize, logExtraInfo
                );

            }catch (Throwable e){
                String msg =
                    TAG + ", " +
                    "CopyWithMD5" +
                    ", i: " + (i+1) +
                    ", FROM: " + from.replace(path, "") +
                    ", TO: " + to +
                    ", Throwable: " + e.toString();

                Log.e(TAG, msg);
                SDKReportManager.getInstance().reportExtract(mCurrentActivity, msg,0, from, 0, 0, 0, "");
            }

            if(result){
                // go to return
                break;
            }
        }

        return result;
    }

    /**
     * Turns the CPU code into the ABI folder segment with slashes on both sides; code 0 or any
     * unknown code falls back to "/armeabi-v7a/".
     */
    public static String GetPrefixFolderNameByPlatform(){
        String ret;
        int arch = GetCPUArchitecture();
        if(arch == 1){
            ret = "/x86/";
        }else if(arch == 2){
            ret = "/armeabi-v7a/";
        }else if(arch == 3){
            ret = "/arm64-v8a/";
        }else{
            // default: armv7
            ret = "/armeabi-v7a/";
        }

        return ret;
    }

    /**
     * Gives a path relative to the APK assets; for libName "liblogic" on arm64 it is
     * "comlibs/arm64-v8a/liblogic.bytes".
     */
    private static String GetAPKSOPath(String libName){
        String ret = "";
        try{
            ret = "comlibs" + GetPrefixFolderNameByPlatform() + libName + ".bytes";
        } catch (Throwable throwable){
            String msg = "GetAPKSOPath, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return ret != null ? ret : "";
    }

    /**
     * Same relative layout as GetAPKSOPath, with the persistent path prepended and no separator
     * added; a persistent path of "/data/x/" gives "/data/x/comlibs/armeabi-v7a/liblogic.bytes".
     */
    public static String GetDynamicDownloadFolderPath(String libName){
        String ret = "";
        try{
            ret = GetPersistentAssetsDataPath() + "comlibs" + GetPrefixFolderNameByPlatform() + libName + ".bytes";

        } catch (Throwable throwable){
            String msg = "GetDynamicDownloadFolderPath, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return ret != null ? ret : "";
    }

    /**
     * A missing file is reported as an error even though the caller then falls back to the APK
     * copy.
     */
    private static boolean HasSOInDynamicDownloadFolder(String libName){
        boolean result;
        try{
            String path = GetDynamicDownloadFolderPath(libName);
            if(Utile.isDebug()){
                Utile.LogDebug(TAG, "HasSOInDynamicDownloadFolder: " + path);
            }
            result = IsFileExists(path);

            if(!result){
                String msg = "HasSOInDynamicDownloadFolder, Can't find so: " + path;
                Log.w(TAG, msg);
                SDKReportClientBridge.SendError(TAG + ", " + msg);
            }
        } catch (Throwable throwable){
            result = false;

            String msg = "HasSOInDynamicDownloadFolder, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return result;
    }
    /**
     * Sets error code 2 before copying; CopySdcardFile then overwrites it with 3, so the 2 stays
     * only if something throws before that call.
     */
    private static boolean CopyDynamicDownloadFolderSO2Applib(String libName){
        boolean result;

        try{
            m_iCopySoToApplibErrorCode = 2;

            String fromSO = GetDynamicDownloadFolderPath(libName);
            String toSO = GetApplibPath(libName);
            Log.d(TAG,
                    "CopyDynamicDownloadFolderSO2Applib" +
                    ", FROM: " + fromSO +
                    ", TO: " + toSO);

            result = CopySdcardFile(fromSO, toSO);

        } catch (Throwable throwable){
            result = false;

            String msg = "CopyDynamicDownloadFolderSO2Applib, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return result;
    }

    /**
     * Passes the relative asset path from GetAPKSOPath straight to FileUtile.IsFileExist.
     */
    private static boolean HasSOInAPK(String libName){

        String apkPath = GetAPKSOPath(libName);

        boolean result = FileUtile.IsFileExist(apkPath);
        if(Utile.isDebug()){
            Utile.LogDebug(TAG, "HasSOInAPK: " + result + ", " + apkPath);
        }

        return result;
    }

    /**
     * Reads the whole asset into memory and writes it in a single call, so no size check is made
     * and no retry is done here; any read or write exception gives false.
     */
    private static boolean CopyAPKSO2ApplibWithPath(String libName, String libPath){
        boolean result;

        try{
            byte[] bytes = FileUtile.ReadFile(GetAPKSOPath(libName));
            FileOutputStream fileOutputStream = new FileOutputStream(libPath);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();

            result = true;
        } catch (Throwable throwable){
            result = false;

            String msg = "CopyAPKSO2ApplibWithPath, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return result;
    }
    private static boolean CopyAPKSO2Applib(String libName){
        boolean result;
        try{
            result = DynamicSOLoader.CopyAPKSO2ApplibWithPath(libName, DynamicSOLoader.GetApplibPath(libName));
        } catch (Throwable throwable){
            result = false;

            String msg = "CopyAPKSO2Applib, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return result;
    }

    /**
     * Loads by absolute path only after the file is found; result is set to true before
     * System.load, so a load failure such as UnsatisfiedLinkError is turned into false by the
     * catch.
     */
    private static boolean LoadSOInApplib(String libName){
        boolean result;
        try{
            String path = GetApplibPath(libName);
            boolean found = IsFileExists(path);
            if(!found){
                result = false;

                String msg =
                    "LoadSOInApplib" +
                    ", Can't find so at path: " + path;
                Log.e(TAG, msg);
                SDKReportClientBridge.SendError(TAG + ", " + msg);

            }else{
                result = true;

                Log.d(TAG, "LoadSOInApplib: " + path);
                System.load(path);
            }

        } catch (Throwable throwable){
            result = false;

            String msg = "LoadSOInApplib, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        return result;
    }
    /**
     * Reads the build id while the file still exists, then deletes the file with up to 10
     * immediate attempts, and then tells the crash module to apply the build id. For "liblogic"
     * the file length is saved under LIBLOGIC_LENGTH before each delete attempt.
     */
    public static void DeleteApplib(String libName){
        try {
            String filePath = GetApplibPath(libName);
            ReadBuildid4GPM(libName, filePath);
            int retryCount = 10;
            for(int i = 0; i < retryCount; i++) {
                try {
                    File delete = new File(filePath);
                    if (delete.exists()){
                        if(libName.equals("liblogic")){
                            Utile.SetSharedPreferences(mCurrentActivity, LIBLOGIC_LENGTH, String.valueOf(delete.length()), true);
                        }

                        if(delete.delete()){
                            String msg = "cleanupIL2CPP" +
                                    ", DeleteApplib, i: " + (i + 1) +
                                    ", filePath: " + filePath;
                            Log.d(TAG, msg);
                            SDKReportClientBridge.SendError(msg);
                            break;
                        }
                    }else{
                        break;
                    }
                } catch(Throwable throwable){
                    String msg = "cleanupIL2CPP" +
                        ", DeleteApplib, i: " + (i+1) +
                        ", Throwable: " + throwable.toString();
                    Log.e(TAG, msg);
                    SDKReportClientBridge.SendError(msg);
                }
            }

            SetBuildid4GPM();
        } catch(Throwable throwable){
            String msg = "cleanupIL2CPP" +
                ", DeleteApplib, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(msg);
        }
    }

    /**
     * Calls a static ReadBuildid(String, String) by reflection, so a build without that class just
     * logs the exception in debug builds and carries on; empty inputs return at once.
     */
    public static void ReadBuildid4GPM(String libName, String filePath){
        if(TextUtils.isEmpty(libName) || TextUtils.isEmpty(filePath)){
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.muf.sdk.gsdk.crash.GPM");
            Method mReadBuildid = clazz.getDeclaredMethod("ReadBuildid", String.class, String.class);
            mReadBuildid.invoke(null, libName, filePath);
        } catch (Exception e) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "ReadBuildid4GPM, Exception: " + e.toString());
            }
        }
    }

    /**
     * Same reflective pattern as ReadBuildid4GPM, with the static no-argument SetBuildid.
     */
    public static void SetBuildid4GPM(){
        try {
            Class<?> clazz = Class.forName("com.muf.sdk.gsdk.crash.GPM");
            Method mSetBuildid = clazz.getDeclaredMethod("SetBuildid");
            mSetBuildid.invoke(null);
        } catch (Exception e) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "SetBuildid4GPM, Exception: " + e.toString());
            }
        }
    }

    /**
     * Context.getDir creates the "app_"-prefixed directory if it is missing, so the exists() check
     * normally returns at once. The "lib" name is tried only if the "libs" directory cannot be
     * found or made.
     */
    public static String GetApplibDirectory(){
        String ret = "";
        try {
            String platformLibDirName = "libs";

            ret = mCurrentActivity.getDir(platformLibDirName, Context.MODE_PRIVATE).getAbsolutePath();

            File file = new File(ret);
            if(file.exists()){
                return ret;
            }

            boolean mkdir = file.mkdir();
            if(mkdir){
                return ret;
            }

            platformLibDirName = "lib";

            ret = mCurrentActivity.getDir(platformLibDirName, Context.MODE_PRIVATE).getAbsolutePath();

            file = new File(ret);
            if(file.exists()){
                return ret;
            }

            mkdir = file.mkdir();
            if(mkdir){
                return ret;
            }

        } catch (Throwable throwable){
            String msg = "GetApplibDirectory" +
                ", Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
        }

        // Reached only when both names fail or an exception is thrown, so GetApplibPath then gives
        // a root-level path such as "/liblogic.so".
        return "";
    }

    public static String GetApplibPath(String libName){
        String ret = GetApplibDirectory() + "/" + libName + ".so";

        Log.d(TAG, "GetApplibPath: " + ret);

        return ret;
    }

    // Copies the library from the dynamic download folder, or else from the APK,
    // into the app's lib directory.
    public static boolean CopySOToApplib(String libName, Activity activity){
        // Set before anything else, because the helpers below read the shared activity for the CPU
        // guess, the lib directory and the reports.
        mCurrentActivity = activity;

        boolean result = false;

        m_iCopySoToApplibErrorCode = 0;

        try{
            // The downloaded copy comes first, so a library in the download folder is used in
            // place of the bundled asset.
            if(HasSOInDynamicDownloadFolder(libName)){
                m_iCopySoToApplibErrorCode = 1;

                if(Utile.isDebug()){
                    Log.d(TAG, "CopySOToApplib, HasSOInDynamicDownloadFolder: " + libName);
                }
                result = CopyDynamicDownloadFolderSO2Applib(libName);

            }else if(HasSOInAPK(libName)){
                m_iCopySoToApplibErrorCode = 10;

                if(Utile.isDebug()){
                    Log.d(TAG, "CopySOToApplib, HasSOInAPK: " + libName);
                }

                result = CopyAPKSO2Applib(libName);

            }else{
                m_iCopySoToApplibErrorCode = 100;
                // Oops, not found so !!!
                Log.e(TAG, "CopySOToApplib, Can't find so: " + libName);
            }
        } catch (Throwable throwable){
            result = false;

            String msg = "CopySOToApplib, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);
            Log.e(TAG, "CopySOToApplib, Can't find so: " + libName);
        }

        return result;
    }

    /**
     * Runs the same source choice as CopySOToApplib without setting error codes, then loads the
     * copied file and deletes it only if the load succeeded. The library stays mapped in the
     * process after its file is unlinked, so deleting it does not undo the load.
     */
    public static void LoadSO(String libName, Activity activity)
    {
        mCurrentActivity = activity;

        boolean result = false;

        try{
            if(HasSOInDynamicDownloadFolder(libName)){
                if(Utile.isDebug()){
                    Log.d(TAG, "LoadSO, HasSOInDynamicDownloadFolder: " + libName);
                }
                result = CopyDynamicDownloadFolderSO2Applib(libName);

            }else if(HasSOInAPK(libName)){
                if(Utile.isDebug()){
                    Log.d(TAG, "LoadSO, HasSOInAPK: " + libName);
                }

                result = CopyAPKSO2Applib(libName);

            }

            // If neither source exists, result stays false and nothing is loaded; an earlier copy
            // left in the lib directory is not loaded either.
            if(result){
                result = LoadSOInApplib(libName);

                if(result){
                    DeleteApplib(libName);
                }
            }else{
                Log.e(TAG, "LoadSO, Can't find so: " + libName);
            }

        } catch (Throwable throwable){

            String msg = "LoadSO, Throwable: " + throwable.toString();
            Log.e(TAG, msg);
            SDKReportClientBridge.SendError(TAG + ", " + msg);

            Log.e(TAG, "LoadSO, Can't find so: " + libName);
        }

    }

    /**
     * Removes each of the 15 name and suffix pairs (5 base names with "", ".patch" or
     * ".patch_rename") from the persistent folder. The delete result is ignored and each file has
     * its own catch, so one failure does not stop the others.
     */
    public static void TryToDeletePatches(String fromWhere){
        if(fromWhere == null){
            fromWhere = "";
        }

        if(Utile.isDebug()){
            Log.d(TAG, "TryToDeletePatches, tag: " + fromWhere + ", ...");
        }

        // delete patches
        try {

            String path = DynamicSOLoader.GetPersistentAssetsDataPath();

            String[] patchNames = {
                "global-metadata.dat",
                "liblogic.bytes",
                "logic.unity3d",
                "ArtResource.unity3d",
                "Document.unity3d"
            };

            String[] patchExtNames = {
                "",
                ".patch",
                ".patch_rename"
            };

            for(int i = 0, patchCount = patchNames.length; i < patchCount; i++){
                String patchName = patchNames[i];
                for(int j = 0, extCount = patchExtNames.length; j < extCount; j++) {
                    String ext = patchExtNames[j];
                    try {
                        // The two-argument File constructor adds the separator itself, so the
                        // persistent path does not need a trailing slash here, unlike the path
                        // built in GetDynamicDownloadFolderPath.
                        File filePatch = new File(path, patchName + ext);
                        if (filePatch.exists()) {
                            if(Utile.isDebug()){
                                Log.w(TAG, "TryToDeletePatches, delete patch: " + filePatch.getAbsolutePath());
                            }
                            filePatch.delete();
                        }
                    } catch (Throwable throwable){
                        if(Utile.isDebug()) {
                            Log.e(TAG, "TryToDeletePatches, delete Throwable: " + throwable.toString());
                        }
                    }
                }
            }

        } catch (Throwable e) {
            if(Utile.isDebug()){
                Log.e(TAG, "TryToDeletePatches, Throwable: " + e.toString());
            }
        }
    }

}

/*
 * Holds the relative paths of the crash SDK's working directories and files. Each path is built by
 * appending a fixed suffix to one base directory. The fields are mutable statics: class
 * initialization builds them from the default base "npth", and setBaseDir rebuilds every one from
 * a new base. Code that copies a path into its own variable before setBaseDir runs keeps the old
 * "npth" value, so the base should be set before any path is read.
 */
package com.bytedance.crash.constants;

import android.text.TextUtils;

import com.bytedance.crash.util.NpthLog;

public class CrashPathConstants {

    /**
     * Must stay declared above the derived fields. Static initializers run in textual order, and
     * using this field by simple name before its declaration is an illegal forward reference.
     */
    public static String baseDir = "npth";

    public  static String RUNTIME_CONTEXT_DIR = baseDir+"/RuntimeContext/";
    public  static String JAVA_CRASH_LOG_DIR = baseDir + "/CrashLogJava";
    public  static String SIMPLE_CRASH_LOG_DIR = baseDir + "/CrashLogSimple";
    public  static String NATIVE_CRASH_LOG_DIR = baseDir + "/CrashLogNative";
    public  static String procAnrDir = baseDir + "/procanr";
    public  static String EXTERNAL_FILE_LOG_DIR = baseDir + "/CrashCommonLog";
    public  static String nativeUuidDir = baseDir + "/native_uuid";
    public  static String ALOG_CRASH_LOG_DIR = baseDir + "/alogCrash";
    public  static String CRASH_TIMES_DIR = baseDir + "/issueCrashTimes";
    public  static String AVAILABLE_CHECK_DIR = baseDir + "/availableCheck";
    public  static String KILL_HISTORY_DIR = baseDir + "/killHistory";
    public  static String MONITOR_LOG_DIR = baseDir + "/monitorLog";
    public  static String ASAN_LOG_DIR = baseDir + "/asan";
    public  static String CRASH_COMMAND_FOLDER = baseDir + "/crashCommand";
    /**
     * Unlike the other paths, this one and NATIVE_ROOT begin with a separator, and this one also
     * ends with one; with the default base it is "/npth/selflib/".
     */
    public  static String NPTH_LIB_DIR = "/" + baseDir + "/selflib/";
    public  static String NATIVE_ROOT = "/" + baseDir;
    public  static String PROCESS_TRACK_PATH = baseDir + "/ProcessTrack/";
    /**
     * Holds the same value as CONFIG_FILE, both at class initialization and after setBaseDir.
     */
    public  static String CONFIG_CRASH = baseDir + "/configCrash/configFile";
    public  static String networkStateDir = baseDir +"/configCrash/networkState";
    public  static String CONFIG_INVALID = baseDir + "/configCrash/configInvalid";
    public  static String CONFIG_FILE = baseDir + "/configCrash/configFile";
    public  static String configNativeDir = baseDir +"/configCrash/configNative";
    public  static String OLD_CONFIG_FILE = baseDir + "/configCrash/oldConfigFile";
    public  static String CONFIG_DIR = baseDir + "/configCrash/";
    /**
     * Ends in an underscore rather than a separator, so as it stands it is not a directory path.
     */
    public  static String HAS_SIGNAL_ANR = baseDir + "/has_anr_signal_";
    public  static String keyEventsDir = baseDir + "/configCrash/keyEvents";

    /**
     * Rebuilds every derived path from the given base; for example, setBaseDir("crashWork") makes
     * JAVA_CRASH_LOG_DIR "crashWork/CrashLogJava" and NATIVE_ROOT "/crashWork".
     */
    public static void setBaseDir(String baseDir) {
        // A null or empty argument leaves the base and all paths unchanged, and nothing is logged.
        if(!TextUtils.isEmpty(baseDir)) {
            CrashPathConstants.baseDir = baseDir;

            // Each assignment here repeats its field's initializer with the new base. A path added
            // above must also be added here, or it keeps pointing under the old base.
            RUNTIME_CONTEXT_DIR = CrashPathConstants.baseDir+"/RuntimeContext/";
            networkStateDir = CrashPathConstants.baseDir +"/configCrash/networkState";
            JAVA_CRASH_LOG_DIR = CrashPathConstants.baseDir + "/CrashLogJava";
            SIMPLE_CRASH_LOG_DIR = CrashPathConstants.baseDir + "/CrashLogSimple";
            NATIVE_CRASH_LOG_DIR = CrashPathConstants.baseDir + "/CrashLogNative";
            procAnrDir = CrashPathConstants.baseDir + "/procanr";
            EXTERNAL_FILE_LOG_DIR = CrashPathConstants.baseDir + "/CrashCommonLog";
            nativeUuidDir = CrashPathConstants.baseDir + "/native_uuid";
            ALOG_CRASH_LOG_DIR = CrashPathConstants.baseDir + "/alogCrash";
            CRASH_TIMES_DIR = CrashPathConstants.baseDir + "/issueCrashTimes";
            AVAILABLE_CHECK_DIR = CrashPathConstants.baseDir + "/availableCheck";
            KILL_HISTORY_DIR = CrashPathConstants.baseDir + "/killHistory";
            MONITOR_LOG_DIR = CrashPathConstants.baseDir + "/monitorLog";
            ASAN_LOG_DIR = CrashPathConstants.baseDir + "/asan";
            CRASH_COMMAND_FOLDER = CrashPathConstants.baseDir + "/crashCommand";
            NPTH_LIB_DIR = "/" + CrashPathConstants.baseDir + "/selflib/";
            NATIVE_ROOT = "/" + CrashPathConstants.baseDir;
            PROCESS_TRACK_PATH = CrashPathConstants.baseDir + "/ProcessTrack/";
            CONFIG_CRASH = CrashPathConstants.baseDir + "/configCrash/configFile";
            CONFIG_INVALID = CrashPathConstants.baseDir + "/configCrash/configInvalid";
            CONFIG_FILE = CrashPathConstants.baseDir + "/configCrash/configFile";
            configNativeDir = CrashPathConstants.baseDir +"/configCrash/configNative";
            OLD_CONFIG_FILE = CrashPathConstants.baseDir + "/configCrash/oldConfigFile";
            CONFIG_DIR = CrashPathConstants.baseDir + "/configCrash/";
            HAS_SIGNAL_ANR =  CrashPathConstants.baseDir + "/has_anr_signal_";
            keyEventsDir =  CrashPathConstants.baseDir + "/configCrash/keyEvents";

            NpthLog.i("setEngWorkPath:"+ CrashPathConstants.baseDir);
        }
    }
}

/*
 * Wraps android.util.Log behind one static switch that starts off and is turned on only by setup,
 * when the manifest meta-data "vng.gtsdk.VNGLog" equals 1. Each overload checks the switch itself,
 * but arguments are built before the call, so formatting work still runs when nothing is logged.
 * Tags come from the caller object's class name or a given string, falling back to GTSDK_LOG for
 * null.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log
{
    public static final String TAG = "GTSDK_LOG";
    public static boolean IS_LOG_ENABLE = false;

    /**
     * Must run after Utils has a Context, because getConfigRelease reads it; until then every call
     * logs nothing.
     */
    public static void setup()
    {
        boolean val = getConfigRelease();
        IS_LOG_ENABLE = val;
    }

    public static boolean getConfigRelease()
    {
        String confVal = Log.getMetadata(Utils.getContext(), "vng.gtsdk.VNGLog");
        // missing meta-data comes back as an empty string
        if (confVal == null || confVal.isEmpty())
            return false;

        // A non-numeric string such as "true" makes parseInt throw NumberFormatException, which
        // propagates out of setup; an integer 1 or the string "1" enables logging.
        return Integer.parseInt(confVal) == 1;
    }

    public static String getMetadata(Context context, String key)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Integer values are converted to text, and other types go through getString, which
            // returns null for a missing key or a non-String value such as a boolean, so a boolean
            // meta-data value leaves logging off.
            return ai.metaData != null ? (ai.metaData.get(key) instanceof Integer ? String.valueOf(ai.metaData.get(key)) : ai.metaData.getString(key)) : "";
        }
        catch (PackageManager.NameNotFoundException ignored)
        {

        }
        // Only a missing package is caught, and it yields "", the same as an absent bundle.
        return "";
    }

    /**
     * A String passed as the first argument selects this Object overload, so e("MyTag", ex) logs
     * under the tag "java.lang.String" rather than "MyTag".
     */
    public static void e(Object eStr, Exception e)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eStr != null ? eStr.getClass().getName() : TAG;
            android.util.Log.e(tagName, e.getMessage(), e);
        }
    }

    public static void w(Object eStr, Exception e)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eStr != null ? eStr.getClass().getName() : TAG;
            android.util.Log.w(tagName, e.getMessage(), e);
        }
    }

    public static void d(Object eStr, Exception e)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eStr != null ? eStr.getClass().getName() : TAG;
            android.util.Log.d(tagName, e.getMessage(), e);
        }
    }

    public static void i(Object eStr, Exception e)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eStr != null ? eStr.getClass().getName() : TAG;
            android.util.Log.i(tagName, e.getMessage(), e);
        }
    }

    /**
     * With a String first argument, the (String, String) overloads below are chosen instead
     * because they are more specific, so the text itself becomes the tag.
     */
    public static void e(Object eObj, String message)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eObj != null ? eObj.getClass().getName() : TAG;
            android.util.Log.e(tagName, message);
        }
    }

    public static void w(Object eObj, String message)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eObj != null ? eObj.getClass().getName() : TAG;
            android.util.Log.w(tagName, message);
        }
    }

    public static void d(Object eObj, String message)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eObj != null ? eObj.getClass().getName() : TAG;
            android.util.Log.d(tagName, message);
        }
    }

    public static void i(Object eObj, String message)
    {
        if (IS_LOG_ENABLE)
        {
            String tagName = eObj != null ? eObj.getClass().getName() : TAG;
            android.util.Log.i(tagName, message);
        }
    }

    public static void e(String tag, String message)
    {
        if (IS_LOG_ENABLE)
        {
            // A null tag falls back to TAG, while an empty tag is passed through unchanged.
            tag = tag == null ? TAG : tag;
            android.util.Log.e(tag, message);
        }
    }

    public static void w(String tag, String message)
    {
        if (IS_LOG_ENABLE)
        {
            tag = tag == null ? TAG : tag;
            android.util.Log.w(tag, message);
        }
    }

    public static void d(String tag, String message)
    {
        if (IS_LOG_ENABLE)
        {
            tag = tag == null ? TAG : tag;
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message)
    {
        if (IS_LOG_ENABLE)
        {
            tag = tag == null ? TAG : tag;
            android.util.Log.i(tag, message);
        }
    }
}

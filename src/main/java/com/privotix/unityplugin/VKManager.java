/*
 * Exposes a static facade over a single ShareVK instance for calls from Unity. Init creates and
 * configures that instance once. Every other method forwards to it only when it exists, otherwise
 * logging a warning or returning a default. Each method catches any Throwable and only logs it,
 * and every log is skipped unless Utile.isDebug() is true, so failures are silent when debug is
 * off.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class VKManager {
    /**
     * Shared by all calls; once set it is never replaced or cleared in this class.
     */
    private static ShareVK staticVK = null;

    static public void Init(Activity activity, String appID, String appSecret, String apiVer) {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK Init");
            // A second Init keeps the first instance and ignores the new activity and credentials.
            if (staticVK == null) {
                staticVK = new ShareVK(activity);
                // If configDeveloperInfo throws, the instance created on the line above stays set,
                // so a later Init only warns.
                staticVK.configDeveloperInfo(appID, appSecret, apiVer);
            } else {
                if (Utile.isDebug()) Utile.LogWarn("VK Init Twice");
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK Init, error: " + e.toString());
        }
    }

    static public void SetCallback(String gameObject) {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK SetCallback: " + gameObject);
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                // Stores the Unity object name on ShareVK; a call before Init only warns and is
                // not remembered.
                staticVK.setGameObjectName(gameObject);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK SetCallback, error: " + e.toString());
        }
    }

    static public String GetValue(String key) {
        // Stays empty when Init has not run or getValue throws; only the debug log tells these
        // cases apart.
        String value = "";
        try {
            if (staticVK == null) {
            } else {
                if (Utile.isDebug()) Utile.LogDebug("VK GetValue, key: " + key);
                value = staticVK.getValue(key);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK GetValue, error: " + e.toString());
        }
        return value;
    }

    static public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Stays false both when Init has not run and when ShareVK throws.
        boolean ret = false;

        try {
            if (staticVK == null) {

            } else {
                if (Utile.isDebug()) Utile.LogDebug("VK onActivityResult");
                ret = staticVK.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK onActivityResult, error: " + e.toString());
        }

        return ret;
    }

    static public void Login() {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK Login");
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                // Calls before Init, here and in the methods below, only log a warning and do
                // nothing.
                staticVK.login();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK Login, error: " + e.toString());
        }
    }

    static public void Logout() {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK Logout");
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                staticVK.logout();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK Logout, error: " + e.toString());
        }
    }

    static public void Share(HashMap<String, String> parameters) {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK Share");
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                // The map is passed to ShareVK as given.
                staticVK.Share(parameters);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK Share, error: " + e.toString());
        }
    }

    static public void GetFriendList() {
        try {
            if (Utile.isDebug()) Utile.LogDebug("VK GetFriendList");
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                staticVK.VKGetFriendList();
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK GetFriendList, error: " + e.toString());
        }
    }

    static public void SendMessage(HashMap<String, Object> parameters) {
        try {
            // parameters.toString() runs only when debug is on; with a null map it then throws and
            // is caught like any other error.
            if (Utile.isDebug()) Utile.LogDebug("VK SendMessage, parameters: " + parameters.toString());
            if (staticVK == null) {
                if (Utile.isDebug()) Utile.LogWarn("Need Init VK First");
            } else {
                staticVK.SendMessage(parameters);
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) Utile.LogError("VK SendMessage, error: " + e.toString());
        }
    }
}

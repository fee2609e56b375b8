package com.privotix.unityplugin;

import android.content.Context;

import java.util.HashMap;

/**
 * Local notifications for the game, and what the app was launched from (the notification clicked,
 * the launch intent's extras as JSON), which the game's scripts read.
 */
public class PushNotification {
    private static final PushNotification mInstance = new PushNotification();
    private Context mContext = null;
    private String mLaunchNotification = "";
    private String mLaunchExtras = "";

    public static PushNotification getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    Context getContext() {
        return mContext;
    }

    public void setLaunchNotification(String name) {
        mLaunchNotification = name;
    }

    public String getLaunchNotification() {
        return mLaunchNotification;
    }

    public void setLaunchExtras(String json) {
        mLaunchExtras = json;
    }

    public String getLaunchExtras() {
        return mLaunchExtras;
    }

    /** Keys: name, title, body, delay (seconds), repeat, priority, sound, badge. */
    public void createPushNotifacation(HashMap<String, String> push) {
        PushNotifacationManager.AddPush(push);
    }

    public void removePushNotifacation(String name) {
        PushNotifacationManager.RemovePush(name);
    }

    public void removeAllNotifacation() {
        PushNotifacationManager.RemoveAllPush();
    }

    /** Reports a notification click to the report server. */
    public static class PushReporter {
        public static void report(Context context, String name, String groupId, String testId, String isClick,
                                  String endTime, String usrLabel) {
            SDKCommonReport.SendReport(AppInfo.getAPKVersionCode() + "|" + AppInfo.getClientVersion() + "|0",
                    "sdk_push_click_log",
                    name + "|" + groupId + "|" + testId + "|" + isClick + "|" + endTime + "|" + usrLabel);
        }
    }
}

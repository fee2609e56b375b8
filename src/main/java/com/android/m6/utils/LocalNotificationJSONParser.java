/*
 * Turns a JSON string into a list of local push entries, using Gson to read it into
 * LocalNotificationData and copying each data item's content and timer.
 */
package com.android.m6.utils;

import com.android.m6.guestlogin.model.LocalNotificationData;
import com.android.m6.guestlogin.model.LocalPushData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationJSONParser {

    public static List<LocalPushData> parse(String json) {
        List<LocalPushData> temp = new ArrayList<>();
        Gson gson = new Gson();
        LocalNotificationData staff = gson.fromJson(json, LocalNotificationData.class);
        // Returns null, not an empty list, when the JSON yields nothing or has no local_push.
        if(staff != null && staff.getLocal_push()!=null) {
            for (int i = 0; i < staff.getLocal_push().getData().size(); i++) {
                String sContent = staff.getLocal_push().getData().get(i).getContent();
                long timer = staff.getLocal_push().getData().get(i).getTimer();
                // The list index becomes the entry's first argument, and the timer is multiplied
                // by 1000, e.g. 30 becomes 30000.
                LocalPushData data = new LocalPushData(i, sContent, timer * 1000);
                temp.add(data);
            }
            return temp;
        }
        return null;
    }

}

/*
 * Read-only nested model: the root holds a LocalPush whose list holds entries of content text and
 * a long timer. A missing section or list reads back as null from its getter.
 */
package com.android.m6.guestlogin.model;

import java.util.List;

/**
 * Gson shape of the bootstrap's "local_push" section.
 */
public class LocalNotificationData {
    private LocalPush local_push;

    public LocalPush getLocal_push() {
        return local_push;
    }

    public static class LocalPush {
        private List<Data> data;

        public List<Data> getData() {
            return data;
        }
    }

    public static class Data {
        private String content;
        /**
         * A primitive long, so it is 0 when never set.
         */
        private long timer;

        public String getContent() {
            return content;
        }

        public long getTimer() {
            return timer;
        }
    }
}

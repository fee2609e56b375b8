// Stand-in for EasyDarwin's EasyRTMP pusher (a native RTMP library): it records the key, the URL and
// the frames that it is given, and reports the connection states of the native pusher.
package org.easydarwin.easyrtmp.push;

import android.content.Context;

public class EasyRTMP {
    public interface OnInitPusherCallback {
        void onCallback(int code);
    }

    public static String key;
    /** The pusher made last, so that a run can see what was pushed after the service let it go. */
    public static EasyRTMP last;

    public String url;
    public int frames;
    public long bytes;
    public boolean stopped;

    public EasyRTMP() {
        last = this;
    }

    /** The native library is loaded with the stand-in, so it is always usable. */
    public static boolean isValidate() {
        return true;
    }

    public static void setKey(String k) {
        key = k;
    }

    /** 1 connecting, then 2 connected for an rtmp:// address, 7 error for anything else. */
    public void initPush(String url, Context context, OnInitPusherCallback callback) {
        this.url = url;
        callback.onCallback(1);
        callback.onCallback(url != null && url.startsWith("rtmp://") ? 2 : 7);
    }

    public synchronized void push(byte[] data, int offset, int length, long timestamp, int type) {
        frames++;
        bytes += length;
    }

    public void stop() {
        stopped = true;
    }
}

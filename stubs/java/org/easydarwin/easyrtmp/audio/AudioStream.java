// Stand-in for EasyDarwin's AudioStream (microphone capture fed to an EasyRTMP pusher): it records
// whether it is recording.
package org.easydarwin.easyrtmp.audio;

import org.easydarwin.easyrtmp.push.EasyRTMP;

public class AudioStream {
    public final EasyRTMP pusher;
    public boolean recording;

    public AudioStream(EasyRTMP pusher) {
        this.pusher = pusher;
    }

    public void startRecord() {
        recording = true;
    }

    public void stop() {
        recording = false;
    }
}

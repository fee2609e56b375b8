// Stand-in for the vendor screen-capture SDK (cn.uc.librendr.lib.screencap.MagicScreenCapturer), which records
// the screen and cuts highlight clips. It asks for the screen-capture permission through the system's
// MediaProjection dialog (a headless fragment takes the result), keeps the recording's clock, and on finish
// writes to the output path, in place of the encoded video, one line per captured clip (start and end in
// milliseconds of the recording) plus the settings. downloadSDKResourceAsync fetches the resource file into
// files/screencap/.
package cn.uc.librendr.lib.screencap;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MagicScreenCapturer {
    public interface RequestPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onError(String errorMsg);
    }

    public static class Builder {
        private Activity activity;
        private String outputPath;
        private boolean audio;
        private VideoQuality quality = VideoQuality.HIGHEST;
        private int clipSecs = 15;
        private RecordScreenListener listener;
        private String[] overlays = new String[0];

        public Builder forRecording(Activity activity, String outputPath) {
            this.activity = activity;
            this.outputPath = outputPath;
            return this;
        }

        public Builder recordAudio(boolean audio) {
            this.audio = audio;
            return this;
        }

        public Builder videoQuality(VideoQuality quality) {
            this.quality = quality;
            return this;
        }

        public Builder clipDurationSecs(int secs) {
            this.clipSecs = secs;
            return this;
        }

        public Builder recordScreenListener(RecordScreenListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder overlays(String avatar, String frame, String national, String badge, String nickName) {
            this.overlays = new String[] {avatar, frame, national, badge, nickName};
            return this;
        }

        public MagicScreenCapturer build() {
            if (activity == null || outputPath == null || listener == null) {
                throw new IllegalStateException("forRecording and recordScreenListener are required");
            }
            return new MagicScreenCapturer(this);
        }
    }

    /** Takes the result of the system's screen-capture dialog for one request. */
    public static class PermissionFragment extends Fragment {
        RequestPermissionListener listener;
        MagicScreenCapturer capturer;

        @Override
        public void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            try {
                MediaProjectionManager manager =
                        (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(manager.createScreenCaptureIntent(), 1);
            } catch (Throwable e) {
                done();
                listener.onError(e.toString());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            done();
            if (resultCode == Activity.RESULT_OK && data != null) {
                capturer.projectionData = data;
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }

        private void done() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** start() asks for the permission first when it has none yet. */
    private static class StartAfterPermission implements RequestPermissionListener {
        private final MagicScreenCapturer capturer;

        StartAfterPermission(MagicScreenCapturer capturer) {
            this.capturer = capturer;
        }

        @Override
        public void onPermissionGranted() {
            capturer.start();
        }

        @Override
        public void onPermissionDenied() {
            capturer.builder.listener.onError("screen capturing permission denied");
        }

        @Override
        public void onError(String errorMsg) {
            capturer.builder.listener.onError(errorMsg);
        }
    }

    private final Builder builder;
    private String resourceUrl;
    private Intent projectionData;
    private long startedAt = -1;
    private final List<long[]> clips = new ArrayList<>();

    private MagicScreenCapturer(Builder builder) {
        this.builder = builder;
    }

    public void setResourceUrl(String url) {
        resourceUrl = url;
    }

    public static void downloadSDKResourceAsync(Activity activity, String url) {
        File dir = new File(activity.getFilesDir(), "screencap");
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                dir.mkdirs();
                String name = Uri.parse(url).getLastPathSegment();
                try (OutputStream out = new FileOutputStream(new File(dir, name == null ? "resource" : name))) {
                    in.transferTo(out);
                }
            } catch (Exception e) {
                System.out.println("MagicScreenCapturer: download failed: " + e);
            }
        }).start();
    }

    public void preRequestScreenCapturingPermission(RequestPermissionListener listener) {
        Activity activity = builder.activity;
        activity.runOnUiThread(() -> {
            PermissionFragment fragment = new PermissionFragment();
            fragment.listener = listener;
            fragment.capturer = this;
            activity.getFragmentManager().beginTransaction().add(fragment, "screencap_permission").commitAllowingStateLoss();
        });
    }

    public void start() {
        if (projectionData == null) {
            preRequestScreenCapturingPermission(new StartAfterPermission(this));
            return;
        }
        clips.clear();
        startedAt = SystemClock.elapsedRealtime();
        builder.listener.onInit();
    }

    /** Marks a clip of clipDurationSecs that begins previousSecs before now. */
    public void captureClip(int previousSecs) {
        if (startedAt < 0) {
            builder.listener.onError("not recording");
            return;
        }
        long now = SystemClock.elapsedRealtime() - startedAt;
        long from = Math.max(0, now - previousSecs * 1000L);
        clips.add(new long[] {from, Math.min(now, from + builder.clipSecs * 1000L)});
        builder.listener.onProgressUpdate(now);
    }

    public void finish() {
        if (startedAt < 0) {
            builder.listener.onError("not recording");
            return;
        }
        startedAt = -1;
        File out = new File(builder.outputPath);
        try (PrintWriter writer = new PrintWriter(out, "UTF-8")) {
            writer.println("quality=" + builder.quality + " audio=" + builder.audio + " resource=" + resourceUrl
                    + " overlays=" + String.join(",", builder.overlays));
            for (long[] clip : clips) {
                writer.println("clip " + clip[0] + " " + clip[1]);
            }
        } catch (Exception e) {
            builder.listener.onError(e.toString());
            return;
        }
        builder.listener.onFinish(out.getAbsolutePath());
    }

    public void cancel() {
        startedAt = -1;
        clips.clear();
    }
}

/*
 * Runs SDKImageHelper's camera, album, crop and video-frame paths inside a launched game activity.
 * Each flow opens a chooser for result. The test reads the wrapped intent, writes the bytes the
 * camera or cropper would save at its output uri, and delivers the result back through the
 * activity. The helper finishes on worker threads and reports to the game object through
 * UnityPlayer messages, so each photo check waits with await before reading files. Request codes
 * 11, 12 and 13 tell camera, album and crop apart.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {
    private StartHost host;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        host.launch();
        activity = host.get(MobaGameUnityActivity.class);
        // This is the directory passed to TakePhoto and OpenAlbum; the helper's result files are
        // expected directly inside it.
        dir = new File(activity.getFilesDir(), "photos");
        // each test starts like a fresh app process: no temp file left from an earlier test
        StartHost.setStatic(SDKImageHelper.class, "mTempFile", null);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Encodes a blank bitmap of the given size, so a later size check can tell which image the
     * helper kept.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void write(Uri uri, byte[] data) throws Exception {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
    }

    /** Runs the main looper until the helper's worker threads have done what the condition waits for. */
    private void await(BooleanSupplier done) throws Exception {
        // The condition is checked once before idling, so one that is already true costs nothing.
        // Otherwise the loop runs up to 100 rounds, each idling the host by 100 and sleeping 20 ms
        // of real time for the worker threads, and the test fails if the condition never turns
        // true.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            host.idle(100);
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** The camera/picker/cropper that the helper opened with requestCode, seen through the chooser. */
    private Intent started(int requestCode) throws Exception {
        // the app's own startActivity calls are in the same list (request code -1): the host delivers those
        await(() -> (chooser = shadowOf(activity).getNextStartedActivityForResult()) != null && chooser.requestCode != -1);
        assertEquals(requestCode, chooser.requestCode);
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * This is a field rather than a local because the lambda in started assigns it, and answer
     * needs the same chooser intent to route the result.
     */
    private ShadowActivity.IntentForResult chooser;

    /** The chosen app answers through the game activity, as the system delivers results. */
    private void answer(int resultCode, Intent data) {
        // The result is matched to the chooser intent that was started, not to the camera or
        // cropper intent inside it.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
    }

    private List<String> messages(String object) {
        List<String> out = new ArrayList<>();
        // The list is locked because the helper's worker threads append to it while the test reads
        // it.
        synchronized (UnityPlayer.messages) {
            for (UnityPlayer.Message m : UnityPlayer.messages) {
                if (m.gameObject.equals(object)) {
                    out.add(m.method + ":" + m.text);
                }
            }
        }
        return out;
    }

    private static int[] size(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are loaded; a file that fails to decode leaves
        // -1 in both fields.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        return new int[] {opts.outWidth, opts.outHeight};
    }

    @Test
    public void takePhotoThenCropGivesTheImage() throws Exception {
        SDKImageHelper.Init(activity, "Img");
        // Here the directory has a trailing slash and in other tests it has none; the expected
        // file names are the same either way.
        SDKImageHelper.TakePhoto(dir.getPath() + "/", false, 300, false, 1.0f);
        Intent camera = started(11);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera's part: the helper's output uri receives a 640×480 photo before the OK result
        // arrives with no data intent.
        write(camera.getParcelableExtra("output"), jpeg(640, 480));
        answer(Activity.RESULT_OK, null);

        // The helper opens the cropper only after the camera result.
        Intent crop = started(13);
        byte[] cropped = jpeg(150, 150);
        write(crop.getParcelableExtra("output"), cropped);
        answer(Activity.RESULT_OK, null);
        await(() -> !messages("Img").isEmpty());
        File image = new File(dir, "sdk_image.jpg");
        assertEquals(List.of("OnGetImage:" + image.getPath()), messages("Img"));
        // sdk_image.jpg holds the cropper's bytes unchanged.
        assertArrayEquals(cropped, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void albumPickWithHdCropGivesBothImages() throws Exception {
        SDKImageHelper.SetImageHelper("ImgHD");
        // The third argument reaches the crop intent as outputX, as the check against 600 below
        // shows.
        SDKImageHelper.OpenAlbum(dir.getPath(), true, 600, false, 1.0f);
        assertEquals(Intent.ACTION_PICK, started(12).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = jpeg(800, 800);
        // The picked content uri serves the photo's bytes through the shadow content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        answer(Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = started(13);
        assertEquals(600, crop.getIntExtra("outputX", 0));
        // Before cropping, the picked image is copied byte for byte to temp_image.jpg.
        assertArrayEquals(photo, Files.readAllBytes(new File(dir, "temp_image.jpg").toPath()));
        byte[] cropped = jpeg(600, 600);
        write(crop.getParcelableExtra("output"), cropped);
        answer(Activity.RESULT_OK, null);
        // The HD flow sends two messages, so waiting for the first one alone would read the list
        // too early.
        await(() -> messages("ImgHD").size() == 2);
        File image = new File(dir, "sdk_image.jpg"), hd = new File(dir, "sdk_image_hd.jpg");
        assertEquals(List.of("OnGetImage:" + image.getPath(), "OnGetHDImage:" + hd.getPath()), messages("ImgHD"));
        // The normal image is a 150×150 version of the crop, while the HD file keeps the cropper's
        // exact 600×600 bytes.
        assertArrayEquals(new int[] {150, 150}, size(image));
        assertArrayEquals(cropped, Files.readAllBytes(hd.toPath()));
    }

    @Test
    public void photoWithoutCropIsKeptAndFittedToTheScreen() throws Exception {
        SDKImageHelper.Init(activity, "Img");
        SDKImageHelper.TakePhoto(dir.getPath(), false, 0, true, 1.0f);
        started(11);
        answer(Activity.RESULT_CANCELED, null); // the player backed out: nothing reaches the game
        // After the cancel, a second attempt opens the camera again as usual.
        SDKImageHelper.TakePhoto(dir.getPath(), false, 0, true, 1.0f);
        Uri output = started(11).getParcelableExtra("output");
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int side = Math.max(dm.widthPixels, dm.heightPixels);
        // The photo is twice as wide as the screen's longer side, so fitting has to shrink it by
        // half.
        byte[] photo = jpeg(side * 2, side);
        write(output, photo);
        answer(Activity.RESULT_OK, null);
        await(() -> !messages("Img").isEmpty());
        File backup = new File(dir, "sdk_image_origin_backup.jpg"), fitted = new File(dir, "sdk_image_origin.jpg");
        // Without a crop, one message carries both paths, joined by a newline: the untouched
        // backup first, then the fitted copy.
        assertEquals(List.of("OnGetOriginImage:" + backup.getPath() + "\n" + fitted.getPath()), messages("Img"));
        assertArrayEquals(photo, Files.readAllBytes(backup.toPath()));
        // The longer edge is scaled to the screen's longer side and the aspect ratio is kept, so
        // 2·side × side becomes side × side/2.
        assertArrayEquals(new int[] {side, side / 2}, size(fitted));
    }

    @Test
    public void videoFramesAreSavedAsJpeg() throws Exception {
        File video = new File(activity.getFilesDir(), "clips/match.mp4");
        video.getParentFile().mkdirs();
        // The single byte only makes the file exist; the frames come from
        // ShadowMediaMetadataRetriever, keyed by path and by time in microseconds.
        Files.write(video.toPath(), new byte[] {0});
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2_000_000, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        SDKImageHelper.BitmapcreateImage(video.getPath(), "first.jpg");
        // The 2000 picks the frame at 2,000,000 µs, so it is read as milliseconds; 480 sets the
        // width, and 1920×1080 becomes 480×270.
        SDKImageHelper.BitmapFrameImage(video.getPath(), "at2s.jpg", 2000, 480);
        // The first frame is saved at its own 64×48 size, next to the video.
        assertArrayEquals(new int[] {64, 48}, size(new File(video.getParentFile(), "first.jpg")));
        assertArrayEquals(new int[] {480, 270}, size(new File(video.getParentFile(), "at2s.jpg")));
    }
}

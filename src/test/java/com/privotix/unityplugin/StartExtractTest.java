/*
 * Builds a 7z archive as libResources.so in a temporary native-library directory, points the
 * launcher at it and calls ExtractAll through reflection. It then watches the progress screen, the
 * extracted files, the marker file, the stored result and the reports. setUp clears the activities
 * already started, so later checks see only what extraction starts. Two failure tests feed
 * SevenZipManager a missing part or an unreadable UnityData file and expect the no-space prompt.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.privotix.sevenzip.SevenZipManager;
import com.privotix.unityplugin.ui.PromptDialog;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The repacked engine can't be detected here, so the launcher's extraction is driven directly: the
 * 7z part shipped as libResources.so (made by the test) and the SevenZipManager callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExtractTest {
    private StartHost host;
    private MobaGameMainActivityWithExtractor main;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        main = host.launch();
        host.follow();
        // Whatever the launch started is dropped here, so the first started activity seen later is
        // the one that extraction triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        // kZ7RESOURCE_COUNT is static and two tests set it to 0, so it is set back to 1 for later
        // tests in the same sandbox.
        Utile.kZ7RESOURCE_COUNT = 1;
    }

    static void make7z(File file, String... namesAndTexts) throws Exception {
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            // Arguments come in name/text pairs, and i + 1 < length drops a trailing name that has
            // no text; for example ("a", "xy", "b") writes only entry "a" of 2 bytes.
            for (int i = 0; i + 1 < namesAndTexts.length; i += 2) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(namesAndTexts[i]);
                byte[] bytes = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
                // The size is the UTF-8 byte count rather than the character count, so it matches
                // the bytes written below even for non-ASCII text.
                entry.setSize(bytes.length);
                out.putArchiveEntry(entry);
                out.write(bytes);
                out.closeArchiveEntry();
            }
        }
    }

    @Test
    public void resourcesAreExtractedBehindTheProgressScreenThenTheGameStarts() throws Exception {
        File libDir = Files.createTempDirectory("nativelib").toFile();
        make7z(new File(libDir, "libResources.so"),
                "UnityData/Managed/Metadata/global-metadata.dat", "metadata",
                "comlibs/armeabi-v7a/liblogic.bytes", "logic",
                "Data/level1.bytes", "level one",
                "Data/level2.bytes", "level two");
        main.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
        Utile.kZ7RESOURCE_COUNT = 0;   // no Resources*.dat asset parts: only the part in the native lib dir
        Method extractAll = MobaGameMainActivityWithExtractor.class.getDeclaredMethod("ExtractAll", String.class, boolean.class);
        extractAll.setAccessible(true);
        extractAll.invoke(main, "Extract With test", true);
        // The progress layout is on screen as soon as ExtractAll returns.
        assertNotNull(main.findViewById(R.id.my_relative_layout_id));

        String root = DeviceEnvironment.GetPersistentAssetsDataPath();
        assertTrue(host.until(() -> main.findViewById(R.id.progress_number_label) != null, 5000));
        TextView label = main.findViewById(R.id.progress_number_label);
        assertTrue(label.getText().toString().endsWith("%"));
        // The _extractor_ marker appears once extraction has finished, so the files are checked
        // only after it.
        assertTrue(host.until(() -> new File(root, "_extractor_").exists(), 10000));
        assertEquals("level two", new String(Files.readAllBytes(new File(root, "Data/level2.bytes").toPath()), StandardCharsets.UTF_8));
        // Entries under UnityData in the archive land under UnityData_NEW.
        assertTrue(new File(root, "UnityData_NEW/Managed/Metadata/global-metadata.dat").exists());
        assertTrue(new File(root, "version/android/realversion.xml").exists());
        assertEquals("0", Utile.GetSharedPreferences(main, "__Extracted_Result__"));
        // the bar fills up, then the launcher starts the game
        Intent start = null;
        // The bar fills on main-looper time. The loop advances the looper 100 ms per round and
        // polls for a started activity for up to 10 s of wall time, sleeping briefly to give
        // worker threads real time.
        for (long end = System.currentTimeMillis() + 10000; start == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(MobaGameUnityActivity.class.getName(), start.getComponent().getClassName());
        // The same tag 400 that a plain launch gives the game.
        assertEquals(400, Utile.GetBuddleTag(start));
        assertNotNull(host.await("|Extract Stop|", 10000));
        // 75|50|20|5 fits StartHost's storage stats: 50 MB code + 20 MB data + 5 MB cache = 75.
        assertTrue(host.await("|Extract Succeeded|", 10000).contains("|75|50|20|5|"));
    }

    @Test
    public void aFailedPartShowsTheNoSpacePrompt() throws Exception {
        // Callbacks go to the launcher on the main looper, so host.idle(0) below runs them.
        SevenZipManager.getInstance().setHandlerCallback(Looper.getMainLooper(), main);
        // The part file never exists, so this task fails.
        SevenZipManager.getInstance().addFileTask(5, new File(main.getCacheDir(), "missing.dat").getAbsolutePath(),
                DeviceEnvironment.GetPersistentAssetsDataPath(), 1 << 20);
        host.idle(0);
        assertEquals(main.getString(R.string.SpaceTips), ShadowToast.getTextOfLatestToast());
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.SpaceTips), dialog.getContentView().getText().toString());
        // The positive button opens internal-storage settings and finishes the launcher.
        dialog.getPositiveButton().performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedUnityDataCopyLeavesNoMarkerAndShowsTheNoSpacePrompt() throws Exception {
        File libDir = Files.createTempDirectory("nativelib").toFile();
        make7z(new File(libDir, "libResources.so"),
                "UnityData/Managed/Metadata/global-metadata.dat", "metadata",
                "comlibs/armeabi-v7a/liblogic.bytes", "logic");
        main.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
        Utile.kZ7RESOURCE_COUNT = 0;
        // a file in UnityData that can't be read, so every copy to UnityData_NEW fails, as on a full disk
        String root = DeviceEnvironment.GetPersistentAssetsDataPath();
        File unityData = new File(root, "UnityData");
        unityData.mkdirs();
        // The link points at a file that is never created, so the name is listed in UnityData but
        // opening it fails.
        Files.createSymbolicLink(new File(unityData, "lost.bytes").toPath(), new File(unityData, "gone").toPath());
        Method extractAll = MobaGameMainActivityWithExtractor.class.getDeclaredMethod("ExtractAll", String.class, boolean.class);
        extractAll.setAccessible(true);
        extractAll.invoke(main, "Extract With test", true);

        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog, 10000));
        assertEquals(main.getString(R.string.SpaceTips), ((PromptDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // On this failure the marker is not written and the stored result is something other than
        // "0".
        assertFalse(new File(root, "_extractor_").exists());
        assertNotEquals("0", Utile.GetSharedPreferences(main, "__Extracted_Result__"));
    }
}

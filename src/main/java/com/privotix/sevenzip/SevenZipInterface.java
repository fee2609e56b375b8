/*
 * Extracts 7z archives with Apache Commons Compress and reports through ISevenZipNativeCallback.
 * An asset is first copied to a hidden temp file inside the output folder, because the archive
 * reader needs a seekable file, and then takes the same path as a file. File extraction opens the
 * archive twice: one pass counts non-directory entries for onGetFileNum, the second writes each
 * entry and reports it. Failures return 1 (open or copy) or 2 (extract) after onError.
 */
package com.privotix.sevenzip;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts 7z archives (an asset or a file) into a folder. Returns 0 on success; on failure the
 * callback's onError has been told and the error code is returned.
 */
public class SevenZipInterface {
    static final int kErrorOpen = 1;
    static final int kErrorExtract = 2;

    public static String getVersion() {
        String version = SevenZFile.class.getPackage().getImplementationVersion();
        // Without a manifest version the name is plain "commons-compress".
        return "commons-compress" + (version == null ? "" : "-" + version);
    }

    public static int nativeExtractAsset(AssetManager assetManager, String assetPath, String outDir,
                                         ISevenZipNativeCallback callback, long bufSize) {
        // SevenZFile needs random access: the asset is copied next to the output first.
        File temp = new File(outDir, "." + new File(assetPath).getName() + ".tmp");
        // For assetPath "data/res.7z" the temp file is outDir/.res.7z.tmp; outDir must already
        // exist, or the copy fails with kErrorOpen.
        try (InputStream in = assetManager.open(assetPath); OutputStream out = new FileOutputStream(temp)) {
            copy(in, out, bufSize);
        } catch (Throwable t) {
            temp.delete();
            // A failed copy reports onError without any onStart before it.
            callback.onError(kErrorOpen, "open asset " + assetPath + ": " + t);
            return kErrorOpen;
        }
        try {
            return nativeExtractFile(temp.getAbsolutePath(), outDir, callback, bufSize);
        } finally {
            // The temp copy is removed whatever the extraction returns.
            temp.delete();
        }
    }

    public static int nativeExtractFile(String path, String outDir, ISevenZipNativeCallback callback, long bufSize) {
        callback.onStart();
        int count = 0;
        // The first pass only counts files, so on success onGetFileNum equals the number of
        // onProgress calls.
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(path)).get()) {
            for (SevenZArchiveEntry entry : archive.getEntries()) {
                if (!entry.isDirectory()) {
                    count++;
                }
            }
        } catch (Throwable t) {
            callback.onError(kErrorOpen, "open " + path + ": " + t);
            return kErrorOpen;
        }
        callback.onGetFileNum(count);
        File root = new File(outDir);
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(path)).get()) {
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                // Canonical paths resolve links and "..": under root /data/out an entry "../x"
                // becomes /data/x and aborts the extraction with kErrorExtract; the trailing
                // separator keeps a sibling such as /data/out2 from passing.
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new java.io.IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here because an archive may list a file without its folder
                // entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(archive.getInputStream(entry), out, bufSize);
                }
                // Reported only after the file is fully written; directory entries give no
                // progress.
                callback.onProgress(entry.getName(), entry.getSize());
            }
        } catch (Throwable t) {
            callback.onError(kErrorExtract, "extract " + path + ": " + t);
            return kErrorExtract;
        }
        callback.onSucceed();
        return 0;
    }

    private static void copy(InputStream in, OutputStream out, long bufSize) throws java.io.IOException {
        // The buffer is clamped between 8 KiB and 1 MiB: bufSize 0 gives 8192, 65536 stays as is,
        // 4 MiB gives 1048576.
        byte[] buffer = new byte[(int) Math.max(8192, Math.min(bufSize, 1 << 20))];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

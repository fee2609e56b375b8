// Stand-in for the game-live framework's CacheUtils: a small file cache shared by the app's processes.
package com.bytedance.ttgame.gamelive.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CacheUtils {
    private static File file(String key, Context context) {
        return new File(new File(context.getFilesDir(), "gamelive_cache"), key);
    }

    public static String read(String key, Context context) {
        File f = file(key, context);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String key, String value, Context context) {
        File f = file(key, context);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}

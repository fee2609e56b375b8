/*
 * Helpers for the plug-in: copying a packaged asset into a folder, a guess from build properties
 * whether the device is an emulator, and turning a JSON object into plain Java maps and lists.
 * jsonToMap and toJava call each other to walk nested values.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    /** Copies an asset to destDir/destFileName; false when it cannot. */
    public static boolean CopyAsset(AssetManager assets, String assetPath, String destDir, String destFileName) {
        File dir = new File(destDir);
        // The mkdirs result is ignored; if the folder can't be made, opening the output fails and
        // the method returns false.
        dir.mkdirs();
        try (InputStream in = assets.open(assetPath);
             OutputStream out = new FileOutputStream(new File(dir, destFileName))) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Throwable t) {
            Utile.LogError(TAG, "CopyAsset, " + assetPath + ", Throwable: " + t);
            return false;
        }
    }

    public static boolean CheckEmulator() {
        // True when any one of the build fields matches an emulator pattern; a device matching
        // none counts as real.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /** A mutable map; nested objects become maps and arrays lists. */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so the key stays in the map with a null value.
        // Example: {"a":[1,{"b":null}]} becomes a map from a to the list [1, {b=null}].
        return value == JSONObject.NULL ? null : value;
    }
}

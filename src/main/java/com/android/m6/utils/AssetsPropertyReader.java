package com.android.m6.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets; null when there is none.
 */
public class AssetsPropertyReader {
    private final Context context;

    public AssetsPropertyReader(Context context) {
        this.context = context;
    }

    public Properties getProperties(String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}

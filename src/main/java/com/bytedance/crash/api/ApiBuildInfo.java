package com.bytedance.crash.api;

/**
 * Constants related to the module build configuration.
 */
public final class ApiBuildInfo {

    // Fields from build type: release
    public static final boolean DEBUG = false;

    /**
     * Package name of this library module. The fields below describe its release build, version
     * 1.0.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.crash.api";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "1.0";
}

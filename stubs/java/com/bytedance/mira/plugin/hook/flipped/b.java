// Stand-in for the Mira plugin framework's hidden-API hook ("flipped"): installing it once per process.
package com.bytedance.mira.plugin.hook.flipped;

public final class b {
    public static boolean installed;

    public static void a() { installed = true; }
}

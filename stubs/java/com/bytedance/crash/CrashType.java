// Stand-in for the npth crash SDK's CrashType (the kinds that the reporters here send).
package com.bytedance.crash;

public enum CrashType {
    JAVA, NATIVE, ANR, DART, GAME
}

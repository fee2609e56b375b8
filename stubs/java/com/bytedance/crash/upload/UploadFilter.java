// Stand-in for the npth crash SDK's UploadFilter: the types that the server config turns off (none here).
package com.bytedance.crash.upload;

import com.bytedance.crash.CrashType;

import java.util.EnumSet;
import java.util.Set;

public final class UploadFilter {
    public static final Set<CrashType> filtered = EnumSet.noneOf(CrashType.class);

    public static boolean isFiltered(Object config, CrashType type) { return filtered.contains(type); }
}

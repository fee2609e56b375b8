/*
 * Social networks, each tagged with a fixed string; toString returns it and equalsName matches it
 * exactly.
 */
package com.android.m6.enums;

/**
 * This enum constant to Social Type relative
 */
public enum ESocialType {
    ZALO("zalo_social"),
    LINE("line_social");
    
    private final String name;
    
    private ESocialType(final String s) {
        name = s;
    }
    
    public boolean equalsName(final String otherName) {
        return name.equals(otherName);
    }
    
    @Override
    public String toString() {
        return name;
    }
}

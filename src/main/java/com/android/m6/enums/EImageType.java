/*
 * Image sources (screen capture or local storage), each carrying a fixed string returned by
 * toString and matched exactly by equalsName.
 */
package com.android.m6.enums;

/**
 * This enum constant to Image Type relative
 */
public enum EImageType {
    SCREENSHOT_CAPTURE("image_from_capture_screen"),
    LOCAL_STORAGE("image_from_local_storage");
    
    private final String name;
    
    private EImageType(final String s) {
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

package com.android.m6.enums;

/**
 * This enum constant to handle type (use API or UI) relative
 */
public enum EHandleType {
    UI("handle_social_feature_with_ui"),
    API("handle_social_feature_with_api");
    
    private final String name;
    
    private EHandleType(final String s) {
        name = s;
    }
    
    /**
     * Matches only the exact string key, such as "handle_social_feature_with_api".
     */
    public boolean equalsName(final String otherName) {
        return name.equals(otherName);
    }
    
    @Override
    public String toString() {
        return name;
    }
}

/*
 * Friend-list filters, each with a fixed string that toString returns and equalsName compares
 * exactly and case-sensitively.
 */
package com.android.m6.enums;

/**
 * This enum constant to handle FacebookFriendType relative
 */
public enum EFriendsType {
    APP_USERS("user_used_app"),
    APP_NON_USERS("user_not_used_app"),
    ALL_FRIENDS("all_friends_social");
    
    private final String name;
    
    private EFriendsType(final String s) {
        name = s;
    }
    
    /**
     * A null argument gives false, because String.equals returns false for null.
     */
    public boolean equalsName(final String otherName) {
        return name.equals(otherName);
    }
    
    @Override
    public String toString() {
        return name;
    }
}

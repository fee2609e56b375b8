package vng.com.gtsdk.core.enums;

/**
 * The store the user signed in from, saved by ordinal.
 */
public enum Store {
    GOOGLE_PLAY
}

// Stand-in for the Facebook SDK's user profile (com.facebook.Profile): set from the signed-in user's id and
// name when a login succeeds; trackers hear each change.
package com.facebook;

import java.util.ArrayList;

public final class Profile {
    private static Profile current;
    static final ArrayList<ProfileTracker> trackers = new ArrayList<>();
    private final String id;
    private String name;

    public Profile(String id) {
        this.id = id;
    }

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }
}

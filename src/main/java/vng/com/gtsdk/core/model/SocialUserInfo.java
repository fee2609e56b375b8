package vng.com.gtsdk.core.model;

/** The user of a social network, as its profile gives it. */
public class SocialUserInfo {
    public String name;

    public SocialUserInfo(String name) {
        this.name = name;
    }
}

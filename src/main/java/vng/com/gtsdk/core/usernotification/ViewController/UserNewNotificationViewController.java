package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * The web page screen of the newer, full-screen layout.
 */
public class UserNewNotificationViewController extends UserNotificationViewController {
    public UserNewNotificationViewController(int layoutId, String url, UserNotificationListener listener) {
        super(layoutId, url, listener);
    }
}

/*
 * Outcome of a web page screen: onComplete when it is closed, or onError with an Error.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

public interface UserNotificationListener {
    void onComplete();

    void onError(Error error);
}

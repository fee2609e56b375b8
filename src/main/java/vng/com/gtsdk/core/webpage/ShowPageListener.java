/*
 * Single callback that runs when a shown web page is finished with.
 */
package vng.com.gtsdk.core.webpage;

public interface ShowPageListener {
    void onComplete();
}

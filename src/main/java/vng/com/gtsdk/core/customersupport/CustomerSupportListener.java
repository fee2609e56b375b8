/*
 * Reports the end of an operation: completion, or an Error on failure.
 */
package vng.com.gtsdk.core.customersupport;

public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}

/*
 * Three-way outcome of a social call, which keeps a cancel apart from a failure.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);

    void onCancel();

    void onFail(String message);
}

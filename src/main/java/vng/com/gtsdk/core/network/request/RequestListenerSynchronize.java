/*
 * Result callback of SynchronizeBlock, which calls one of the two methods on each waiting listener
 * when the shared request answers.
 */
package vng.com.gtsdk.core.network.request;

public interface RequestListenerSynchronize<T> {
    void success(T result);

    void fail(Error err);
}

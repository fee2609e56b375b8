// Stand-in for the Transsion TMS SDK's status callback (tms.callback.StatusCallback): the service tells the
// app that it is connected.
package tms.callback;

public interface StatusCallback {
    void onConnected();

    abstract class Stub implements StatusCallback {
        @Override
        public void onConnected() { }
    }
}

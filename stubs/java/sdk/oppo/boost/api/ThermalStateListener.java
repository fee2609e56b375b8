// Stand-in for the OPPO boost SDK's thermal listener (sdk.oppo.boost.api.ThermalStateListener).
package sdk.oppo.boost.api;

public interface ThermalStateListener {
    void onStateChanged(String state);
}

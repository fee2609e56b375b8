// Stand-in for the OPPO boost SDK's unit interface (sdk.oppo.boost.api.BoostUnit): records each request into its
// client's list and keeps the thermal listener, to which the device sends its thermal state.
package sdk.oppo.boost.api;

import java.util.List;

public class BoostUnit {
    private final List<String> calls;
    public ThermalStateListener thermalListener;

    BoostUnit(List<String> calls) {
        this.calls = calls;
    }

    public void sendThermalState(String state) {
        if (thermalListener != null) thermalListener.onStateChanged(state);
    }

    public void initialize() { calls.add("initialize"); }
    public void registerThermalListener(ThermalStateListener listener) { thermalListener = listener; }
    public void resetBoost() { calls.add("resetBoost"); }
    public void startBattle() { calls.add("startBattle"); }
    public void endBattle() { calls.add("endBattle"); }
    public void cpuBoost(int timeoutMs, int level) { calls.add("unit.cpuBoost " + timeoutMs + " " + level); }
    public void setCoreThread(int tid, boolean core) { calls.add("setCoreThread " + tid + " " + core); }
}

// Stand-in for the Xiaomi game SDK's thermal listener (sdk.xiaomi.game.listener.ThermalLevelListener).
package sdk.xiaomi.game.listener;

public abstract class ThermalLevelListener {
    public abstract void onLevelChanged(int level);
}

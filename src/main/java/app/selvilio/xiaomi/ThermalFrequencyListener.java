/*
 * Maps the Xiaomi thermal level to a frequency code: 4–5 become 1, 6–7 become 2, anything else 0.
 * The code and the raw level go to the callback proxy.
 */
package app.selvilio.xiaomi;

import app.selvilio.SelviLioCallbackProxy;
import sdk.xiaomi.game.listener.ThermalLevelListener;

public class ThermalFrequencyListener extends ThermalLevelListener {

    @Override
    public void onLevelChanged(int state) {
        int frequency = 0;

        if (state >= 4 && state <= 5) {
            frequency = 1;
        } else if (state >= 6 && state <= 7) {
            frequency = 2;
        }
        SelviLioCallbackProxy.Holder.INSTANCE.notifyFrequency(frequency, state);
    }
}

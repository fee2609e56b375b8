/*
 * Drives the battery agent through one session against the shadowed BatteryManager and battery
 * broadcasts, then checks the per-sample map and the end-of-session report. The sticky broadcast
 * has to be in place before onStart so the agent can read voltage and status at once. Each
 * broadcast only reaches the agent after the main looper is idled.
 */
package com.bytedance.ttgame.perfsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.ArrayMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveBatteryAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryAgentSamplesEnergyAndReportsTheSession() throws Exception {
        BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // The current is set as -350000 and comes back as 350.0, so the sample takes its magnitude
        // divided by 1000.
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000);
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // EXTRA_VOLTAGE 3850 comes back below as 3.85, divided by 1000.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        BatteryAgent agent = new BatteryAgent();
        agent.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayMap<String, Double> sample = agent.sampleData(1000);
        assertEquals(350.0, sample.get("current"), 0);
        assertEquals(3.85, sample.get("voltage"), 0);
        // 1347.5 is current times voltage: 350.0 × 3.85.
        assertEquals(1347.5, sample.get("energy"), 0);

        // This is a plain, non-sticky broadcast, so only a receiver the agent registered in
        // onStart sees it; the charging status it carries is what makes isCharged true.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        // Capacity drops from 80 to 75 before onStop, which gives the reported capacity of 5.
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 75);
        agent.onStop(90500);

        JSONObject end = agent.getDataBeforeEnd();
        assertTrue(end.getBoolean("isCharged"));
        // With a delta of 0, the agent's result must equal the literal exactly.
        assertEquals(33.69, end.getDouble("totalEnergy"), 0);
        assertEquals(5, end.getLong("capacity"));
        assertFalse(end.getBoolean("lowPower"));
        // Nothing here sets 60; it comes from the default display of the test environment.
        assertEquals(60, end.getInt("refreshRate"));
    }
}

/*
 * Checks that ConfigGetImpl fetches the perfsight_config entry for the app id given to
 * PerfSight.init from a local settings server, and returns it as ConfigProtocol.json. An app id
 * with no stored config yields null, and so does a null base URL; the query count shows that the
 * null URL sends no request.
 */
package com.bytedance.ttgame.perfsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.settings.SettingsServer;
import com.bytedance.ttgame.perfsight.adapter.ConfigProtocol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveConfigGetTest {
    @Test
    public void requestFetchesPerfSightConfigFromSettingsServer() throws Exception {
        try (SettingsServer server = new SettingsServer()) {
            server.put("4001", "perfsight_config", new JSONObject().put("sample_interval", 5));
            PerfSight.Companion.instance().init(new PerfSightConfig("4001", "dev-9", 20, server.baseUrl()));

            ConfigProtocol config = new ConfigGetImpl().request();
            assertEquals(5, config.json.getInt("sample_interval"));
            // The device id from the config is sent as the device_id query parameter.
            assertEquals("dev-9", server.queries.get(0).get("device_id"));

            PerfSight.Companion.instance().init(new PerfSightConfig("4002", "dev-9", 20, server.baseUrl()));
            assertNull(new ConfigGetImpl().request());
            PerfSight.Companion.instance().init(new PerfSightConfig("4001", "dev-9", 30, null));
            assertNull(new ConfigGetImpl().request());
            // There are two queries, from the 4001 and 4002 requests; the request with no base URL
            // never reached the server.
            assertEquals(2, server.queries.size());
        }
    }
}

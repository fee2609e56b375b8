package selvilio;

import static org.junit.Assert.assertEquals;

import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side of the gameturbo callback: records each event in order. */
public class PerfCallback implements GameTurboCallback {
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override public void onSuccess(boolean supported) { events.add("success " + supported); }
    @Override public void notifyFrequency(int level, int rawState) { events.add("frequency " + level + " " + rawState); }
    @Override public void notifyTemperature(String temperature) { events.add("temperature " + temperature); }

    /** Waits up to 5 s for the events (they may come from another thread), then checks them. */
    public void expect(String... expected) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < expected.length; i++) Thread.sleep(50);
        assertEquals(Arrays.asList(expected), events);
    }
}

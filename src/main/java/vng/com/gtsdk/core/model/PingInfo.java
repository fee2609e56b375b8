package vng.com.gtsdk.core.model;

/**
 * A latency target from the metrics config.
 */
public class PingInfo {
    public int mID;
    public String mName;
    public long period;
    public int packetSize;
    public int packet;
    public int ping;
}

package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What PingParser reads from a ping run.
 */
public class PingParserInfo {
    public String output, host, numbericHost, time, min, max, avg, stddev, packetLoss;
    public boolean alive;
    public List<String> times = new ArrayList<>();
}

/*
 * Runs each trace on a new thread. It resolves the host once and probes with a rising TTL, using
 * the system ping tool, until the resolved address answers, 30 hops pass or StopTrac is called. It
 * then times one TCP connect to the port. The two volatile flags are shared between the caller and
 * the worker: mStop ends the probing and skips the connect, and mIsExit also silences the final
 * message.
 */
package com.privotix.unityplugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host hop by hop (TTL 1, 2, ...) on a worker thread. Each hop goes to
 * UnityMessageObj.OnTraceRoute as "ttl|ip|ms" ("*" when the hop did not answer); at the end
 * OnTraceRouteFinished gets "host|ip|reached|tcpConnectMs" (-1 when the port did not accept).
 */
public class TracRoute {
    private static final String TAG = "TracRoute";
    private static final int kMaxHops = 30;
    private static final int kTimeoutMS = 1000;
    private static final Pattern kFrom = Pattern.compile("(?i)from ([0-9a-f.:]+)");

    /**
     * Name of the Unity object that receives the messages. When it is null or empty, nothing is
     * sent.
     */
    public String UnityMessageObj = "";
    private volatile boolean mStop = false;
    private volatile boolean mIsExit = false;

    /**
     * The flags are reset here, so a StopTrac made before this call has no effect. A second
     * StartTrac while a trace is running starts another thread that shares the same flags.
     */
    public void StartTrac(final String address, final int port) {
        mStop = false;
        mIsExit = false;
        new Thread(() -> trace(address, port), TAG).start();
    }

    public void StopTrac(boolean isExit) {
        // mIsExit is written before the volatile write to mStop. A worker that sees the stop
        // therefore also sees whether to skip the final message.
        mIsExit = isExit;
        mStop = true;
    }

    private void trace(String address, int port) {
        String ip = "";
        boolean reached = false;
        try {
            InetAddress target = InetAddress.getByName(address);
            ip = target.getHostAddress();
            // The loop ends once a hop equals the resolved address; a target at hop 8 produces
            // messages for TTL 1 to 8 only.
            for (int ttl = 1; ttl <= kMaxHops && !mStop && !reached; ttl++) {
                long begin = System.currentTimeMillis();
                String hop = probe(target, ttl);
                long ms = System.currentTimeMillis() - begin;
                // A null hop never equals ip, so a silent hop does not end the loop.
                reached = ip.equals(hop);
                send("OnTraceRoute", ttl + "|" + (hop == null ? "*" : hop) + "|" + (hop == null ? -1 : ms));
            }
        } catch (Throwable t) {
            // A failed lookup skips all probes and leaves ip empty, but the connect below is still
            // tried.
            Utile.LogError(TAG, "trace, " + address + ", Throwable: " + t);
        }
        long connectMs = -1;
        if (!mStop) {
            long begin = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                // The connect timeout is three seconds; if the connect fails, connectMs stays -1.
                socket.connect(new InetSocketAddress(address, port), kTimeoutMS * 3);
                connectMs = System.currentTimeMillis() - begin;
            } catch (Throwable t) {
                Utile.LogDebug(TAG, "connect " + address + ":" + port + ", Throwable: " + t);
            }
        }
        // Sent even after StopTrac(false); only StopTrac(true) silences it.
        if (!mIsExit) {
            send("OnTraceRouteFinished", address + "|" + ip + "|" + (reached ? 1 : 0) + "|" + connectMs);
        }
    }

    /** The address that answered at this TTL, or null. */
    private String probe(InetAddress target, int ttl) {
        try {
            // -c 1 sends one packet, -W 1 waits one second and -t sets the TTL. A router where the
            // packet expires then answers with a From line.
            Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl),
                    target.getHostAddress()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = kFrom.matcher(line);
                    // The first matching line wins. When no line matches, the hop did not answer
                    // within the wait.
                    if (m.find()) {
                        String from = m.group(1);
                        return from.endsWith(":") ? from.substring(0, from.length() - 1) : from;
                    }
                }
            } finally {
                // destroy ends a ping that is still running after the first matching line.
                process.destroy();
            }
            return null;
        } catch (java.io.IOException noPing) {
            // no ping tool: only the target itself can be seen, by a probe with this TTL
            try {
                // isReachable with a TTL tells only whether the target itself answered within that
                // many hops. In this case every intermediate hop shows as silent.
                return target.isReachable(null, ttl, kTimeoutMS) ? target.getHostAddress() : null;
            } catch (Throwable t) {
                return null;
            }
        }
    }

    private void send(String method, String text) {
        // Messages are dropped while no target object is named.
        if (UnityMessageObj != null && !UnityMessageObj.isEmpty()) {
            UnityBridge.sendMessage(UnityMessageObj, method, text);
        }
    }
}

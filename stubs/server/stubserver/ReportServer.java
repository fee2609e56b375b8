// Stand-in for the game's report server (the launch-log and cold-start report collector that
// version/android/version.xml names with reportip/reportport). Plain Java on 127.0.0.1 with a free
// port. Each connection carries one report: 0x02, the payload's byte length in decimal, ',', the
// payload, then zero padding. It prints each report and keeps it in `reports`.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportServer implements AutoCloseable {
    public final List<String> reports = new ArrayList<>();
    private final ServerSocket server;

    public ReportServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "ReportServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String report = read(socket.getInputStream());
                if (report != null) {
                    synchronized (reports) {
                        reports.add(report);
                        reports.notifyAll();
                    }
                    System.out.println("report server got: " + report);
                }
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    /** One framed report, or null when the frame is not one. */
    static String read(InputStream in) throws IOException {
        if (in.read() != 0x02) {
            return null;
        }
        int length = 0, c;
        while ((c = in.read()) != ',') {
            if (c < '0' || c > '9') {
                return null;
            }
            length = length * 10 + (c - '0');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (out.size() < length && (c = in.read(buffer, 0, Math.min(buffer.length, length - out.size()))) != -1) {
            out.write(buffer, 0, c);
        }
        return out.size() == length ? out.toString(StandardCharsets.UTF_8.name()) : null;
    }

    /** Waits up to timeoutMs for a report that contains text; null when none came. */
    public String await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (true) {
                for (String report : reports) {
                    if (report.contains(text)) {
                        return report;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                reports.wait(left);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

package selvilio;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets LocalSocket run under Robolectric: a local socket name leads to a peer listening on 127.0.0.1.
 * As on a device, a socket connects only once, even after it is closed.
 */
@Implements(LocalSocket.class)
public class PerfShadowLocalSocket {
    /** Socket name to the port of the peer that listens for it. */
    public static final Map<String, Integer> peers = new ConcurrentHashMap<>();
    private Socket socket;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (socket != null) throw new IOException("already connected");
        Integer port = peers.get(endpoint.getName());
        if (port == null) throw new IOException("connection refused");
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return open().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return open().getOutputStream();
    }

    @Implementation
    protected void close() throws IOException {
        if (socket != null) socket.close();
    }

    private Socket open() throws IOException {
        if (socket == null || socket.isClosed()) throw new IOException("socket not connected");
        return socket;
    }
}

/*
 * Reads the connection's input stream on its own thread until end of stream or an error, passing
 * the text of each read to SocketConnection.dispatchMessage.
 */
package selvilio.socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SocketReader implements Runnable {
    public final SocketConnection connection;

    public SocketReader(SocketConnection socketConnection) {
        this.connection = socketConnection;
    }

    public void run() {
            InputStream in = null;
            try {
                in = this.connection.socket.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The bytes from each read call, at most 502, are dispatched as one message, and
                // the buffer is then reset, so nothing carries over between reads.
                byte[] buffer = new byte[502];
                while (true) {
                    int count = in.read(buffer);
                    if (count != -1) {
                        out.write(buffer, 0, count);
                        this.connection.dispatchMessage(out.toString());
                        out.reset();
                    } else {
                        // End of stream (-1) ends the thread; nothing here starts a new reader.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}

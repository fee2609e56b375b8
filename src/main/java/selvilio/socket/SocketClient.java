/*
 * Runs all socket work on one HandlerThread. Message 0 connects the shared SocketConnection's
 * local socket and starts a SocketReader thread. Message 1 writes a JSONObject's text to the
 * socket's output stream. The handler processes messages in order, so writes queued after a
 * connect message wait until the connect attempts finish.
 */
package selvilio.socket;

import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class SocketClient {
    public final SocketConnection connection = new SocketConnection();
    public final Handler handler;
    public final HandlerThread handlerThread;
    /**
     * Set by SocketSelviLio when the connect message is queued, not when the socket actually
     * connects.
     */
    public boolean connected = false;

    public SocketClient() {
        this.handlerThread = new HandlerThread("SelviLio");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Codes: 0 connects, 1 sends and needs a JSONObject in obj; other codes are
                // ignored.
                int i = message.what;
                if (i == 0) {
                    SocketClient socketClient = SocketClient.this;
                    SocketConnection socketConnection = socketClient.connection;
                    // up to three connection attempts, one second apart
                    for (int i2 = 0; i2 < 3; i2++) {
                        try {
                            socketConnection.socket.connect(new LocalSocketAddress("perfsdkmon"));
                            // A successful connect leaves the loop at once; the one-second sleep
                            // follows only a failure.
                            break;
                        } catch (IOException e) {
                            Log.d("selvilio", "vivo socket connect failed");
                            e.printStackTrace();
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    // The reader runs on its own thread, so its blocking reads do not stall writes
                    // queued on the handler thread.
                    new Thread(new SocketReader(socketConnection)).start();
                } else if (i == 1) {
                    try {
                        JSONObject obj = (JSONObject) message.obj;
                        OutputStream outputStream = SocketClient.this.connection.socket.getOutputStream();
                        // getBytes uses the platform default charset, and nothing is appended, so
                        // consecutive messages reach the peer back to back.
                        outputStream.write(obj.toString().getBytes());
                        outputStream.flush();
                    } catch (IOException e3) {
                        // A failed write is only logged; the message is dropped and not retried.
                        e3.printStackTrace();
                    }
                }
            }
        };
    }
}

/*
 * Empty marker whose presence in SocketConnection.listener enables message dispatch.
 */
package selvilio.socket;

public class MessageSink {
}

package app.touch;

/**
 * Holds the process-wide touch connection: a TouchImitator sending to the touch server over UDP.
 */
public class TouchServiceHub {
    private static final TouchServiceHub instance = new TouchServiceHub();

    private final TouchImitator connection = new TouchImitator();

    private TouchServiceHub() {
        connection.setServer(new UdpTouchInputClient());
    }

    public static TouchServiceHub getInstance() {
        return instance;
    }

    /**
     * The connection is (re)started on every call, so it runs again after a stop.
     */
    public TouchImitator getConnection() {
        connection.start();
        return connection;
    }
}

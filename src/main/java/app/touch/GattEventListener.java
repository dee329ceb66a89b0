package app.touch;

/**
 * Results that V2 parsers hand back to the strategy of the connection.
 */
public interface GattEventListener {

    void onNotifyResult(int data);

    void setRemainingSpace(int space);
}

package app.touch;

/**
 * Implementations receive the raw packet and its connection; getCommand names the target and
 * command pair they handle.
 */
public interface PacketHandler {

    void handle(byte[] bytes, HjUsbConnection connection);

    Command getCommand();
}

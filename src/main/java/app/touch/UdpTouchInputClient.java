package app.touch;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Sends touches to the touch server on this machine as UDP datagrams, one command line each, to
 * the data port of touch.props, read once with the first touch. With useSequencedUdp each
 * datagram starts with a 4-byte session and a 4-byte sequence number (big-endian), the header
 * ScreenEventReader reads from the server.
 */
public class UdpTouchInputClient implements TouchImitator.TouchServer {
    public static boolean useSequencedUdp = false;

    private final int session = (int) System.currentTimeMillis();
    private int seq = 0;
    private DatagramSocket socket;
    private int port;

    @Override
    public void send(TouchCommand command) throws IOException {
        if (socket == null) {
            port = ServerStatus.readDataPort();
            socket = new DatagramSocket();
        }
        byte[] text = command.toLine().getBytes(StandardCharsets.UTF_8);
        byte[] data = text;
        if (useSequencedUdp) {
            data = ByteBuffer.allocate(text.length + 8).putInt(session).putInt(++seq).put(text).array();
        }
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    /**
     * True once the server has reported TOUCHSERVER_CONNECTED to StatusReceiver.
     */
    @Override
    public boolean isConnected() {
        return StatusReceiver.getInstance().getSenderStatus() == 2;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}

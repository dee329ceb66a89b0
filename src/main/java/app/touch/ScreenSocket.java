package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Line connection to the touch server on this machine (data port of touch.props). The server sends
 * its screen events as lines; the app sends one-line commands whose first digit says what they
 * are (see ScreenEventReader and its callers).
 */
public class ScreenSocket {
    private Socket socket;
    private Writer writer;

    public boolean connectIfNeeded() {
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            return true;
        }
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), ServerStatus.readDataPort());
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            MelvivanLog.error(ServerStatus.logTag, "screen socket: " + e);
            return false;
        }
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * Dropped with a log line while the server has not been reached.
     */
    public synchronized void writeLine(String line) {
        if (writer == null) {
            MelvivanLog.error(ServerStatus.logTag, "not connected, dropped: " + line);
            return;
        }
        try {
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            MelvivanLog.error(ServerStatus.logTag, "write failed: " + line + ", " + e);
        }
    }

    /**
     * "1", then 1 or 0 for the flag, then the game package.
     */
    public void writeEnable(boolean enable, String pkg) {
        writeLine("1" + (enable ? 1 : 0) + pkg);
    }

    public void writeReset() {
        writeLine("2");
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}

// Stands in for the phone's adbd (not rebuilt), reached by the app at 127.0.0.1:7888 once network debugging is on.
package standin;

import com.melvivan.base.utils.ServerConfig;
import com.tananaev.adblib.AdbProtocol;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Speaks the adb messages the app's client (adblib) sends: it answers the connect without asking for a key, opens
 * each stream it is asked for and acknowledges each write. The lines written to a "shell:" stream are kept and
 * printed, as a shell would run them; messages are built with adblib's own AdbProtocol.
 */
public final class Adbd implements Closeable {
    private final BlockingQueue<String> shell = new LinkedBlockingQueue<>();
    private final ServerSocket server;

    private Adbd(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static Adbd start(int port) throws IOException {
        Adbd adbd = new Adbd(port);
        // the phone's shared folder where the startup gate puts hinit.sh and the app keeps its adb key
        new File(ServerConfig.dataDir).mkdirs();
        TouchServer.daemon(() -> {
            try {
                while (true) {
                    Socket client = adbd.server.accept();
                    TouchServer.daemon(() -> adbd.serve(client));
                }
            } catch (IOException closed) {
                // adbd was closed
            }
        });
        return adbd;
    }

    /** The next shell line, within 10 s (the app makes its adb key first), or null. */
    public String nextShellLine() throws InterruptedException {
        return shell.poll(10, TimeUnit.SECONDS);
    }

    private void serve(Socket client) {
        Map<Integer, StringBuilder> shells = new HashMap<>();
        int streams = 0;
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            ByteBuffer header = ByteBuffer.allocate(AdbProtocol.ADB_HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
            while (true) {
                in.readFully(header.array());
                int command = header.getInt(0);
                int arg0 = header.getInt(4);
                int arg1 = header.getInt(8);
                byte[] payload = new byte[header.getInt(12)];
                in.readFully(payload);
                String text = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                if (command == AdbProtocol.CMD_CNXN) {
                    out.write(AdbProtocol.generateMessage(AdbProtocol.CMD_CNXN, arg0, arg1, "device::\0".getBytes(StandardCharsets.UTF_8)));
                } else if (command == AdbProtocol.CMD_OPEN) {
                    // adbd answers once the service runs; adblib's open() starts waiting for the answer only after
                    // its request is out, and misses one that comes at once
                    Thread.sleep(200);
                    streams++;
                    if (text.startsWith("shell:")) {
                        shells.put(streams, new StringBuilder());
                    }
                    out.write(AdbProtocol.generateReady(streams, arg0));
                } else if (command == AdbProtocol.CMD_WRTE) {
                    StringBuilder lines = shells.get(arg1);
                    if (lines != null) {
                        lines.append(text);
                        for (int end; (end = lines.indexOf("\n")) >= 0; lines.delete(0, end + 1)) {
                            System.out.println("[adbd] shell: " + lines.substring(0, end));
                            shell.add(lines.substring(0, end));
                        }
                    }
                    out.write(AdbProtocol.generateReady(arg1, arg0));
                } else if (command == AdbProtocol.CMD_CLSE) {
                    shells.remove(arg1);
                    out.write(AdbProtocol.generateClose(arg1, arg0));
                }
                out.flush();
            }
        } catch (IOException | InterruptedException ended) {
            // the client closed the connection
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

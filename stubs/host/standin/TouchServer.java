// Stands in for the phone's touch server ("htouch", not rebuilt: its files are absent), on this machine's loopback.
package standin;

import com.melvivan.base.utils.ServerConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.touch.PropertiesReader;

/**
 * On the data port of utman/etc/touch.props (7890 without it) it takes the app's touches as UDP lines
 * ("touch &lt;type&gt; &lt;id&gt; &lt;x&gt; &lt;y&gt;", after the 8-byte session and sequence header when the app
 * sends one), answers the state query "Running?" over TCP with 1 (running) and takes the other lines written there
 * as commands. It keeps and prints all it is sent, and hands the touches to the screen in front; while a link from the app lasts,
 * the app's status port is told the server is connected.
 */
public final class TouchServer implements Closeable {
    private static final String PROPS = ServerConfig.appDir + "/etc/touch.props";
    private static final String PORT_KEY = "touch.service.data.port";

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private Thread accepting;

    private TouchServer(int port) throws IOException {
        // the app asks for the state at InetAddress.getLocalHost(), which may be another address of this machine
        tcp = new ServerSocket(port);
        udp = new DatagramSocket(tcp.getLocalPort(), InetAddress.getLoopbackAddress());
    }

    /** The data port as the app reads it. */
    public static int dataPort() {
        String port = PropertiesReader.readProperty(PROPS, PORT_KEY);
        return port == null ? 7890 : Integer.parseInt(port);
    }

    /** Listens on port (0: a free one) and writes it into touch.props, where the app reads it. */
    public static TouchServer start(int port) throws IOException {
        TouchServer server = new TouchServer(port);
        new java.io.File(PROPS).getParentFile().mkdirs();
        try (Writer w = new FileWriter(PROPS)) {
            w.write(PORT_KEY + "=" + server.tcp.getLocalPort() + "\n");
        }
        daemon(server::takeTouches);
        server.accepting = daemon(server::acceptLinks);
        return server;
    }

    /** The next line the server was sent, within 5 s, or null. */
    public String next() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    private void keep(String line) {
        System.out.println("[touch server] " + line);
        received.add(line);
        String[] touch = line.split(" ");
        if (touch[0].equals("touch") && touch.length == 5) { // the phone's screen takes the touch: a down 0, up 1 or move 2
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> inject(Integer.parseInt(touch[1]),
                    Float.parseFloat(touch[3]), Float.parseFloat(touch[4])), 50); // as a screen's input, after its frame
        }
    }

    /** The touch goes to the window of the screen in front, as the screen's input would. */
    private static void inject(int type, float x, float y) {
        int action = type == 0 ? android.view.MotionEvent.ACTION_DOWN : type == 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
        long now = android.os.SystemClock.uptimeMillis();
        for (android.app.Activity front : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            front.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private void takeTouches() {
        byte[] buf = new byte[512];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            while (true) {
                udp.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                keep(text.startsWith("touch") ? text : text.substring(8));
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void acceptLinks() {
        try {
            while (true) {
                Socket link = tcp.accept();
                daemon(() -> serve(link));
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket link) {
        daemon(() -> report(link));
        try (Socket s = link) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("Running?")) {
                    s.getOutputStream().write("1\n".getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                } else {
                    keep("command " + line);
                }
            }
        } catch (IOException ended) {
            // the app closed the link
        }
    }

    /** Its state, to the app's status port, once a second while the link lasts: the app may start listening after the link is made. */
    private static void report(Socket link) {
        byte[] connected = "TOUCHSERVER_CONNECTED".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket status = new DatagramSocket()) {
            while (!link.isClosed()) {
                status.send(new DatagramPacket(connected, connected.length, InetAddress.getLoopbackAddress(), 16730));
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException ended) {
            // the server was closed
        }
    }

    static Thread daemon(Runnable work) {
        Thread thread = new Thread(work, "standin");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void close() {
        udp.close();
        try {
            tcp.close();
            // some hosts keep a closed port listening while a thread waits in accept: one last link wakes it
            new Socket(InetAddress.getLoopbackAddress(), tcp.getLocalPort()).close();
        } catch (IOException ignored) {
            // already closed
        }
        try {
            accepting.join(1000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}

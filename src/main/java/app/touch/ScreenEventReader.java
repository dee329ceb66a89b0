/*
 * Receives screen-event text from two sources and passes it, split on spaces, to a ScreenHandler.
 * start builds the single instance. Its constructor binds loopback UDP port 7893 and starts a
 * thread that checks per-session sequence numbers and acknowledges each datagram. run, on a second
 * thread, connects a ScreenSocket and reads newline-terminated lines, reconnecting after failures.
 * Both threads share listener and debugEnabled, and the send methods pass writes on the current
 * ScreenSocket to a cached thread pool.
 */
package app.touch;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenEventReader implements Runnable {
    private static ScreenEventReader instance = null;
    protected BufferedReader reader;
    protected ScreenHandler listener;
    private boolean debugEnabled;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private long lastSession = 0;
    private long lastSeq = 0;
    private ScreenSocket connection = null;
    /**
     * run keeps reading lines while this is true; once it is false, run leaves its loop and closes
     * the connection.
     */
    private boolean running = true;
    private boolean connected = false;
    protected DatagramSocket udpSocket;
    byte[] buffer = new byte[1024];

    DatagramPacket packet;

    private ScreenEventReader() {
        try {
            byte[] buffer = new byte[512];
            byte[] replyBuffer = new byte[4];
            // If binding fails, the SocketException is printed, packet stays unset and no UDP
            // thread is started.
            udpSocket = new DatagramSocket(7893, InetAddress.getLoopbackAddress());
            packet = new DatagramPacket(buffer, buffer.length);

            new Thread("udp screenReader") {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // The buffer is zeroed and reattached on every pass because the
                            // previous pass left replyBuffer set as the packet's data.
                            Arrays.fill(buffer, (byte) 0);
                            packet.setData(buffer);
                            udpSocket.receive(packet);
                            // Datagrams shorter than the 8-byte header (4-byte session, then
                            // 4-byte sequence) are dropped without a reply.
                            if (packet.getLength() < 8) {
                                continue;
                            }
                            byte[] data = packet.getData();
                            long session = readSeq(data, 0);
                            long nextSeq = readSeq(data,4);
                            String str = new String(data, 8, packet.getLength() - 8);
                            MelvivanLog.info("session: " + session + ", nextSeq: " + nextSeq + ", data Socket:" + str);

                            // A new session id or a sequence of 0 restarts tracking and is always
                            // accepted; for example, session 7 arriving after session 6 sets
                            // lastSeq to whatever sequence the packet carries.
                            if (session != lastSession || nextSeq == 0) {
                                lastSession = session;
                                lastSeq = nextSeq;
                            } else {
                                //丢包UDP，丢弃后续除0以外的包
                                if (nextSeq != lastSeq + 1) {
                                    MelvivanLog.error("ScreenEventReader", "Discard | nextSeq = " + nextSeq +
                                            ", receivedSeq = " + lastSeq);
                                    // On a gap, for example lastSeq 5 and nextSeq 7, the reply
                                    // carries 5 as the big-endian bytes 00 00 00 05 and the packet
                                    // is not dispatched; lastSeq stays 5, so only 6 or a reset is
                                    // accepted next.
                                    replyBuffer[3] = (byte)((lastSeq      ) & 0xff);
                                    replyBuffer[2] = (byte)((lastSeq >>  8) & 0xff);
                                    replyBuffer[1] = (byte)((lastSeq >> 16) & 0xff);
                                    replyBuffer[0] = (byte)((lastSeq >> 24) & 0xff);
                                    packet.setData(replyBuffer);
                                    // The reply goes to the address and port the datagram came
                                    // from, because receive filled them into packet.
                                    udpSocket.send(packet);
                                    continue;
                                } else {
                                    lastSeq = nextSeq;
                                }
                            }

                            //回包
                            System.arraycopy(data, 4, replyBuffer, 0, 4);
                            // An accepted datagram is acknowledged by echoing its own four
                            // sequence bytes back to the sender.
                            packet.setData(replyBuffer);
                            udpSocket.send(packet);

                            if(debugEnabled){
                                MelvivanLog.error("ScreenEventReader", "TouchProcessor | Received seq = " + lastSeq + ", events = " + str);
                                String[] ss = str.split(" ");
                                if (listener != null) {
                                    listener.handleEvent(ss);
                                } else {
                                    MelvivanLog.debug("listener null");
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An IOException ends this UDP thread; only constructing another instance
                        // starts a new one.
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static ScreenEventReader getInstance() {
        return instance;
    }

    /**
     * Order matters: the constructor starts the UDP thread first, then debug and the listener are
     * set, and run starts last. Datagrams arriving before that are acknowledged but not
     * dispatched.
     */
    public static void start(Context context){
        instance = new ScreenEventReader();
        HjApp.getInstance().getRuntimeState().setRunning(true);
        instance.setDebugEnabled(true);
        instance.setListener(new YaqiangHandler(context.getApplicationContext()));

        // 运行实例
        new Thread(instance, "ScreenEventReader").start();
    }

    /**
     * Reads four bytes big-endian as an unsigned value; the long mask on the top byte keeps it
     * positive, so 80 00 00 01 gives 2147483649 rather than a negative number.
     */
    private long readSeq(byte[] buffer, int start) {
        long value = 0;
        value |= (buffer[start + 3] << 0) & 0x000000ff;
        value |= (buffer[start + 2] << 8) & 0x0000ff00;
        value |= (buffer[start + 1] << 16) & 0x00ff0000;
        value |= (buffer[start + 0] << 24) & 0xff000000L;
        return value;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Closes any previous ScreenSocket before opening a new one. Returns false if the new socket
     * cannot connect or its stream cannot be opened, and reader is left unchanged in both cases.
     */
    public boolean connect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connection = new ScreenSocket();
        if (!connection.connectIfNeeded()) {
            return false;
        }

        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Blocks the calling thread until connect succeeds, retrying every 3 seconds; an interrupt
     * during the wait is printed and the retries continue.
     */
    public void reconnect() {
        connected = false;
        do {
            boolean connected = connect();
            if (connected) break;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while(true);
        MelvivanLog.info("connect screen socket ok");
    }

    @Override
    public void run() {
        try {
            debugEnabled = true;
            MelvivanLog.debug("SCR:ready to receive socket");
            reconnect();
            MelvivanLog.debug("SCR:start receiving");
            for (;;) {
                try {
                    connected = true;
                    // Reports HID status 2 each time the read loop starts or restarts; the first
                    // call also creates StatusReceiver and its listener thread.
                    StatusReceiver.getInstance().setHidStatus(2);
                    while (running) {
                        // At end of stream readLine returns null, and split then throws
                        // NullPointerException, which takes the reconnect path below.
                        String str = reader.readLine();
                        MelvivanLog.info("data:"+ str);
                        if(debugEnabled){
                            String[] ss = str.split(" ");
                            if (listener != null) {
                                listener.handleEvent(ss);
                            } else {
                                MelvivanLog.debug("listener null");
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    reconnect();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!running) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            connected = false;
            MelvivanLog.debug("----------------------------------screen断开");
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection = null;
            }
        }
    }

    /**
     * The pool runs each write off the caller's thread. Tasks can run in parallel, so two sends
     * may reach the socket in a different order than they were called.
     */
    public void sendCommand(String command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The text is sent with "3" put in front, so "abc" becomes "3abc"; sendRaw below
                // writes its text unchanged.
                connection.writeLine("3" + command);
            }
        });
    }

    public void sendRaw(String command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connection.writeLine(command);
            }
        });
    }

    public void sendWithFlag(final boolean flag, final String cmd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connection.writeEnable(flag, cmd);
            }
        });
    }

    public void resetConnection() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connection.writeReset();
            }
        });
    }

    public ScreenHandler getListener() {
        return listener;
    }

    public void setListener(ScreenHandler listener) {
        this.listener = listener;
    }
}

package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of touches to inject. A worker thread hands each TouchCommand, in order, to the current
 * server (the touch server over UDP, or an in-process client). It remembers which touch ids are
 * down so that clearAll can lift them.
 */
public class TouchImitator {
    private static final String TAG = "TouchImitator";

    /**
     * Where the commands go.
     */
    public interface TouchServer {
        void send(TouchCommand command) throws IOException;

        boolean isConnected();

        void close();
    }

    private static final TouchCommand STOP = TouchCommand.create(-1, TouchActionType.UP, 0, 0);

    private final LinkedBlockingQueue<TouchCommand> queue = new LinkedBlockingQueue<>();
    private final LinkedHashMap<Integer, TouchCommand> downs = new LinkedHashMap<>();
    private volatile TouchServer server;
    private Thread worker;

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(this::loop, TAG);
        worker.start();
    }

    /**
     * The worker sends what is already queued, then ends.
     */
    public synchronized void stop() {
        if (worker == null) {
            return;
        }
        queue.offer(STOP);
        worker = null;
    }

    public void setServer(TouchServer server) {
        TouchServer old = this.server;
        this.server = server;
        if (old != null && old != server) {
            old.close();
        }
    }

    public boolean isConnected() {
        TouchServer s = server;
        return s != null && s.isConnected();
    }

    public void enqueue(TouchCommand command) {
        synchronized (downs) {
            if (command.type == TouchActionType.UP) {
                downs.remove(command.id);
            } else {
                downs.put(command.id, command);
            }
        }
        queue.offer(command);
    }

    /**
     * Drops the queued commands and lifts every touch that is still down where it last was.
     */
    public void clearAll() {
        List<TouchCommand> held;
        synchronized (downs) {
            held = new ArrayList<>(downs.values());
            downs.clear();
        }
        queue.clear();
        for (TouchCommand c : held) {
            queue.offer(TouchCommand.create(c.id, TouchActionType.UP, c.x, c.y));
        }
    }

    private void loop() {
        try {
            while (true) {
                TouchCommand command = queue.take();
                if (command == STOP) {
                    return;
                }
                TouchServer s = server;
                if (s == null) {
                    continue;
                }
                try {
                    s.send(command);
                } catch (IOException e) {
                    MelvivanLog.error(TAG, "send failed: " + command + ", " + e);
                }
            }
        } catch (InterruptedException e) {
            MelvivanLog.warn(TAG, "interrupted");
        }
    }
}

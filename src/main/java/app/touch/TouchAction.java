package app.touch;

import com.melvivan.utman.touchservice.service.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What one mapped key, stick, pad or wheel does on the screen. Events are queued on the
 * DeviceAdapter's thread, where the action presses, moves and lifts touches through the
 * TouchImitator. An action that needs time (taps, repeats, timeouts) runs a timer: while it runs,
 * the adapter calls frame on every frame.
 */
public abstract class TouchAction {
    private static final AtomicInteger timerCount = new AtomicInteger();

    protected final DeviceAdapter device;
    private volatile TouchImitator imitator;
    /** Touches that are down: id, x, y. */
    private final List<int[]> touches = new ArrayList<>();
    /** Touches of taps, lifted on the next frame. */
    private final List<Integer> tapIds = new ArrayList<>();
    private boolean timing;
    private boolean held;
    private volatile boolean busy;

    protected TouchAction(DeviceAdapter device, TouchImitator imitator) {
        this.device = device;
        this.imitator = imitator;
    }

    /**
     * Number of actions whose timer runs now.
     */
    public static int getTimerCount() {
        return timerCount.get();
    }

    public void setImitator(TouchImitator imitator) {
        this.imitator = imitator;
    }

    public void enqueue(TouchEvent event) {
        device.post(() -> onEvent(event));
    }

    /**
     * True while the action holds a touch, runs a timer or is held down.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Lifts every touch and stops the timer.
     */
    public void reset() {
        device.post(this::release);
    }

    protected abstract void onEvent(TouchEvent event);

    /**
     * Called on every frame while the timer runs.
     */
    protected void onFrame(long now) {
    }

    public final void frame(long now) {
        for (Integer id : tapIds) {
            up(id);
        }
        tapIds.clear();
        onFrame(now);
        if (touches.isEmpty() && tapIds.isEmpty() && !held) {
            setTiming(false);
        }
    }

    /**
     * Marks the key as held; the timer then keeps running with no touch down.
     */
    protected void setHeld(boolean held) {
        this.held = held;
        updateBusy();
    }

    protected void setTiming(boolean on) {
        if (on == timing) {
            return;
        }
        timing = on;
        timerCount.addAndGet(on ? 1 : -1);
        device.setTiming(this, on);
        updateBusy();
    }

    protected void release() {
        for (int[] t : new ArrayList<>(touches)) {
            up(t[0]);
        }
        tapIds.clear();
        held = false;
        setTiming(false);
    }

    protected void updateBusy() {
        busy = !touches.isEmpty() || timing || held;
    }

    protected boolean hasTouch() {
        return !touches.isEmpty();
    }

    protected int down(int x, int y) {
        int id = TouchCommand.allocateId();
        touches.add(new int[]{id, x, y});
        imitator.enqueue(TouchCommand.create(id, TouchActionType.DOWN, x, y));
        updateBusy();
        return id;
    }

    protected void move(int id, int x, int y) {
        for (int[] t : touches) {
            if (t[0] == id) {
                t[1] = x;
                t[2] = y;
                imitator.enqueue(TouchCommand.create(id, TouchActionType.MOVE, x, y));
            }
        }
    }

    protected void up(int id) {
        for (int i = 0; i < touches.size(); i++) {
            int[] t = touches.get(i);
            if (t[0] == id) {
                touches.remove(i);
                imitator.enqueue(TouchCommand.create(id, TouchActionType.UP, t[1], t[2]));
                break;
            }
        }
        updateBusy();
    }

    /**
     * Presses at (x, y) and lifts on the next frame.
     */
    protected void tap(int x, int y) {
        tapIds.add(down(x, y));
        setTiming(true);
    }
}

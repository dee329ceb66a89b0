package app.touch;

/**
 * Injects touches through the touch server that TouchService connects to.
 */
public class TouchInjectorModel implements ConnectContract.Model {

    @Override
    public TouchServiceHub getTouchServiceHub() {
        return TouchServiceHub.getInstance();
    }

    @Override
    public boolean isConnected() {
        return getTouchServiceHub().getConnection().isConnected();
    }

    /**
     * A tap: down, 50 ms, up, at screen pixel (x, y).
     */
    @Override
    public void simulateClick(int x, int y) throws InterruptedException {
        TouchImitator imitator = getTouchServiceHub().getConnection();
        int id = TouchCommand.allocateId();
        imitator.enqueue(TouchCommand.create(id, TouchActionType.DOWN, x, y));
        Thread.sleep(50);
        imitator.enqueue(TouchCommand.create(id, TouchActionType.UP, x, y));
    }
}

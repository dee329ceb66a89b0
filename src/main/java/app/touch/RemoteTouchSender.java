package app.touch;

import android.os.RemoteException;

import com.melvivan.utman.IInputEventCallback;

import java.io.IOException;

/**
 * Sends touches to a client of the touch service (a game running in this app, see
 * ViewRootInputProxy) through its IInputEventCallback.
 */
public class RemoteTouchSender implements TouchImitator.TouchServer {
    private final IInputEventCallback callback;

    public RemoteTouchSender(IInputEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void send(TouchCommand command) throws IOException {
        try {
            callback.onTouchEvent(command.id, command.type.code, command.x, command.y);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return callback.asBinder().isBinderAlive();
    }

    @Override
    public void close() {
    }
}

package app.touch;

/**
 * Plain holder; state is 0, and response and listener are null until set.
 */
public class DeviceState extends StateBase {

    private int state;
    private Response response;
    private Listener listener;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

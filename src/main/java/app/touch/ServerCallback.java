package app.touch;

/**
 * Result of ServerInstaller.run: code 0 on success, -1 to -3 on failure.
 */
public interface ServerCallback {
    void onSuccessed(int errorCode, String message);
    void onFailed(int errorCode, String message);
}

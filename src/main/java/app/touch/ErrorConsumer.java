package app.touch;

/**
 * Takes an error that a task could not handle itself.
 */
public interface ErrorConsumer {
    void handleError(Exception e);
}

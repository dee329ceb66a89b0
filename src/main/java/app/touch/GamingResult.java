/*
 * Holds two result parts, both null until assigned, and prints them for logging.
 */
package app.touch;

public class GamingResult {
    public KqzblResult kqzblResult;
    public ZbqResult zbqResult;

    @Override
    public String toString() {
        return "GamingResult{" +
                "mKqzblResult=" + kqzblResult +
                ", mZbqResult=" + zbqResult +
                '}';
    }
}

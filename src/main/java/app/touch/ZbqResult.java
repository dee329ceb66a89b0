/*
 * Holds an int posture code and the isSight flag, with a toString for logs.
 */
package app.touch;

public class ZbqResult {
    public int posture;
    public boolean isSight;

    @Override
    public String toString() {
        return "ZbqResult{" +
                "posture=" + posture +
                ", isSight=" + isSight +
                '}';
    }
}

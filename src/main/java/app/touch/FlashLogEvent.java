package app.touch;

/**
 * Plain holder; log stays null and length stays 0 until the setters run.
 */
public class FlashLogEvent {
    private String log;
    private int length;

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "FlashLogEvent{" +
                "length=" + length +
                ", log='" + log + '\'' +
                '}';
    }
}

/*
 * A mutable holder whose chained setter returns the event itself; a delay of zero or less means no
 * wait.
 */
package app.touch;

//eventbus事件，用于发布重新识别的延迟时长
public class DelayEvent {
    private long delay;

    public long getDelay() {
        return delay;
    }

    public DelayEvent setDelay(long delay) {
        this.delay = delay;
        return this;
    }
}

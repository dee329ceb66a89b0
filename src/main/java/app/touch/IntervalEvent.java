/*
 * Event carrying one interval reading: type 1 is posted by MouseIntervalParser and type 2 by
 * WorkIntervalParser.
 */
package app.touch;

public class IntervalEvent {
    public IntervalEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
    public int type;
    public int value;
}

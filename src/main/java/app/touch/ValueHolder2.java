package app.touch;

/**
 * A single mutable int that is 0 until assigned.
 */
public class ValueHolder2 {


    public int value;
}

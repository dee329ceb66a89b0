package app.touch;

/**
 * values always has four slots; cachedValue is transient, so serializers that honour the modifier
 * skip it.
 */
public class DataBlock {
    public int size;
    public int[] values = new int[4];
    public transient int cachedValue;
}

/*
 * Builds a typed Result from a DeviceState.
 */
package app.touch;

public interface ParserFactory<T extends Result> {
    T create(DeviceState model);
}

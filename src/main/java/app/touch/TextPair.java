/*
 * Plain mutable holder for one string key and its value.
 */
package app.touch;

/**
 * 文本键值对
 */
public class TextPair {
    public String key;
    public String value;
}

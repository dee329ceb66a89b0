package app.touch;

/**
 * The gun the detection last recognised; name is null until one is found.
 */
public class GunModel {
    public String name;

    @Override
    public String toString() {
        return "GunModel{name=" + name + '}';
    }
}

/*
 * Carries one scale value; setScale returns this, so an instance can be built and posted in one
 * expression.
 */
package app.touch;

public class SightInfo {
    public int scale;

    public SightInfo setScale(int scale) {
        this.scale = scale;
        return this;
    }
}

/*
 * Holds the latest accessory result and the current gun; HpjyDetectResult reads both and treats
 * null as no result.
 */
package app.touch;

public class LatestResult {
    public PeijianResult peijianResult;
    public GunModel curGunResult;

    @Override
    public String toString() {
        return "LatestResult{" +
                "mPeijianResult=" + peijianResult +
                ", mCurGunResult=" + curGunResult +
                '}';
    }


}

/*
 * A detection result that is posted to DetectManager2's background handler. latestResult is
 * created in the constructor, so the getters only need to check its inner fields.
 */
package app.touch;

public class HpjyDetectResult extends Placeholder{
    public GamingResult gamingResult;
    public LatestResult latestResult;

    public HpjyDetectResult(){
        latestResult = new LatestResult();
    }

    /**
     * Returns null when no current gun result is set.
     */
    public String getCurGunName(){
        return latestResult.curGunResult==null?null:latestResult.curGunResult.name;
    }

    public int getScope(){//倍率，无配件结果时为0
        return latestResult.peijianResult==null?0:latestResult.peijianResult.scope;
    }


    @Override
    public String toString() {
        return "HpjyDetectResult{" +
                "mGamingResult=" + gamingResult +
                ", mLatestResult=" + latestResult +
                '}';
    }


}

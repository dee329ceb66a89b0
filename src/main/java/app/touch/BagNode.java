package app.touch;

import android.graphics.Bitmap;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.cvdetect.CvDetector;

import org.opencv.core.Rect;

public class BagNode extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

    public void updateBag(Bitmap screenshot, HpjyDetectResult retorno) {
        MelvivanLog.info(getNodeName(), "开启装备栏");
        Rect region = scene.getRect("bag");
        if (CvDetector.findParts(screen, ratio, region).size() > 0) {
            final String scope = CvDetector.getScopeName();
            if (scope != null) {
                retorno.latestResult.peijianResult.scope = Integer.parseInt(scope);
            } else {
                retorno.latestResult.peijianResult.scope = 0;
            }
            final String qiangkou = CvDetector.getSecondPartName();
            retorno.latestResult.peijianResult.qiangkou = qiangkou;
            final String rongqi = CvDetector.getThirdPartName();
            retorno.latestResult.peijianResult.qiangtuo = rongqi;
            final String bao = CvDetector.getFourthPartName();
            retorno.latestResult.peijianResult.woba = bao;
        }
        if (retorno.latestResult.curGunResult != null) {
            MatchCache.getInstance().putEntry(retorno.latestResult.curGunResult.name, retorno.latestResult.peijianResult);
        }
    }

}

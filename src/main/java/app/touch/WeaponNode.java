package app.touch;

import android.graphics.Bitmap;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.cvdetect.CvDetector;

import org.opencv.core.Rect;

import java.util.ArrayList;

public class WeaponNode extends DetectNode {

    private ProbeNodeA probeA = new ProbeNodeA();
    private ProbeNodeB probeB = new ProbeNodeB();
    private ProbeNodeC probeC = new ProbeNodeC();
    private ProbeNodeD probeD = new ProbeNodeD();
    private ProbeNodeF probeF = new ProbeNodeF();
    private Rect sightLoc;

    public void setSight(Rect loc) {
        sightLoc = loc;
    }

    public void detectWeapon(Bitmap screenshot, HpjyDetectResult retorno) {
        MelvivanLog.info(getNodeName(), "装备枪检测");
        Rect region = scene.getRect("keepdown");
        int postureType = 0;
        if (region != null && CvDetector.isKeepdown(screen, ratio, region)) {
            postureType = 1;
        }
        if (postureType == 0) {
            region = scene.getRect("liedown");
            if (region != null && CvDetector.isLiedown(screen, ratio, region)) {
                postureType = 2;
            }
        }
        retorno.gamingResult.zbqResult.posture = postureType;

        MelvivanLog.info(getNodeName(), "装备枪检测 gun 准备检测：");
        Rect gunLoc = scene.getRect("gun");
        if (gunLoc != null && CvDetector.findGun2(screen, gunLoc, retorno.getCurGunName()) != null) {
            String gunName = CvDetector.getMatchedGun();
            if (gunName != null) {
                gunName = CvDetector.findMatchedName(screen, gunLoc, gunName);
                // switching to another gun: take that gun's cached attachments
                if (retorno.latestResult.curGunResult != null && retorno.latestResult.curGunResult.name != null
                        && !retorno.latestResult.curGunResult.name.equals(gunName)) {
                    retorno.latestResult.peijianResult = MatchCache.getInstance().getEntry(gunName);
                    if (retorno.latestResult.peijianResult == null) {
                        retorno.latestResult.peijianResult = new PeijianResult();
                    }
                }
                retorno.latestResult.curGunResult = new GunModel();
                retorno.latestResult.curGunResult.name = gunName;
            }
            MelvivanLog.info(getNodeName(), "装备枪检测 gun " + gunName);
        }
    }

    @Override
    protected boolean initChildren() {
        children = new ArrayList<>(3);
        children.add(probeC);
        children.add(probeD);
        children.add(probeB);
        children.add(probeF);
        children.add(probeA);
        return true;
    }
}

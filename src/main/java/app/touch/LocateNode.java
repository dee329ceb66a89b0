package app.touch;

import android.graphics.Bitmap;

import com.melvivan.cvdetect.CvDetector;

import org.opencv.core.Rect;

public class LocateNode extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

    public void locateAll(Bitmap screenshot, HpjyDetectResult retorno) {
        findAndStore("gaming", this::locateGaming);
        findAndStore("sight", this::locateSight);
        findAndStore("keepdown", this::locateKeepDown);
        findAndStore("liedown", this::locateLieDown);
        findAndStore("bag", this::locateBag);
        findAndStore("gun", () -> locateGun(retorno));

        if (scene.isDirty()) {
            scene.saveLocations();
        }
    }




    // region locator

    @FunctionalInterface
    private interface Locator {
        Rect findLoc();
    }

    private Rect locateGaming() {
        Rect gamingRegion = CvDetector.getTopLeftRegion(screen.grayMat);
        Rect region = CvDetector.findGaming(screen, ratio, gamingRegion);
        if (region != null && !CvDetector.isGaming(screen, ratio, region)) {
            region = null;
        }
        return region;
    }

    private Rect locateSight() {
        return CvDetector.findSightDefault(screen, ratio);
    }

    private Rect locateKeepDown() {
        return CvDetector.findKeepdownDefault(screen, ratio);
    }

    private Rect locateLieDown() {
        return CvDetector.findLiedownDefault(screen, ratio);
    }

    private Rect locateBag() {
        Rect gamingRegion = CvDetector.getRightRegion(screen.grayMat);
        return CvDetector.findBag(screen, ratio, gamingRegion);
    }

    private Rect locateGun(HpjyDetectResult retorno) {
        String gunName = retorno.getCurGunName();
        Rect gunRegion = CvDetector.getBottomRegion(screen.grayMat);
        Rect location = CvDetector.findGun2(screen, gunRegion, gunName);

        if (location == null) {
            location = CvDetector.findGunByName(screen, gunName);
        }
        return location;
    }

    private void findAndStore(String name, Locator locator) {
        if (scene.needsUpdate(name)) {
            Rect region = locator.findLoc();
            if (region != null) {
                scene.putRect(name, region);
            }
        }
    }

    // endregion

}

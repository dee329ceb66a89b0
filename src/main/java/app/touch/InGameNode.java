package app.touch;

import android.graphics.Bitmap;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.ResourceLoader;

import org.opencv.core.Rect;

import java.util.ArrayList;

public class InGameNode extends DetectNode {

    private BagNode bagNode = new BagNode();
    private ProbeNodeE probeE = new ProbeNodeE();
    private WeaponNode weaponNode = new WeaponNode();
    private ZbqResult lastResult;

    public void detectInGame(Bitmap screenshot, HpjyDetectResult retorno) {
        MelvivanLog.info(getNodeName(), "游戏中检测");
        boolean foundBag = foundBag();
        if (foundBag) {
            retorno.latestResult.peijianResult = new PeijianResult();
            retorno.gamingResult.zbqResult = lastResult;
            bagNode.updateBag(screenshot, retorno);
        }
        // detectCount: 1 = bag open with a scope, 2 = bag closed after that
        if (foundBag) {
            if (retorno.getScope() > 0) {
                CvDetector.detectCount = 1;
            } else {
                CvDetector.detectCount = 0;
            }
        } else if (CvDetector.detectCount == 1) {
            CvDetector.detectCount = 2;
        }
        if (!foundBag) {
            Rect sightLoc = scene.getRect("sight");
            ZbqResult zbqResult = null;
            Rect scopeRegion = null;
            if (sightLoc != null) {
                boolean  sighting = CvDetector.isSight(screen, ratio, sightLoc);
                if (sighting) {
                    MelvivanLog.log("识别到已开镜");
                    zbqResult = new ZbqResult();
                    retorno.gamingResult.zbqResult = zbqResult;
                    retorno.gamingResult.zbqResult.isSight = true;
                    weaponNode.setSight(sightLoc);
                    weaponNode.detectWeapon(screenshot, retorno);
                } else {
                    MelvivanLog.log("识别到未开镜");

                    boolean didSee = CvDetector.findSight(screen, ratio, sightLoc) != null;
                    if (!didSee) {
                        didSee = CvDetector.findFastSight(screen, ratio, sightLoc) != null;
                    }

                    if (didSee) {
                        zbqResult = new ZbqResult();
                        retorno.gamingResult.zbqResult = zbqResult;
                        retorno.gamingResult.zbqResult.isSight = false;
                        weaponNode.setSight(sightLoc);
                        weaponNode.detectWeapon(screenshot, retorno);
                        String scopeStr = String.valueOf(retorno.getScope());
                        int accuracy = 0;
                        Rect scopeLoc = scene.getRect("scope");
                        if (scopeLoc != null) {
                            scopeRegion = CvDetector.searchScope(screen, scopeLoc, scopeStr);
                            accuracy = 1;
                        }
                        if (scopeRegion == null) {
                            Rect scopeFound = CvDetector.getScopeRegion(screen.grayMat);
                            if (accuracy == 1) {
                                scopeFound.x = scopeLoc.x - 20;
                                scopeFound.width = screen.grayMat.width() - scopeFound.x;
                            }
                            scopeRegion = CvDetector.searchScope(screen, scopeFound, scopeStr);
                            accuracy = 2;
                        }
                        if (scopeRegion == null && CvDetector.detectCount == 2) {
                            scopeRegion = CvDetector.findScope2(screen, scopeStr);
                            accuracy = 3;
                        }
                        if (scopeRegion != null) {
                            if (retorno.latestResult.peijianResult == null) retorno.latestResult.peijianResult = new PeijianResult();
                            retorno.latestResult.peijianResult.scope = Integer.parseInt(CvDetector.getScopeName());
                            if (retorno.latestResult.peijianResult.scope == 8 || retorno.latestResult.peijianResult.scope == 6 || retorno.latestResult.peijianResult.scope == 3) {
                                int opticOld = retorno.latestResult.peijianResult.scope;
                                String matchedName = CvDetector.findBestKey("findScope", screen, ResourceLoader.sightMats, scopeRegion, true);
                                if (matchedName != null) {
                                    opticOld = Integer.valueOf(matchedName);
                                }
                                CvDetector.setScopeName(String.valueOf(opticOld));
                                retorno.latestResult.peijianResult.scope = opticOld;
                            }
                            if (accuracy > 1 && scopeRegion != null) {
                                scene.putRect("scope", scopeRegion);
                                scene.saveLocations();
                            }
                        } else {
                            MelvivanLog.error("scope", "scopeType = " + accuracy);
                        }
                        CvDetector.detectCount = 0;
                    }
                }
            }
            lastResult = zbqResult;
        }
    }

    @Override
    protected boolean initChildren() {
        children = new ArrayList<>(3);
        children.add(bagNode);
        children.add(probeE);
        children.add(weaponNode);
        return true;
    }

    private boolean foundBag() {
        Rect region = scene.getRect("bag");
        if (region != null) {
            Rect gunRegion = CvDetector.findBag(screen, ratio, region);
            return gunRegion != null;
        }

        return false;
    }

}

package app.touch;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.ImageFinder;
import com.melvivan.cvdetect.MatBundle;

import org.greenrobot.eventbus.EventBus;
import org.opencv.core.Rect;

import java.util.ArrayList;

public class GamingRootNode extends DetectNode {

    private InGameNode inGameNode = new InGameNode();
    private LocateNode locateNode = new LocateNode();
    private LatestResult lastState = new LatestResult();
    private Gson gson = new Gson();

    public void runFrame(Bitmap screenshot, HpjyDetectResult retorno) {
        markStart();
        retorno.latestResult = lastState;
        MatBundle tool = ImageFinder.createImageBundle(screenshot, 0.0f);
        setScreen(tool, 0.0f);

        boolean gaming = false;
        locateNode.locateAll(screenshot, retorno);
        Rect location = scene.getRect("gaming");
        if (location != null) {
            gaming = CvDetector.isGaming(screen, ratio, location);
            if (gaming) {
                retorno.gamingResult = new GamingResult();
                inGameNode.detectInGame(screenshot, retorno);
            }
        }
        if (gaming) {
            MatchCache.getInstance().resetCount();
        } else {
            MatchCache.getInstance().incrementCount();
        }
        EventBus.getDefault().post(retorno);

        tool.release();
        lastState = retorno.latestResult;
    }

    @Override
    protected boolean initChildren() {
        children = new ArrayList<>(2);
        children.add(inGameNode);
        children.add(locateNode);
        return true;
    }

    public void bindScene(LocationMap scene) {
        setScene(scene);
    }

}

package app.touch;

import com.melvivan.cvdetect.MatBundle;

import java.util.ArrayList;

public abstract class DetectNode {

    protected ArrayList<DetectNode> children;
    protected  LocationMap scene;
    protected MatBundle screen;
    protected float ratio;
    private final String timeCostTag = "timecost";
    private long startTime;

    protected void setScene(LocationMap scene) {
        this.scene = scene;
        if (children == null && !initChildren()) {
            return;
        }
        for(DetectNode child : children) {
            child.setScene(scene);
        }
    }
    protected void  setScreen(MatBundle scene, float ratio) {
        this.screen = scene;
        this.ratio = ratio;
        if (children == null && !initChildren()) {
            return;
        }
        for(DetectNode child : children) {
            child.setScreen(scene, ratio);
        }
    }

    protected abstract boolean initChildren();
    protected String getNodeName() {
        return "DetectNode"; //基类命名
    }

    protected void markStart() {
        startTime = System.currentTimeMillis();
    }

}

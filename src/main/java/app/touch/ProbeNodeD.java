package app.touch;

public class ProbeNodeD extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

}

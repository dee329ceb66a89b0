package app.touch;

public class ProbeNodeB extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

}

package app.touch;

public class ProbeNodeA extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }
}

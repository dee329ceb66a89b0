package app.touch;

public class ProbeNodeE extends DetectNode {
    @Override
    protected boolean initChildren() {
        return false;
    }

}

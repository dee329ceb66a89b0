package app.touch;

public class ProbeNodeC extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

}

package app.touch;

public class ProbeNodeF extends DetectNode {

    @Override
    protected boolean initChildren() {
        return false;
    }

}

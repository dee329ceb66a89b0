package app.touch;

/**
 * Axis packet of AltPacketStrategy. The tree does not say how its layout differs from AxisPacket,
 * so it carries the same bytes.
 */
public class AltAxisPacket extends AxisPacket {

    public AltAxisPacket(int leftX, int leftY, int rightX, int rightY, int lt, int rt, int hatX, int hatY) {
        super(leftX, leftY, rightX, rightY, lt, rt, hatX, hatY);
    }
}

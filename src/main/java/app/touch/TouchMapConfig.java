package app.touch;

/**
 * Header bytes 2 to 5 of a touch map read back from the device: config type, profile, config
 * count and slot. The slot holds the game id (ConfigTransfer writes the game id as the slot).
 */
public class TouchMapConfig {
    private byte byte2;
    private byte byte3;
    private byte byte4;
    private byte byte5;

    public void setByte2(byte byte2) {
        this.byte2 = byte2;
    }

    public void setByte3(byte byte3) {
        this.byte3 = byte3;
    }

    public void setByte4(byte byte4) {
        this.byte4 = byte4;
    }

    public void setByte5(byte byte5) {
        this.byte5 = byte5;
    }

    public int getGameId() {
        return byte5 & 0xFF;
    }
}

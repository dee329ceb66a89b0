package com.melvivan.utman.app;

/**
 * The repeated-connection window of the connect screens: flag counts the attempts on the device
 * whose address is the label, timestamp is when the series began.
 */
public class StatusHolder {
    private byte flag;
    private long timestamp;
    private String label;

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

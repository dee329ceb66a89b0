/*
 * Holds five int settings through getters and setters without encoding or range checks; unset
 * values read as 0.
 */
package com.melvivan.utman.hjdevice.packet.v1;

public class ConfigPacket extends PacketBase {
    private int valueA;
    private int valueB;
    private int valueC;
    private int valueD;
    private int valueE;

    public ConfigPacket() {
    }

    public int getValueA() {
        return this.valueA;
    }

    public void setValueA(int valueA) {
        this.valueA = valueA;
    }

    public int getValueB() {
        return this.valueB;
    }

    public void setValueB(int valueB) {
        this.valueB = valueB;
    }

    public int getValueC() {
        return this.valueC;
    }

    public void setValueC(int valueC) {
        this.valueC = valueC;
    }

    public int getValueD() {
        return this.valueD;
    }

    public void setValueD(int valueD) {
        this.valueD = valueD;
    }

    public int getValueE() {
        return this.valueE;
    }

    public void setValueE(int valueE) {
        this.valueE = valueE;
    }
}

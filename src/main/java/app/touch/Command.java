/*
 * Holds a two-byte command, taken from bytes 4 and 5 of a raw packet or from two ints cut to their
 * low eight bits, and compares by value so it can serve as a map or set key.
 */
package app.touch;

import java.util.Objects;

public class Command {
    private byte cmdCode;
    private byte cmdParam;

    public static Command fromPacket(byte[] rawPacket) {
        return new Command(rawPacket[4], rawPacket[5]);
    }

    public Command(int code, int param) {
        this.cmdCode = (byte) (code);
        this.cmdParam = (byte) (param);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Command command = (Command) o;
        return cmdCode == command.cmdCode &&
                cmdParam == command.cmdParam;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmdCode, cmdParam);
    }

    @Override
    public String toString() {
        // Integer.toHexString sign-extends the byte, so a code of 0x80 prints as ffffff80.
        return "Command[" + Integer.toHexString(cmdCode) + ":" + Integer.toHexString(cmdParam) + "]";
    }
}

package app.touch;

public class SetAudioCommand extends UsbPacket {



    /**
     * Target 4, command 117; only the low 8 bits of the state are sent.
     */
    public SetAudioCommand(int audioState) {
        super(4, 117, audioState);
    }
}

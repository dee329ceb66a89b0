package app.touch;

public class SetK5ExtraCommand extends UsbPacket {


    public SetK5ExtraCommand(int repeatLevel) {
        // Fourteen payload bytes: four zeros, six ones, repeatLevel at index 10, then three ones.
        super(1, 28,
                0, 0, 0, 0,
                1, 1, 1, 1,
                1, 1, repeatLevel,
                1,
                1,
                1
        );
    }
}

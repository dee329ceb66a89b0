/*
 * Handles module 3 command 0x55 at fixed offsets. A type byte of 0x02 at offset 6 stores the two
 * bytes at 7 and 8 as the updater git version; any other type stores 0.
 */
package app.touch;

public class UpdaterVersionParser extends BaseParser {
    public UpdaterVersionParser() {
        super(3, 0x55);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection receiver) {
        byte type = frame[6];
        if(type == 0x02){
            int gitVerNo = readInt(frame, 7);
            receiver.getHjDevice().setD4UpdaterGitVer(gitVerNo);
        }else{
            receiver.getHjDevice().setD4UpdaterGitVer(0);
        }

    }
}

package app.touch;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

import java.util.Arrays;

public class UsbConnectionStrategy {

    protected ParserManager responseDispatcher;
    HjUsbConnection device;
    private boolean connected;

    public UsbConnectionStrategy(HjUsbConnection device) {
        this.connected = false;
        this.device = device;
        this.responseDispatcher = new ParserManager(device);
    }

    public void onOpen() {
    }

    public void onLog(String s) {
    }

    /**
     * Splits the buffer into length-prefixed frames and dispatches each frame's payload without
     * its 4-byte header.
     */
    public void onReceive(byte[] bytes, int size) {
        MelvivanLog.infoWithTag("UsbConnectionStrategy", "onReceive:" + BytesFormatter.toHexString(bytes, true));
        // Reading stops at whichever is shorter, so a size larger than the array never indexes
        // past it.
        int limit = Math.min(size, bytes.length);
        // Two bytes are needed for the length field, so a single trailing byte is ignored.
        for (int i = 0; i + 1 < limit; ) {
            int len = ByteUtils2.toInt(bytes[i], bytes[i + 1]);
            // A zero length ends parsing, so trailing zero bytes are not treated as frames.
            if (len == 0) {
                break;
            }
            // A frame must hold its header and fit in what remains; otherwise the rest of the
            // buffer is dropped. For len 10 at i 0, bytes 4 to 9 are dispatched and the next frame
            // starts at 10.
            if (len < 4 || len > limit - i) {
                MelvivanLog.infoWithTag("UsbConnectionStrategy", "invalid frame length:" + len);
                break;
            }
            // each frame starts with a 4-byte header; the length covers the whole frame
            byte[] response = Arrays.copyOfRange(bytes, i + 4, i + len);
            responseDispatcher.dispatch(response);
            i += len;
        }
    }

    public void disconnect() {
        device.notifyDisconnected();
    }

    public void send(UsbPacket packet) {
        device.transport.enqueue(packet);
        MelvivanLog.infoWithTag("UsbConnectionStrategy", "send:" + packet.toString());
    }


    /**
     * Base queries and reset; the parameter packet, which reads the selected device and its version, follows once the
     * device has answered its version (HjUsbConnection.notifyConnected).
     */
    public void sendInitialCommands() {
        sendBaseCommands();
    }


    public void sendBaseCommands() {
        send(new QueryDeviceCommand());
        send(new QueryInfoCommand());
        send(new ResetCommand());
        send(new QueryBaseCommand());
    }

    public void setMode(int mode) {
        send(new SetModeCommand(mode));
    }

    public void sendParams(ParamsPacketBuilder builder) {
        byte[] paramsBytes = builder.buildPacket();
        MelvivanLog.error("paramsLength:" + paramsBytes.length);
        ParamsCommand paramsCommand = new ParamsCommand(paramsBytes);
        send(paramsCommand);
        MouseBean mouseBean = builder.getParams().getMouse();
        // The reset time is only sent to devices at version 8.8.199 or later, and only when the
        // parameters carry mouse settings.
        if (device.getHjDevice().getDeviceVersion().compareTo(new DeviceVersionBean(8, 8, 199)) >= 0) {
            // =============下发压枪时长============
            if (mouseBean != null) {
                this.send(new ResetTimeCommand(mouseBean.getAttribute().getResetTime()));
            }
        }
    }


    public void sendData(byte[] bytes) {
        send(new WriteDataCommand(bytes));
    }

    public void sendQueryStates() {

        send(new QueryGunStateCommand());
        send(new QueryFireStateCommand());
    }

    public void sendQueryInfo() {
        send(new QueryInfoCommand());
        send(new QueryDeviceCommand());

    }

    public void setOrientation(int orientation) {
        send(new SetOrientationCommand(orientation));
    }

    public void setLayout(int layout) {
        send(new SetLayoutCommand(layout));
    }

    public void sendRaw(byte op, byte[] bytes) {
        byte[] packet = new byte[bytes.length + 1];
        packet[0] = op;
        System.arraycopy(bytes, 0, packet, 1, bytes.length);
        send(new WriteBytesCommand(packet));
    }

    public void setKeyMapping(int angle, int key, int type, int keyPosition) {

        send(new SetKeyMappingCommand(angle, key, type, keyPosition));
    }

    public void setFireRate(int rate) {
        send(new SetFireRateCommand(rate));
    }

    public void sendOad(int ota_index, byte[] bytes) {
        send(new OadCommand(ota_index, bytes));
    }
}

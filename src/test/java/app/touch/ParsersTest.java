package app.touch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.TestSupport;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.KeyMapper;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.hjdevice.packet.v1.HybridPacketParser;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The readers of what a gamepad sends: v1 frames out of the Bluetooth byte stream, the USB key and mouse report,
 * the V2 version read, and the name rules that pick a pad's type.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private DeviceConnection connection;

    @Before
    public void setUp() {
        TestSupport.setUp();
        HJDeviceService service = Gamepad.hostDeviceService();
        connection = new DeviceConnection(service, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55"));
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void v1FramesAreTakenWholeFromTheStreamAndBadOnesDropped() {
        PacketParser parser = new HybridPacketParser();
        // small, so that frames wrap round its end
        RingBuffer stream = new RingBuffer(10);
        // a frame split across two notifications waits for its rest
        stream.write(bytes(0x67, 0x05, 0x01));
        assertFalse(parser.parsePacket(stream, connection));
        assertEquals(3, stream.available());
        stream.write(bytes(0x10, 0x7d, 0x67, 0x04));
        assertTrue(parser.parsePacket(stream, connection));
        assertEquals(2, stream.available());
        // an unknown command is read past; the frame after it wraps round the buffer's end
        stream.write(bytes(0x30, 0x9b, 0x67, 0x04, 0x02, 0x6d));
        assertTrue(parser.parsePacket(stream, connection));
        assertEquals(4, stream.available());
        assertTrue(parser.parsePacket(stream, connection));
        assertEquals(0, stream.available());
        assertFalse(parser.parsePacket(stream, connection));
        // a bad checksum or a bad start drops all that is held
        stream.write(bytes(0x67, 0x04, 0x01, 0x6d, 0x67, 0x04, 0x01, 0x6c));
        assertFalse(parser.parsePacket(stream, connection));
        assertEquals(0, stream.available());
        stream.write(bytes(0x66, 0x04, 0x01, 0x6b));
        assertFalse(parser.parsePacket(stream, connection));
        assertEquals(0, stream.available());
    }

    @Test
    public void usbReportGivesButtonMouseWheelAndKeyEventsByChange() {
        List<String> events = new ArrayList<>();
        HJDevice pad = new HJDevice("C0:11:22:33:44:55", "K5");
        pad.setDeviceVersion(new DeviceVersionBean(8, 10));
        HjUsbConnection usb = new HjUsbConnection(RuntimeEnvironment.getApplication(), new HjUsbConnection.Listener() {
            public void onHatMoved(HJDevice d, int x, int y) { events.add("move " + x + "," + y); }
            public void onKeyEvent(HJDevice d, KeyEventArgs args) { events.add(args.getKey() + ":" + args.getAction()); }
            public void onConnected(HjUsbConnection c) { }
            public void onDisconnected(HjUsbConnection c) { }
        }) {
            @Override
            public HJDevice getHjDevice() {
                return pad;
            }
        };
        ParserManager parsers = new ParserManager(usb);
        int k4 = KeyMapper.remapKeyCode(304), k5 = KeyMapper.remapKeyCode(305), mod1 = KeyMapper.remapKeyCode(291);
        // buttons 0 and 3, x 0x0102, y -1, a wheel step (too old a pad for it), modifier bit 1, key 4
        parsers.dispatch(Gamepad.packet(1, 1, bytes(0x09, 0x02, 0x01, 0xff, 0xff, 1, 0x02, 0, 4)));
        assertEquals(Arrays.asList("25:1", "34:1", "move 258,-1", mod1 + ":1", k4 + ":1"), events);
        events.clear();
        // a slot of 1 (too many keys) leaves the keys as they were
        parsers.dispatch(Gamepad.packet(1, 1, bytes(0x08, 0, 0, 0, 0, 0, 0x02, 0, 5, 1)));
        assertEquals(Arrays.asList("25:0"), events);
        events.clear();
        pad.setDeviceVersion(new DeviceVersionBean(8, 11));
        parsers.dispatch(Gamepad.packet(1, 1, bytes(0x08, 0, 0, 0, 0, -1, 0, 0, 5)));
        assertEquals(Arrays.asList("29:1", "29:0", mod1 + ":0", k5 + ":1", k4 + ":0"), events);
    }

    @Test
    public void v2VersionReadSetsSlotGitAndChip() {
        V2Protocol protocol = new V2D3Protocol(connection.getDevice());
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(BleUuids.hidOutputCharacteristic, 0, 0);
        version.setValue(bytes(0, 0, 3, 9, 0x42, 16, 0, 0, 0x34, 0x12));
        protocol.handleRead(version, connection);
        HJDevice device = connection.getDevice();
        assertEquals(0, new DeviceVersionBean(9, 3).setV_git(0x1234).compareTo(device.getDeviceVersion()));
        assertEquals(16, device.getDeviceIC());
        assertEquals(FirmwareInfo.ImageSlot.B, device.getFirmwareInfo().image);
        // an unknown image id leaves no firmware info; a short value no git number and the chip as it was
        version.setValue(bytes(0, 0, 3, 9, 0x43));
        protocol.handleRead(version, connection);
        assertNull(device.getFirmwareInfo());
        assertEquals(0, new DeviceVersionBean(9, 3).compareTo(device.getDeviceVersion()));
        assertEquals(16, device.getDeviceIC());
    }

    @Test
    public void namesGiveTypeSubTypeAndChip() {
        assertEquals(3, DeviceNameUtils.getDevTypeByName("hj d3"));
        assertEquals(6, DeviceNameUtils.getDevTypeByName("HJ K3 U0A1"));
        assertEquals(2, DeviceNameUtils.getDevTypeByName("MelviVan Pro 2"));
        assertEquals(387, DeviceNameUtils.getDevTypeByName("K5"));
        assertEquals(-1, DeviceNameUtils.getDevTypeByName("Mouse"));
        assertEquals(-1, DeviceNameUtils.getDevTypeByName(""));
        assertEquals(31, DeviceNameUtils.getDevSubTypeByName("HJ K3 U0A1"));
        assertEquals(32, DeviceNameUtils.getDevSubTypeByName("HJ Pad   D1f0"));
        assertEquals(0, DeviceNameUtils.getDevSubTypeByName("HJ K3 U0A"));
        assertEquals(16, DeviceNameUtils.getDevIcByName("hj d3 x"));
        assertEquals(254, DeviceNameUtils.getDevIcByName("Mouse"));
        assertTrue(DeviceNameUtils.isHJCompatibleName("HJ Pad D1f0"));
        assertFalse(DeviceNameUtils.isHJCompatibleName("Mouse"));
    }
}

package app.touch;

import com.google.gson.Gson;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The bytes a key map becomes for the controller: ParamsPacketBuilder framing and KeyPacketBuilder records. */
@RunWith(RobolectricTestRunner.class)
public class ParamsPacketBuilderTest {
    private static final String REPEAT_KEY = "{\"keys\":[{\"keyCode\":25,\"attribute\":{\"onDown\":{\"type\":7,\"x\":100,\"y\":200},\"freq\":5}}]}";

    @Rule
    public GameSession game = new GameSession(2, -1);

    private byte[] build(int deviceType, DeviceVersionBean firmware) {
        game.device = new HJDevice("00:11:22:33:44:55", "pad");
        game.device.setDeviceType(deviceType);
        game.device.setDeviceVersion(firmware);
        ParamsPacketBuilder builder = new ParamsPacketBuilder();
        builder.setType(0);
        builder.setSlot(7);
        builder.setParams(new Gson().fromJson(REPEAT_KEY, ParamsBean.class));
        return builder.buildPacket();
    }

    @Test
    public void packetIsHandshakeThenSectionCountAndLength() {
        byte[] packet = build(2, new DeviceVersionBean());

        assertArrayEquals(new byte[]{0x02, 0x01, 0x02, 0, 0x02, 7}, Arrays.copyOf(packet, 6));
        assertEquals("description000000000000000000000", new String(packet, 6, 32, StandardCharsets.US_ASCII));
        assertEquals(1, packet[38]);
        assertEquals(packet.length - 41, (packet[39] & 0xFF) | (packet[40] & 0xFF) << 8);
        // repeat key 25: shortcut code 1, mode 3, delay 112 for rate 5, then the point
        assertArrayEquals(new byte[]{(byte) 0x81, 1, 1, 3, 112}, Arrays.copyOfRange(packet, 41, 46));
    }

    @Test
    public void newUsbFirmwareGetsConfigType3AndTheAimMarker() {
        byte[] packet = build(0x103, new DeviceVersionBean(8, 10, 10));

        assertEquals(3, packet[2]);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0}, Arrays.copyOfRange(packet, packet.length - 2, packet.length));
    }

    @Test
    public void k5CountsRepeatRateDownFrom50AndAddsStanceKeys() {
        byte[] packet = build(387, new DeviceVersionBean());

        assertEquals((byte) ((50 - 5) * 5), packet[45]);
        // stand, squat and prone shortcuts (0x88, one command, index 0..2), then the aim marker
        assertArrayEquals(new byte[]{(byte) 0x88, 1, 2, (byte) 0xF0, 0}, Arrays.copyOfRange(packet, packet.length - 5, packet.length));
    }

    @Test
    public void aMacroSlideMovesItsDistanceIn15MsSteps() {
        MacroPacketBuilder builder = new MacroPacketBuilder();
        builder.setMacro(new Gson().fromJson("{\"actions\":[{\"type\":102,\"startX\":0,\"startY\":0,\"endX\":100,\"endY\":0,\"slideDuration\":150}]}", MacroUtmanBean.class));
        byte[] packet = builder.buildPacket();

        // press at the start point, then the move: 100 px in 150 ms is 10 px a 15 ms step
        assertEquals(0x02, packet[5]);
        assertEquals(10, packet[6]);
    }
}

package com.melvivan.utman.hjdevice;

import android.content.Context;

import com.melvivan.utman.IConnectionServiceInterface;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Gamepad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in K5 (standin.Gamepad, over standin.UsbCable) plugged in and opened through the app's own
 * HJDeviceService, as its USB start does.
 */
public final class UsbWire {

    private UsbWire() {
    }

    /** Plugs the K5 in and waits until the app has it as its device. */
    public static Gamepad connectK5() throws InterruptedException {
        Gamepad pad = Gamepad.attachUsb();
        Context app = RuntimeEnvironment.getApplication();
        HJDeviceManager.getInstance().setService(IConnectionServiceInterface.Stub.asInterface(Gamepad.hostDeviceService().onBind(null)));
        HJDeviceManager.getInstance().startUsbConnection(app);
        await(() -> HJDeviceManager.getInstance().getSelectedHJDevice() != null
                && HJDeviceManager.getInstance().getSelectedHJDevice().isUsbDevice());
        return pad;
    }

    /** Waits for the pad's answers: the app's USB sender sends one frame per 20 ms of the main clock, so it moves on. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}

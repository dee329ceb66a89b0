/*
 * Chooses a USB transport at construction, preferring an attached accessory over a host-mode
 * device, and relays what that transport reports to a Listener. Key and hat events go straight to
 * the Listener; connect and disconnect also send a local broadcast carrying the HJDevice. Outgoing
 * mode changes and parameter packets are handed to the transport's UsbConnectionStrategy. When
 * neither an accessory nor a device is found, hjDevice and transport stay null, so the methods
 * that use transport need a device to have been found.
 */
package app.touch;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgsPool;

import org.greenrobot.eventbus.EventBus;

/**
 * usb发送数据的类，也是数据和服务层的
 * 桥梁，服务层获取数据后，在这里有的是要经过解析后在返回去，所以
 * 该类提供了一些get解析后数据的方法
 */
public class HjUsbConnection {
    public interface Listener {
        void onHatMoved(HJDevice connection, int which, int degree);

        void onKeyEvent(HJDevice connection, KeyEventArgs args);

        void onConnected(HjUsbConnection connection);

        void onDisconnected(HjUsbConnection connection);
    }

    private HjUsbConnection.Listener listener;
    private Context context;
    private HJDevice hjDevice;

    UsbTransport transport;
    private DataBlock keyboardState = new DataBlock();

    /**
     * Set by notifyConnected and not cleared anywhere in this class, so only the first connect
     * reaches the listener.
     */
    private boolean connected = false;

    public HjUsbConnection(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;
        UsbAccessory accessory = UsbUtils.findAccessory(context);
        UsbDevice device = UsbUtils.findDevice(context);
        if (accessory != null) {
            hjDevice = new HJDevice(this);
            hjDevice.setDeviceIC(19);
            MelvivanLog.debug("getAccessory:" + accessory.toString());
            transport = new UsbAccessoryConnection(context, accessory, this);
            // A transport whose setup failed leaves running false; then no initial commands are
            // sent, and the listener hears a disconnect before onConnected has ever run.
            if (transport.isRunning()) {
                transport.startTransport();
            } else {
                MelvivanLog.warn("accessory closed");
                listener.onDisconnected(this);
            }
        } else if (device != null) {
            MelvivanLog.warn("K5NAme:" + device.getProductId() + ",vid:" + device.getVendorId());
            hjDevice = new HJDevice(this);
            hjDevice.setDeviceName("K5");
            hjDevice.setDeviceType(387);
            hjDevice.setDeviceIC(20);
            MelvivanLog.debug("getUsbDevice:" + device.toString());
            transport = new UsbDeviceTransport(context, device, this);
            if (transport.isRunning()) {
                transport.startTransport();
            } else {
                MelvivanLog.warn("usbdevice closed");
                listener.onDisconnected(this);
            }
        } else {
            MelvivanLog.info("HJUsbDeviceConnection", "err connection no accessory");
        }
    }

    public void onKeyEvent(int keyCode, int action) {
        // The listener always gets the event first; the EventBus posts that follow happen only for
        // action 1.
        listener.onKeyEvent(hjDevice, KeyEventArgsPool.getInstance().obtain(keyCode, action));
        if (keyCode == 26 && action == 1) {
            EventBus.getDefault().post(new SightInfo().setScale(keyCode));
        }
        if (IdSet.contains(keyCode) && action == 1) {
            EventBus.getDefault().post(new DelayEvent().setDelay(600L));
        }
        MelvivanLog.info("HJUsbDeviceConnection", "onKey: code:" + keyCode + " action:" + action);
    }

    public void onRawEvent(int which, int degree) {
        listener.onHatMoved(hjDevice, which, degree);
    }

    public void sendCommand(int mode) {
        // setMode and sendParams do the encoding; this class only reaches the strategy through the
        // transport.
        transport.getDataHandler().setMode(mode);
    }

    public void sendPacket(ParamsPacketBuilder packet) {
        transport.getDataHandler().sendParams(packet);
    }

    public void notifyConnected() {
        // Repeat calls return early, so the listener call, the parameter send and the broadcast
        // each happen once per object.
        if (connected) {
            return;
        }
        listener.onConnected(this);
        connected = true;
        // Right after the listener is told, the current parameter set from the runtime state goes
        // to the device through sendPacket.
        sendPacket(HjApp.getInstance().getRuntimeState().getParamsBuilder());

        // 向所有注册监听此广播的接收器发送信息意味着usb设备连接成功
        Intent intent = new Intent("ACTION_USB_DEVICE_CONNECTED_");
        intent.putExtra("EXTRA_DEVICE_USB", hjDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void notifyDisconnected() {
        MelvivanLog.debug("notifyDeviceDisconnected");
        // Unlike notifyConnected, there is no guard here, so each call notifies the listener and
        // broadcasts again.
        listener.onDisconnected(this);

        // 向所有注册监听此广播的接收器发送信息意味着usb设备断开连接
        Intent intent = new Intent("ACTION_USB_DEVICE_DISCONNECTED_");
        intent.putExtra("EXTRA_DEVICE_USB", hjDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public HJDevice getHjDevice() {
        return hjDevice;
    }

    public UsbConnectionStrategy getDataHandler() {
        return transport.getDataHandler();
    }

    public DataBlock getKeyboardState() {
        return keyboardState;
    }

    public boolean isConnected() {
        return connected;
    }
}

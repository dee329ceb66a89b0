package app.touch;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Start-up work behind the waiting screen: binding the device service, starting the touch
 * server, and finding the device to continue with.
 */
public class WaittingModel implements BluetoothContract.Model {

    @Override
    public RxPermissions getPermissions(FragmentActivity activity) {
        return new RxPermissions(activity);
    }

    /**
     * The selected device is asked of the device service bound here.
     */
    @Override
    public BluetoothDevice getSelectedDevice() {
        return HJDeviceManager.getInstance().getSelectedBluetoothDevice();
    }

    /**
     * The bonded device whose name was last selected, or null.
     */
    @Override
    public BluetoothDevice getDeviceByAddress() {
        String name = (String) PrefsManager.getInstance().getValue("sp_selected_dev_name", "");
        for (BluetoothDevice device : HJDeviceManager.getInstance().getBondedHJDevices()) {
            if (name.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void prepare(Context context) {
        HJDeviceManager.getInstance().bindDeviceService(context.getApplicationContext());
    }

    /**
     * Drops the selection; selecting a device again keeps it only while it is connected.
     */
    @Override
    public void reset() {
        HJDeviceManager.getInstance().setSelectedDevice(null);
    }

    /**
     * Installs and starts the touch server on the calling thread.
     */
    @Override
    public void connect(Context context, ServerCallback callback) {
        new ServerInstaller(context, callback).run();
    }
}

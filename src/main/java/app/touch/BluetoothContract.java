/*
 * Contract for a Bluetooth screen: the model gets runtime permissions for an activity, prepares
 * and resets its state, exposes devices, and connects while reporting to a ServerCallback. The
 * view itself implements ServerCallback, so it can be passed to connect directly.
 */
package app.touch;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class BluetoothContract {

	public interface Model extends IModel {
		RxPermissions getPermissions(FragmentActivity activity);

		BluetoothDevice getSelectedDevice();

		BluetoothDevice getDeviceByAddress();

		void prepare(Context context);

		void reset();

		void connect(Context context, ServerCallback callback);
	}

	public interface View2 extends IView, ServerCallback {
		FragmentActivity getActivity();

		void showDismissDialog();
	}
}

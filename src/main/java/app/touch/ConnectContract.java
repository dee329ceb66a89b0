package app.touch;

import android.support.v4.app.FragmentActivity;

public class ConnectContract {

	public interface Model extends IModel {
		TouchServiceHub getTouchServiceHub();

		boolean isConnected();

		/**
		 * Declares InterruptedException, so callers must handle being interrupted while it runs.
		 */
		void connectDevice(int mapIndex, int macroIndex) throws InterruptedException;
	}

	public interface View2 extends IView {
		FragmentActivity getActivity();

		void onConnected();

		void onConnectResult(int what, int arg1);
	}
}

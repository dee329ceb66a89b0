package app.touch;

import android.support.v4.app.FragmentActivity;

public class ConnectContract {

	public interface Model extends IModel {
		TouchServiceHub getTouchServiceHub();

		boolean isConnected();

		/**
		 * Declares InterruptedException, so callers must handle being interrupted while it runs.
		 */
		void simulateClick(int x, int y) throws InterruptedException;
	}

	public interface View2 extends IView {
		FragmentActivity getActivity();

		void onStartImitateClick();

		/**
		 * code 0 is success; msg is a string resource id.
		 */
		void onSimulateResult(int code, int msg);
	}
}

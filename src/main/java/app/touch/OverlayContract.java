/*
 * Contract for a floating overlay. The model owns the FloatWindowManager, the on/off flag, the
 * permission check, and the drag and cursor switches. The view is told when the overlay state
 * changes; by default it requires permission and does nothing once the check finishes.
 */
package app.touch;

import android.content.Context;

import com.melvivan.utman.drag.manager.FloatWindowManager;

public class OverlayContract {

	public interface Model extends IModel {

		FloatWindowManager getFloatWindowManager();

		boolean isOverlayEnabled();

		void setOverlayEnabled(boolean enabled);

		boolean checkPermission(Context context);

		void setDragEnabled(boolean enabled);

		void setCursorVisible(boolean visible);
	}

	public interface View2 extends IView {

		void onOverlayStateChanged(boolean enabled);

		Context getContext();

		default boolean isPermissionRequired() {
			return true;
		}

		default void onPermissionChecked() {
		}
	}
}

package app.touch;

import android.app.Activity;
import android.content.Context;

import com.melvivan.utman.drag.manager.FloatWindowManager;

/**
 * Contract of the permission guide steps: the model keeps the permission flags the user
 * confirms, and each guide fragment is a view that moves the guide on.
 */
public class TutorialContract {

    public interface Model extends IModel {

        FloatWindowManager getPermissionHelper();

        /**
         * The overlay flag the user confirmed, read while the overlay permission is polled.
         */
        boolean isPermissionFlag();

        /**
         * Records that starting activities from the background is allowed.
         */
        void setPermissionFlag(boolean granted);

        /**
         * Records that the overlay permission is granted.
         */
        void setPermissionState(boolean granted);

        void setReadAppInfoPermission(boolean granted);

        /**
         * Whether the app may read other apps' usage, which the read-app-info step asks for.
         */
        boolean checkServiceEnabled(Context context);
    }

    public interface View2 extends IView {

        Context getContext();

        /**
         * With needBack the next guide step is shown, or the guide ends when none is left.
         */
        default void finishTutorial(boolean needBack) {
        }

        /**
         * A granted permission moves the guide on.
         */
        default void onPermissionChecked(boolean granted) {
            finishTutorial(granted);
        }

        default boolean showFloatWindow() {
            return false;
        }

        default void showJumpFailDialog() {
        }

        /**
         * Closes the screen that hosts this step.
         */
        default void finishView() {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }
}

/*
 * Minimal contract whose model declares no methods and whose view supplies only its activity.
 */
package app.touch;

import android.support.v4.app.FragmentActivity;

public class EmptyContract {
    public interface Model extends IModel {}

    public interface View2 extends IView {
        FragmentActivity getActivity();
    }
}

package app.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.melvivan.base.utils.WindowTypeUtils;
import com.sta.mz.R;

/**
 * Plain message dialogs with one confirm button. They are shown over other apps when the context
 * is not an activity, as the key-map editor's overlay views are.
 */
public class DialogHelper {

    public static void showDialog(Context context, String title, String content) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(content), context);
    }

    public static void showTip(Context context, String message) {
        show(new AlertDialog.Builder(context).setMessage(message), context);
    }

    private static void show(AlertDialog.Builder builder, Context context) {
        AlertDialog dialog = builder.setPositiveButton(R.string.confirm, null).create();
        if (!(context instanceof Activity) && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowTypeUtils.getOverlayWindowType());
        }
        dialog.show();
    }
}

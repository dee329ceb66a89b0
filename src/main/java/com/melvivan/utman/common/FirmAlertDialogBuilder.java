/*
 * AlertDialog builder whose dialogs cannot be dismissed by cancelling or by an outside touch, and
 * that can optionally swallow the back key.
 */
package com.melvivan.utman.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

public class FirmAlertDialogBuilder extends AlertDialog.Builder {

    public FirmAlertDialogBuilder(@NonNull Context context) {
        this(context, 0);
    }

    public FirmAlertDialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AlertDialog createDialog(boolean blockBackKey) {
        AlertDialog dialog = super.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes the key. With blockBackKey set, every back key event, down and
        // up, stops here; all other keys pass on, as do all keys when blockBackKey is false.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) ->
                shouldConsumeKey(blockBackKey, dialogInterface, keyCode, keyEvent));
        return dialog;
    }

    private static boolean shouldConsumeKey(boolean blockBackKey, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return blockBackKey && keyCode == KeyEvent.KEYCODE_BACK;
    }

}

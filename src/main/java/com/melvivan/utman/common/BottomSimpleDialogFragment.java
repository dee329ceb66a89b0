/*
 * Dialog fragment built on SimpleDialogFragment that shows its content docked to the bottom of the
 * screen. Each newInstance overload fills in one more default and delegates to the widest one,
 * which packs every argument into the fragment's argument Bundle. onResume then restyles the
 * dialog window with a bottom background, a bottom animation and a full-width, content-height
 * layout.
 */
package com.melvivan.utman.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.melvivan.utman.R;

public class BottomSimpleDialogFragment extends SimpleDialogFragment {

    public static BottomSimpleDialogFragment newInstance(int requestCode, String title, CharSequence message, CharSequence btnConfirm, CharSequence btnCancel) {
        // Default: empty checkbox text.
        return newInstance(requestCode, title, message, btnConfirm, btnCancel, "");
    }
    
    public static BottomSimpleDialogFragment newInstance(int requestCode, String title, CharSequence message, CharSequence btnConfirm, CharSequence btnCancel, String checkbox) {
        // Defaults: drawable -1 and a timeout of 0 seconds.
        return newInstance(requestCode, title, message, btnConfirm, btnCancel, checkbox, -1, 0);
    }

    public static BottomSimpleDialogFragment newInstance(final int requestCode, String title, CharSequence message, CharSequence btnConfirm, CharSequence btnCancel, String checkbox, int drawable, int timeoutSecs) {
        // Default: a new two-element outScale array of zeros.
        return newInstance(requestCode, title, message, btnConfirm, btnCancel, checkbox, drawable, timeoutSecs, new float[2]);
    }

    public static BottomSimpleDialogFragment newInstance(final int requestCode, String title, CharSequence message, CharSequence btnConfirm, CharSequence btnCancel, String checkbox, int drawable, int timeoutSecs, float[] outScale) {
        BottomSimpleDialogFragment fragment = new BottomSimpleDialogFragment();
        Bundle data = new Bundle();
        // The keys are literal strings, so they must match exactly wherever the arguments are
        // read, including their mixed upper- and lower-case spelling.
        data.putInt("KEY_REQUEST_CODE", requestCode);
        data.putString("key_title", title);
        data.putCharSequence("KEY_MESSAGE", message);
        data.putCharSequence("key_dialog_positive_btn", btnConfirm);
        data.putCharSequence("key_dialog_negative_btn", btnCancel);
        data.putString("key_dialog_checkbox", checkbox);
        data.putInt("key_dialog_msg_drawable", drawable);
        data.putInt("key_dialog_timeout_secs", timeoutSecs);
        data.putFloatArray("key_dialog_out_scale", outScale);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawableResource(R.drawable.background_bottom);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM|Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}

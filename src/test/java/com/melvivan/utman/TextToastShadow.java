package com.melvivan.utman;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test shadow: Robolectric's text toasts have no view, while on the app's target SDK (28)
 * Toast.makeText gives one holding the message, which app.touch.ToastUtil styles. This gives them
 * such a view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setBackground(new ColorDrawable());
        toast.setView(message);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}

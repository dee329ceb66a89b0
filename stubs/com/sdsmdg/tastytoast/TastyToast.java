// A small stand-in for TastyToast (com.sdsmdg.tastytoast), which the registry does not serve.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast whose rounded background colour tells its type.
 */
public class TastyToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;
    public static final int CONFUSING = 6;

    /** Builds and shows the toast; length is LENGTH_SHORT or LENGTH_LONG, type one of SUCCESS..CONFUSING. */
    public static Toast makeText(Context context, String msg, int length, int type) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(pad);
        background.setColor(colorOf(type));
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS:
                return Color.rgb(0x43, 0xA0, 0x47);
            case WARNING:
                return Color.rgb(0xF5, 0x7C, 0x00);
            case ERROR:
                return Color.rgb(0xD3, 0x2F, 0x2F);
            case INFO:
                return Color.rgb(0x19, 0x76, 0xD2);
            case CONFUSING:
                return Color.rgb(0x7B, 0x1F, 0xA2);
            default:
                return Color.rgb(0x42, 0x42, 0x42);
        }
    }
}

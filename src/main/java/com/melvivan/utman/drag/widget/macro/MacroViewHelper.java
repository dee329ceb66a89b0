/*
 * Keeps a MacroViewUtman and converts dp to pixels with its display density, which the view uses
 * for its stroke width.
 */
package com.melvivan.utman.drag.widget.macro;

import android.os.Handler;

import com.melvivan.utman.touchservice.entity.PointActionBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MacroViewHelper {
    private static final String TAG = MacroHelper.class.getSimpleName();
    private long lastTime = 0;
    private int counter = 0;
    private MacroViewUtman view;
    private Handler handler = new Handler();

    private AtomicBoolean flag = new AtomicBoolean(false);

    private Map<String, List<PointActionBean>> actionsByPointer;

    private int idCounter = 0;

    private long startTime = -1;

    public MacroViewHelper(MacroViewUtman view) {
        this.actionsByPointer = new HashMap<>();
        this.view = view;
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.
        float density = view.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

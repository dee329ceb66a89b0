// A small stand-in for AndroidAutoSize (me.jessyan.autosize), which the registry does not serve.
package me.jessyan.autosize;

import android.app.Activity;

/**
 * Global switch of the density adaptation.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Stops adapting: the activity is given the system density back. */
    public void stop(Activity activity) {
        AutoSize.cancelAdapt(activity);
    }
}

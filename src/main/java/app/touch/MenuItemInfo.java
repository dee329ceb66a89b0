package app.touch;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One entry of a pop-up menu: icon, title and tips resources, and the type the click handler
 * switches on.
 */
public class MenuItemInfo {
    private final int icon;
    private final int title;
    private final int tips;
    private final int type;

    public MenuItemInfo(@DrawableRes int icon, @StringRes int title, @StringRes int tips, int type) {
        this.icon = icon;
        this.title = title;
        this.tips = tips;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }
}

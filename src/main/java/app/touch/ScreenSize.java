package app.touch;

import android.content.Context;
import android.graphics.Point;

import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.app.HjApp;

public class ScreenSize {

    public static int[] getScreenSizeByOrientation(Context context) {
        Point realSize = new Point();
        ScreenUtils2.obtainRealSize(context, true, realSize);
        int[] screenSize = new int[2];
        if (realSize.x > realSize.y) {//horizontal
            screenSize[0] = HjApp.getInstance().getLandscapeWidth();
            screenSize[1] = HjApp.getInstance().getLandscapeHeight();
        } else {
            screenSize[0] = HjApp.getInstance().getLandscapeHeight();
            screenSize[1] = HjApp.getInstance().getLandscapeWidth();
        }
        return screenSize;
    }
}

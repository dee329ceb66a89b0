package app.touch;

import android.content.Context;

import com.melvivan.base.utils.FileUtils;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The key-map files of a game: custom.d (device/title/params) and default.d (device/ratio/title/params). */
@RunWith(RobolectricTestRunner.class)
public class TouchDataStoreTest {
    private static final String PKG = GameSession.PKG;

    @Rule
    public GameSession game = new GameSession(2, -1);

    private final Context context = RuntimeEnvironment.getApplication();

    private static void write(boolean custom, String text) {
        FileUtils.writeFile(TouchDataStore.getDataFilePath(PKG, custom, false), text, 1);
    }

    private static List<String> titles(List<ParamsFileBean> beans) {
        List<String> titles = new ArrayList<>();
        for (ParamsFileBean bean : beans) {
            titles.add(bean.title);
        }
        return titles;
    }

    @Test
    public void customLinesKeepSlashesInParamsAndDropBrokenLines() {
        write(true, "2/A/{\"url\":\"a/b\"}\r\nbroken\r\nx/B/{}\r\n");

        List<ParamsFileBean> beans = TouchDataStore.getParamsFiles(PKG, true);
        assertEquals(Arrays.asList("A"), titles(beans));
        assertEquals("{\"url\":\"a/b\"}", beans.get(0).params);

        ParamsFileBean renamed = beans.get(0);
        renamed.title = "A\nB";
        TouchDataStore.saveParams(PKG, true, beans);
        assertEquals("AB", TouchDataStore.getParamsFiles(PKG, true).get(0).title);
    }

    @Test
    public void presetsOfThisScreenRatioAreKeptOrAllWhenNoneMatch() {
        String ratio = TouchDataStore.getScreenRatio(context);
        write(false, "2/" + ratio + "/A/{}\r\n2/99:1/B/{}\r\n");
        assertEquals(Arrays.asList("A"), titles(TouchDataStore.getParamsByRatio(context, PKG)));

        write(false, "2/99:1/B/{}\r\n");
        assertEquals(Arrays.asList("B"), titles(TouchDataStore.getParamsByRatio(context, PKG)));
    }

    @Test
    public void bestMapMatchesDeviceAndTitleThenDeviceThenNothing() {
        write(true, "2/Mine/{}\r\n");
        write(false, "2/16:9/Pro/{}\r\n8/16:9/Other/{}\r\n");

        assertEquals("Pro", TouchDataStore.findBestParams(context, PKG, 2, "Pro").title);
        assertEquals("Mine", TouchDataStore.findBestParams(context, PKG, 2, "Gone").title);
        assertNull(TouchDataStore.findBestParams(context, PKG, 5, "Pro").title);
    }
}

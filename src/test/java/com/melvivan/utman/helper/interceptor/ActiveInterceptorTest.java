package com.melvivan.utman.helper.interceptor;

import android.content.Intent;

import com.melvivan.base.utils.RxBus;
import com.melvivan.gamehouse.GameHouseBegin;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.melvivan.utman.TestSupport.forgetStrategy;
import static com.melvivan.utman.TestSupport.restartRouter;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: a game in XiaoY mode (1) waits for the device activation screen before it starts; other
 * modes start at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveInterceptorTest {
    private final List<AppInfo> started = new ArrayList<>();

    @Before
    public void setUp() {
        restartRouter();
    }

    @After
    public void tearDown() {
        forgetStrategy();
    }

    @Test
    public void xiaoYModeStartsTheGameOnlyOnceTheDeviceIsActivated() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ActiveInterceptor interceptor = new ActiveInterceptor(main);

        HjStrategyHelper.getInstance().obtainStrategy(0, main, null, "com.game");
        interceptor.intercept(chain("com.game"));
        assertEquals(1, started.size());

        HjStrategyHelper.getInstance().obtainStrategy(1, main, null, "com.game");
        interceptor.intercept(chain("com.game"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameHouseBegin.class.getName(), next.getComponent().getClassName());
        assertEquals(1, started.size());
        RxBus.getInstance().post(new BusEvent(4));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, started.size());
        assertEquals("com.game", started.get(1).getPkgName());
    }

    private MainGameItemHelper.Interceptor.Chain chain(String pkg) {
        AppInfo app = new AppInfo();
        app.setPkgName(pkg);
        return new MainGameItemHelper.Interceptor.Chain() {
            @Override
            public AppInfo getAppInfo2() {
                return app;
            }

            @Override
            public void proceed(AppInfo appInfo) {
                started.add(appInfo);
            }
        };
    }
}

/*
 * When the current-or-default strategy for the device and package has mode 1, sends
 * ScreenEventReader two raw strings built from two stored preferences. In every mode the chain
 * then continues.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;

import app.touch.PrefsManager;
import app.touch.ScreenEventReader;
import app.touch.UdpTouchInputClient;

/**
 * 在模式为1时下发UDP传输设置与顶层界面检测设置
 */
public class StatReportInterceptor implements MainGameItemHelper.Interceptor{
    private MainActivity activity;


    public StatReportInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        int strategyMode = HjStrategyHelper.getInstance().currentOrDefaultStrategy(activity,
                activity.getPresenter().getModel().getDevice(),
                chain.getAppInfo2().getPkgName()).getMode();
        if (strategyMode == 1) {
            // The preference is also written into the static UdpTouchInputClient.useSequencedUdp,
            // so it stays set after this launch; true sends "6" and false sends "5".
            UdpTouchInputClient.useSequencedUdp = (Boolean) PrefsManager.getInstance().getValue("SP_COM_UDP", false);
            String connStr = UdpTouchInputClient.useSequencedUdp ? ""
                    + 6 : ""
                    + 5;
            ScreenEventReader.getInstance().sendRaw(connStr);

            boolean notCheckTopAty = (Boolean) PrefsManager.getInstance().getValue("sp_not_check_top_aty", false);
            // Sent after the UDP string: true sends "3" and false sends "4".
            String notCheckTopAtyStr = (notCheckTopAty ? "" +
                    3 :
                    "" + 4);
            ScreenEventReader.getInstance().sendRaw(notCheckTopAtyStr);
        }
        chain.proceed(chain.getAppInfo2());
    }
}

package com.melvivan.utman.helper;

import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.ui.fragment.MainAddGameDialog;
import com.melvivan.utman.ui.fragment.MainDeleteGameDialog;

import java.util.ArrayList;
import java.util.List;

import app.touch.AppInfoUtils;

/**
 * Handles the game tiles of the main list: a tap on a game runs the loading interceptors and ends
 * at the loading screen, a tap on the add tile opens MainAddGameDialog and runs the add
 * interceptors on the picked app, and a long press asks before removing the game from the list.
 */
public class MainGameItemHelper extends DefaultItemAnimator implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener {

    private final MainActivity activity;
    private final MainActivityGameAdapter adapter;
    private final List<Interceptor> loadingInterceptors = new ArrayList<>();
    private final List<Interceptor> addInterceptors = new ArrayList<>();

    public MainGameItemHelper(MainActivity activity, MainActivityGameAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * Interceptors run in the order they are added.
     */
    public void addLoadingInterceptor(Interceptor interceptor) {
        loadingInterceptors.add(interceptor);
    }

    public void addAddInterceptor(Interceptor interceptor) {
        addInterceptors.add(interceptor);
    }

    public void clearInterceptors() {
        loadingInterceptors.clear();
        addInterceptors.clear();
    }

    /**
     * position is the tile that was tapped; a picked app is inserted there.
     */
    public void showAddGameDialog(int position) {
        activity.dismissFragmentByTag("main_add_game");
        MainAddGameDialog.newInstance().setOnGameSelectedListener(new MainAddGameDialog.OnGameSelectedListener() {
            @Override
            public void onAppSelected(AppInfo appInfo) {
                new RealChain(addInterceptors, 0, appInfo, position).proceed(appInfo);
            }

            @Override
            public void onDismissed(MainAddGameDialog dialog) {
            }
        }).show(activity.getSupportFragmentManager(), "main_add_game");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MainMultiDataWrapper item = this.adapter.getData().get(position);
        if (item.getItemType() == MainMultiDataWrapper.TYPE_ADD) {
            showAddGameDialog(position);
        } else {
            AppInfo appInfo = item.getAppInfo();
            new RealChain(loadingInterceptors, 0, appInfo, -1).proceed(appInfo);
        }
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        AppInfo appInfo = this.adapter.getData().get(position).getAppInfo();
        activity.dismissFragmentByTag("main_delete_game");
        MainDeleteGameDialog.newInstance().setConfirmListener((dialog, result) -> {
            if (result == 1) {
                removeGame(appInfo);
            }
            dialog.dismissAllowingStateLoss();
        }).show(activity.getSupportFragmentManager(), "main_delete_game");
        return true;
    }

    private void startLoading(AppInfo appInfo) {
        ARouter.getInstance().build("/ui/activity/loading")
                .withString("loading_game_name", appInfo.getAppLabel())
                .withString("loading_game_pkg_name", appInfo.getPkgName())
                .navigation(activity);
    }

    /**
     * The app is stored as not deleted, so later loads keep it in the list.
     */
    private void addGame(int position, AppInfo appInfo) {
        AppInfoUtils.restoreApp(appInfo);
        int at = Math.min(position, adapter.getData().size());
        adapter.getData().add(at, MainMultiDataWrapper.createItem(appInfo));
        // the first game also takes the place of the empty view
        adapter.notifyDataSetChanged();
    }

    private void removeGame(AppInfo appInfo) {
        AppInfoUtils.deleteApp(appInfo);
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getAppInfo() == appInfo) {
                adapter.remove(i);
                break;
            }
        }
    }

    /**
     * One step of a launch or add chain. It either calls chain.proceed to hand the app on, or
     * stops the chain by not calling it.
     */
    public interface Interceptor {

        void intercept(Chain chain);

        interface Chain {

            AppInfo getAppInfo2();

            void proceed(AppInfo appInfo);
        }
    }

    /**
     * Each proceed hands the app to the interceptor at index. Past the last one the app is added
     * at addPosition, or, for the loading chain (addPosition -1), the loading screen opens.
     */
    private class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final AppInfo appInfo;
        private final int addPosition;

        RealChain(List<Interceptor> interceptors, int index, AppInfo appInfo, int addPosition) {
            this.interceptors = interceptors;
            this.index = index;
            this.appInfo = appInfo;
            this.addPosition = addPosition;
        }

        @Override
        public AppInfo getAppInfo2() {
            return appInfo;
        }

        @Override
        public void proceed(AppInfo appInfo) {
            if (index < interceptors.size()) {
                interceptors.get(index).intercept(new RealChain(interceptors, index + 1, appInfo, addPosition));
            } else if (addPosition < 0) {
                startLoading(appInfo);
            } else {
                addGame(addPosition, appInfo);
            }
        }
    }
}

/*
 * Loads installed-app entries from the model, copies delete flags saved in the local database onto
 * them, keeps only the entries whose flag is set and shows them in the view. The map steps,
 * including the database read, run on the io scheduler. Only delivery to the view runs on the main
 * thread, and errors go to the global exception handler.
 */
package com.melvivan.utman.mvp.presenter;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.AppListContract;
import app.touch.BasePresenter;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MainAddGameDialogPresenter extends BasePresenter<AppListContract.View2, AppListContract.Model> {

	public MainAddGameDialogPresenter(AppListContract.View2 view, AppListContract.Model model) {
		super(view, model);
	}

	public void loadAppList(Context ctx) {
		addDisposable(getModel().loadApps(ctx)
				.map(MainAddGameDialogPresenter::mergeDeleteFlags)
				.map(MainAddGameDialogPresenter::filterDeleted)
				.map(MainAddGameDialogPresenter::prepareHelper)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Consumer<List>) list -> showApps(list), GlobalExceptionHelper.getInstance()));
	}

	/**
	 * Copies each database row's delete flag onto the app with the same package name. Apps with no
	 * matching row keep their own flag, and if two rows share a package name the later row wins.
	 */
	private static List mergeDeleteFlags(List appList) {
		List<AppInfo> dbAppInfo = HjDbManager.get().db().appInfoDao().getAllAppInfo();
		MelvivanLog.info("MainAddGameDialogPresenter", "dbAppInfo:%s", dbAppInfo);
		for (AppInfo app : (List<AppInfo>) appList) {
			for (AppInfo dbApp : dbAppInfo) {
				if (dbApp.getPkgName().equals(app.getPkgName())) {
					app.setDelete(dbApp.isDelete());
				}
			}
		}
		return appList;
	}

	private static List filterDeleted(List appList) {
		List<AppInfo> result = new ArrayList<>();
		for (AppInfo app : (List<AppInfo>) appList) {
			// Only entries whose flag is set are kept, so after the merge step this includes apps
			// flagged in the database.
			if (app.isDelete()) {
				result.add(app);
			}
		}
		MelvivanLog.info("MainAddGameDialogPresenter", "final result:%s", result);
		return result;
	}

	private static List prepareHelper(List appList) {
		HjStrategyHelper.getInstance().getCurrentStrategy();
		return appList;
	}

	private void showApps(List list) {
		getView().showAppList(list);
	}

}

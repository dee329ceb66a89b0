package app.touch;

import android.content.Context;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.List;

import io.reactivex.Observable;

/**
 * Lists the installed apps that can be added as games, sorted by label.
 */
public class AppListModel implements AppListContract.Model {

    @Override
    public Observable<List<AppInfo>> loadApps(Context context) {
        return Observable.fromCallable(() -> AppInfoUtils.getSortedLaunchableApps(context));
    }
}

/*
 * Declares the contract for an app list screen: the model loads AppInfo entries as an observable
 * list, and the view shows that list.
 */
package app.touch;

import android.content.Context;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.List;
import io.reactivex.Observable;

public class AppListContract {
    public interface Model extends IModel {
        Observable<List<AppInfo>> loadApps(Context context);
    }

    public interface View2 extends IView{
        void showAppList(List<AppInfo> list);
    }
}

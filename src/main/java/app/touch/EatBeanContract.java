/*
 * Contract for a screen built around one game package. The model reads that package's
 * ParamsFileBean, loads its icon asynchronously and releases its resources. The view receives the
 * icon, a color resource, install progress, and the outcome of writing game data.
 */
package app.touch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;

import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import io.reactivex.Observable;

public class EatBeanContract {

	public interface Model extends IModel {

        ParamsFileBean getParams(Context context, String pkgName);

        Observable<Drawable> loadIcon(Context context, String pkg);

		void release();
	}

	public interface View2 extends IView {
		FragmentActivity getContext();

        void onIconReady(Drawable icon);

        void onEatBeanColorReady(@ColorRes int rid);

        void onGameInstalling();

        /**
         * Reports a completed write; overWritten and key describe what was stored, while failures
         * go to onGameDataWriteFailure with an error code instead.
         */
        void onGameDataWriteFinished(boolean overWritten, String key);

        void onGameDataWriteFailure(int errCode);
	}
}

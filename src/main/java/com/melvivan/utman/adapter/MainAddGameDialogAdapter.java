/*
 * Lists apps as AppInfo rows in the add-game dialog, each with a scrolling label and an icon. The
 * icon comes from its URL when one is set, or from a Drawable already stored on the AppInfo.
 * Otherwise it is fetched through AppInfoUtils on an IO thread, stored on the item and shown on
 * the main thread. Each fetch is handed to the presenter as a disposable, and the image view's tag
 * ties the fetch to its item, so a result for a row since rebound to another app is skipped.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlideProvider;
import com.melvivan.utman.helper.IconOptions;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.MainAddGameDialogPresenter;
import com.melvivan.utman.widget.MarqueeTextView;

import app.touch.AppInfoUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MainAddGameDialogAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    private MainAddGameDialogPresenter presenter;
    private IconOptions imageLoader;

    public MainAddGameDialogAdapter(MainAddGameDialogPresenter presenter) {
        super(R.layout.main_add_game_item);
        this.presenter = presenter;
        imageLoader = new IconOptions();
    }

    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        helper.setText(R.id.game_item_tv_name, item.getAppLabel());

        //Load the icon
        AppCompatImageView iconImageView = (AppCompatImageView) helper.getView(R.id.game_item_iv_icon);
        iconImageView.setTag(R.id.game_item_iv_icon, item);
        ((MarqueeTextView) helper.getView(R.id.game_item_tv_name)).resumeMarquee();
        final Context context = iconImageView.getContext();

        MelvivanLog.info(TAG, "item:%s",item);

        if (!"".equals(item.getIconUrl())) {
            GlideProvider.with(context).load(item.getIconUrl()).apply(imageLoader).into(iconImageView);
        } else {
            // Storing the fetched icon on the item lets later binds take the Glide branch below
            // without fetching again.
            if (item.getAppIcon() == null) {
                presenter.addDisposable(Observable.just(item)
                        .map(item1 -> loadAppIcon(context, item1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<AppInfo>) item1 -> showAppIcon(context, iconImageView, item1), GlobalExceptionHelper.getInstance()));
            } else {
                GlideProvider.with(context).load(item.getAppIcon()).apply(imageLoader).into(iconImageView);
            }
        }
    }

    /**
     * Runs on the IO scheduler. A NameNotFoundException reaches GlobalExceptionHelper through the
     * subscribe error handler.
     */
    private static AppInfo loadAppIcon(Context context, AppInfo data) throws PackageManager.NameNotFoundException {
        data.setAppIcon(AppInfoUtils.getAppIcon(context, data.getPkgName()));
        return data;
    }

    private void showAppIcon(Context context, AppCompatImageView iconImageView, AppInfo data) {
        // Drops the result if the view now shows a different AppInfo. The icon is still kept on
        // the item it was loaded for.
        if (iconImageView.getTag(R.id.game_item_iv_icon) != data) {
            return;
        }
        GlideProvider.with(context).load(data.getAppIcon()).apply(imageLoader).into(iconImageView);
    }
}

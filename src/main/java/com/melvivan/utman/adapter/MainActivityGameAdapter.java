/*
 * Shows the main screen's game grid. Type 0 rows are games with a label and an icon, type 2 rows
 * are the add-game entry, and unregistered types use the add layout. An icon comes from its URL
 * through Glide when one is set. Otherwise a Drawable already stored on the item is used, or the
 * installed app's icon is read from PackageManager on an IO thread, stored on the item and shown
 * on the main thread. Each such subscription is handed to the presenter, and a result is dropped
 * if the tagged image view has been rebound to a different item.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.helper.GlideProvider;
import com.melvivan.utman.helper.IconOptions;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.MainPresenter;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MainActivityGameAdapter extends BaseMultiItemQuickAdapter<MainMultiDataWrapper, BaseViewHolder> {

    private MainPresenter presenter;
    private IconOptions imageLoader;

    public MainActivityGameAdapter(MainPresenter presenter, List<MainMultiDataWrapper> data) {
        super(data);
        this.presenter = presenter;
        imageLoader = new IconOptions();

        addItemType(0, R.layout.main_game_content_item);
        addItemType(2, R.layout.main_game_content_add);

        // Types not registered above inflate the add-game layout.
        setDefaultViewTypeLayout(R.layout.main_game_content_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainMultiDataWrapper item) {
        switch (helper.getItemViewType()) {
            // game entry
            case 0:
                helper.setText(R.id.game_item_tv_name, item.getAppInfo().getAppLabel());

                //Load the icon
                final AppCompatImageView iconImageView = (AppCompatImageView) helper.getView(R.id.game_item_iv_icon);
                final Context context = iconImageView.getContext();
                // Tags the view with this item, using the view id as the key. showAppIcon compares
                // against this tag to tell whether the row still shows the same item when an async
                // load finishes.
                iconImageView.setTag(R.id.game_item_iv_icon, item);

                if (item.getAppInfo() != null) {
                    // An empty URL means there is no remote icon, so the item's stored icon or its
                    // installed icon is used instead.
                    if (!"".equals(item.getAppInfo().getIconUrl())) {
                        GlideProvider.with(context).load(item.getAppInfo().getIconUrl()).apply(imageLoader).into(iconImageView);
                    } else {
                        // With no presenter, neither of the two branches below runs.
                        if (presenter != null) {
                            if (item.getAppInfo().getAppIcon() == null) {
                                // Runs asynchronously. The icon is stored on the app info so later
                                // binds reuse it, and the subscription is handed to the presenter.
                                // Errors go to GlobalExceptionHelper.
                                presenter.addDisposable(Observable.just(item)
                                        .map(item1 -> loadAppIcon(context, item1))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((Consumer<MainMultiDataWrapper>) item1 -> showAppIcon(context, iconImageView, item1), GlobalExceptionHelper.getInstance()));
                            } else {
                                GlideProvider.with(context).load(item.getAppInfo().getAppIcon()).apply(imageLoader).into(iconImageView);
                            }
                        }
                    }
                }

                //Add click listener
                helper.addOnClickListener(R.id.game_item_cl_container);
                // Tap and long press on the container both go to the adapter's child listeners.
                // The add-game row registers only the tap.
                helper.addOnLongClickListener(R.id.game_item_cl_container);

                break;
            // "add game" entry
            case 2:
                helper.addOnClickListener(R.id.game_item_cl_container);
                break;
            default:
                MelvivanLog.error(TAG, "some error type is set");
                break;
        }
    }

    /**
     * Runs on the IO scheduler. If the package is not installed, NameNotFoundException reaches the
     * subscribe error handler and showAppIcon is not called.
     */
    private static MainMultiDataWrapper loadAppIcon(Context context, MainMultiDataWrapper data) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(data.getAppInfo().getPkgName(), 0);
        data.getAppInfo().setAppIcon(ai.loadIcon(pm));
        return data;
    }

    private void showAppIcon(Context context, AppCompatImageView iconImageView, MainMultiDataWrapper data) {
        // Identity check against the tag set in convert. If the view has been rebound to another
        // item, this result is skipped, but the icon stays stored on its item for that item's next
        // bind.
        if (iconImageView.getTag(R.id.game_item_iv_icon) != data) {
            return;
        }
        GlideProvider.with(context).load(data.getAppInfo().getAppIcon()).apply(imageLoader).into(iconImageView);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }

}

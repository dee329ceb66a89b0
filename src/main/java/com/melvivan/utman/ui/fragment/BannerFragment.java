/*
 * Shows a vertical list of ad images fetched from the server, and tapping one opens its link in a
 * web page. initViews attaches an adapter backed by the fragment's ads list. initExtras then
 * requests the ads on an IO thread and delivers the result on the main thread. showAds replaces
 * the list contents in place and notifies the adapter, so the adapter and the response share one
 * list instance. Failures are only logged, which leaves the list as it was.
 */
package com.melvivan.utman.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.ads.Ads;
import com.melvivan.utman.beans.ads.AdsBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.touch.ApiClient;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BannerFragment extends HjBaseFragment {

    @BindView(R.id.rv_banner)
    RecyclerView mRvBanner;

    /**
     * The adapter receives this instance once, so it must be changed in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<Ads> ads = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_banner;
    }

    @Override
    protected void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvBanner.setLayoutManager(layoutManager);
        CommonAdapter commonAdapter = new CommonAdapter<Ads>(getContext(), R.layout.item_rv_banner, ads) {
            @Override
            protected void convert(ViewHolder holder, Ads ads, int position) {
                bindAd(holder, ads, position);
            }

            // Loads the image with rounded corners of 10dp converted to pixels and a 300x300
            // target size. It sets the click listener on every bind so that a recycled row opens
            // the link of the ad it now shows.
            protected void bindAd(ViewHolder viewHolder, Ads ads, int position) {
                ImageView bannerView = viewHolder.getView(R.id.img_banner);
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(getContext(), 10.0F)))
                        .override(300, 300);
                Glide.with(BannerFragment.this)
                        .load(ads.getImageurl())
                        .apply(options)
                        .into(bannerView);
                bannerView.setOnClickListener(v -> {
                    openLink(ads, v);
                });
            }

            private void openLink(Ads ads, View v) {
                // Passes the ad's jump URL to the web activity route under the web_extra_url key.
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_url", ads.getJumpurl()).navigation();
            }
        };
        mRvBanner.setAdapter(commonAdapter);
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        // Non-production environments send "4" and production sends "1"; the value goes out as a
        // string alongside "0".
        int env = ServerConfig.environment != ServerConfig.EnvType.envProd ? 4 : 1;
        ApiClient.getInstance().getApiService().getAds(env + "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netData -> {
                    showAds(netData);
                }, throwable -> {
                    handleError(throwable);
                });
    }

    private static void handleError(Throwable throwable) {
        Log.w("BannerFragment", "Failed to load ads", throwable);
    }

    /**
     * Treats the payload as an AdsBean. Clearing first means a repeated response replaces the list
     * rather than appending to it.
     */
    private void showAds(HjNetData netData) {
        ads.clear();
        ads.addAll(((AdsBean) netData.getData()).getAds());
        mRvBanner.getAdapter().notifyDataSetChanged();
    }
}

package com.melvivan.utman.drag;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.ConfigMenuAdapter;
import com.melvivan.utman.adapter.FourSupAdapter;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.beans.ConfigMenuBean;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.widget.SpacesItemDecoration;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.ui.fragment.FourTimeSupDataFragment;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import app.touch.K5ConnectionStrategy;
import app.touch.ToastUtil;
import app.touch.TouchDataStore;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FourSupActivity extends HjBaseActivity{
    @BindView(R.id.mFmBack)
    FrameLayout mFmBack;

    @BindView(R.id.mTvInfo)
    TextView mTvInfo;
    @BindView(R.id.mSeekbarScaleVer)
    BubbleSeekBar mSeekbarScaleVer;
    @BindView(R.id.mSeekbarScaleHor)
    BubbleSeekBar mSeekbarScaleHor;

    ConfigMenuAdapter menuAdapter;
    FourSupAdapter supAdapter;
    private ArrayList<ConfigMenuBean> menuItems;
    private List<FourTimeFireSupBean> supBeans = new ArrayList<>();
    private int selectedIndex = -1;

    @BindView(R.id.mRvSupConfigs)
    RecyclerView mRvSupConfigs;

    @BindView(R.id.rv_menus)
    RecyclerView rv_menus;

    @BindView(R.id.btn_apply)
    Button btn_apply;

    @Override
    public int setContentViewRes() {
        // Window features must be requested before any content is added, which is why this runs
        // here instead of in initContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adaptScreen();
        return R.layout.activity_four_sup;
    }

    @Override
    public void initContentView() {
        SystemUtils.setFullScreen(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_menus.setLayoutManager(layoutManager);

        LinearLayoutManager supLayoutManager = new LinearLayoutManager(this);
        supLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvSupConfigs.setLayoutManager(supLayoutManager);



        mRvSupConfigs.addItemDecoration(new SpacesItemDecoration(DensityUtils.dp2px(this, 5.0F)));


        mFmBack.setOnClickListener(this::onBackClicked);

        btn_apply.setOnClickListener(this::onApplyClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * The activity finishes at once, without waiting for the save or the send to complete.
     */
    private void onApplyClicked(View v) {
        Observable.just(0)
                .map(this::saveSupBeans)
                .map(this::sendSupBeansToDevice)
                .subscribeOn(Schedulers.io())
                .subscribe(FourSupActivity::ignoreResult, GlobalExceptionHelper.getInstance());
        finish();
    }

    private Boolean saveSupBeans(Integer i) {
        return TouchDataStore.saveFourTimeFireSup(supBeans, ServiceConstants.currentPackage);
    }

    /**
     * A failed save is only logged; the send to the device still goes ahead. Nothing is sent when
     * no device or no item is selected (index -1).
     */
    private Integer sendSupBeansToDevice(Boolean result) {
        if(!result) {
            ToastUtil.noOpLog("保存压枪数据失败");
            MelvivanLog.warn("保存压枪数据失败");
        }

        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if(device == null || selectedIndex == -1) {
            return selectedIndex;
        }

        // This assumes the selected device's USB strategy is a K5ConnectionStrategy; any other
        // type throws ClassCastException.
        K5ConnectionStrategy strategy = (K5ConnectionStrategy)device.getUsbConnection().getDataHandler();
        strategy.sendFourTimeFire(supBeans.get(selectedIndex));

        return selectedIndex;
    }

    private static void ignoreResult(Integer r) {
    }

    @Override
    public void initOthers() {
        super.initOthers();
        menuItems = new ArrayList<>();
        menuAdapter  = new ConfigMenuAdapter(menuItems);
        rv_menus.setAdapter(menuAdapter);

        // This fresh empty list is shared with the adapter. setBeans returns early on it, leaving
        // selectedIndex at -1 until the load finishes.
        supBeans = new ArrayList<>();
        supAdapter = new FourSupAdapter(supBeans);
        mRvSupConfigs.setAdapter(supAdapter);
        setBeans(supBeans);
        supAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this::onItemSelected);
        supAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this::onChildClicked);

        Observable.just(0)
                .map(FourSupActivity::loadSupBeans)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshBeans, GlobalExceptionHelper.getInstance());


    }

    /**
     * Only one item is selected at a time. selectedIndex follows it for apply and updateBean.
     */
    private void onItemSelected(BaseQuickAdapter adapter, View view, int i) {
        MelvivanLog.debug("select:" + i);
        for (FourTimeFireSupBean item : supBeans) {
            item.isSelected = false;
        }
        FourTimeFireSupBean item = supBeans.get(i);
        item.isSelected = true;
        selectedIndex = i;
        showBeanSettings(item);
        adapter.notifyDataSetChanged();
    }

    private void onChildClicked(BaseQuickAdapter adapter, View view, int i) {
        if(view.getId() == R.id.mBtnDelete) {
            MelvivanLog.debug("delete:" + i);
            // The index is reset after any delete, because positions shift and the old index may
            // no longer match.
            supAdapter.remove(i);
            selectedIndex = -1;
        }
        if(view.getId() == R.id.mBtnChange) {
            MelvivanLog.debug("change:" + i);
            // The edited item becomes the selection, the slot updateBean writes back into.
            onItemSelected(adapter, view, i);
            FourTimeFireSupBean item = supBeans.get(i);
            // An id of 0 counts as unassigned. Current millis are given before the edit so the
            // fragment always gets a non-zero id.
            if(item.id == 0) {
                item.id = System.currentTimeMillis();
            }
            loadRootFragment(R.id.root_container, FourTimeSupDataFragment.newInstance(item));
        }
    }

    private static List loadSupBeans(Integer i) {
        return TouchDataStore.loadFourTimeFireSup(ServiceConstants.currentPackage);
    }

    private void refreshBeans(List beans) {
        setBeans(beans);
    }

    protected void showBeanSettings(FourTimeFireSupBean item) {
        // The old listener is detached first, because it writes into the previously shown item.
        // Rates are fractions shown ×100: a rateVer of 0.35 shows 35, and a slider value of 35
        // stores 0.35.
        mSeekbarScaleVer.setOnProgressChangedListener(null);
        mSeekbarScaleVer.setProgress(item.rateVer * 100);
        mSeekbarScaleVer.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                item.rateVer = progressFloat / 100;
                MelvivanLog.debug("刻度：" + progressFloat );
            }
        });

        mSeekbarScaleHor.setOnProgressChangedListener(null);
        mSeekbarScaleHor.setProgress(item.rateHor * 100);
        mSeekbarScaleHor.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                item.rateHor = progressFloat / 100;
                MelvivanLog.debug("刻度：" + progressFloat );
            }
        });

        mTvInfo.setText(item.desc);
    }

    /**
     * A null or empty list keeps the current supBeans and adapter contents, with no selection.
     * Otherwise the first item flagged as selected is restored.
     */
    private void setBeans(List<FourTimeFireSupBean> beans) {
        selectedIndex = -1;
        if (beans == null || beans.size() == 0) {
            return;
        }
        this.supBeans = beans;
        for (int i = 0; i < supBeans.size(); i++) {
            FourTimeFireSupBean item = supBeans.get(i);
            if (item.isSelected) {
                selectedIndex = i;
                showBeanSettings(item);
                break;
            }
        }
        supAdapter.setNewData(this.supBeans);
    }

    public void updateBean(FourTimeFireSupBean bean) {
        // This writes into the slot of the current selection, so selectedIndex must refer to an
        // existing item.
        supAdapter.setData(selectedIndex, bean);
    }


    public void adaptScreen() {
        // The false argument makes 360 dp map to the screen height instead of the width. This runs
        // before the layout is inflated.
        AutoSize.autoConvertDensity(this, 360, false);
    }
}

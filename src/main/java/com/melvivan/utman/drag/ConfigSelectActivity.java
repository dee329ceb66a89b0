/*
 * Lets the user pick, preview, edit, share and receive key-mapping configurations, shown in two
 * tabs: official mappings and custom mappings. Most data work goes to ConfigSelectPresenter, which
 * the activity calls for actions such as add, rename, delete, share and apply. The presenter
 * reports back through the MappingContract.View2 callbacks, including onMappingsLoaded,
 * refreshTab, onParamsLoaded, showShareResult and confirmExchange. A mapping's params are
 * previewed by handing them through KeysMapManager to a SimpleDragViewContainer placed in
 * fmContainer. Popups are mostly built on first use and reused later. AutoSize is stopped for this
 * activity, so adaptScreenDensity is reapplied by hand before inflating views or refreshing data.
 * EventBus registration runs from initOthers until onDestroy.
 */
package com.melvivan.utman.drag;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.codingending.popuplayout.PopupLayout;
import com.melvivan.base.utils.BitmapUtils;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.DrawableUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.ConfigMenuAdapter;
import com.melvivan.utman.adapter.MappingItemAdapter;
import com.melvivan.utman.adapter.MappingMenuItemAdapter;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.ConfigMenuBean;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;
import com.melvivan.utman.drag.adapter.ReceiveMenuAdapter;
import com.melvivan.utman.drag.widget.GuideView;
import com.melvivan.utman.drag.widget.PopMenuItemDecoration;
import com.melvivan.utman.drag.widget.SpacesItemDecoration;
import com.melvivan.utman.helper.GlideProvider;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.mvp.presenter.ConfigSelectPresenter;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.ui.fragment.SupportFireFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import app.touch.FloatBallManager;
import app.touch.MappingContract;
import app.touch.MappingPresenter;
import app.touch.MenuItemInfo;
import app.touch.PresenterLifecycle;
import com.bumptech.glide.request.RequestListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.request.target.Target;
import app.touch.ThreadUtils;
import app.touch.ToastUtil;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择套装
 */
@Route(path = "/drag/config_select")
public class ConfigSelectActivity extends HjMvpActivity implements CustomAdapt, MappingContract.View2 {

    @BindView(R.id.fm_back)
    FrameLayout fmBack;
    @BindView(R.id.tv_offical_title)
    TextView tvOfficalTitle;
    @BindView(R.id.tv_define_title)
    TextView tvDefineTitle;
    @BindView(R.id.rvMenus)
    RecyclerView rvMenus;
    @BindView(R.id.rvMappings)
    RecyclerView rvMappings;
    @BindView(R.id.fmContainer)
    FrameLayout fmContainer;
    @BindView(R.id.mSupBtn)
    Button mSupBtn;
    @BindView(R.id.btnApply)
    Button btnApply;
    @BindView(R.id.imgConfigPreview)
    ImageView imgConfigPreview;

    /**
     * Preview surface added at full size into fmContainer by initContentView. onParamsLoaded
     * either fills it from dragConfig or clears it.
     */
    SimpleDragViewContainer dragContainer;
    /**
     * Holds the file being previewed. It is set through setCurrentFile and passed to
     * dragContainer.onReady each time a ParamsFileBean with non-empty params arrives.
     */
    KeysMapManager dragConfig;
    /**
     * Entries of the horizontal top menu. Types 1 and 2 are always added; type 3 (shot assistant)
     * is added only when the presenter's canShowFloat returns true.
     */
    private ArrayList<ConfigMenuBean> menuItems;
    ConfigMenuAdapter menuAdapter;
    /**
     * A single adapter serves both tabs. showOfficalTab, showDefineTab and onMappingsLoaded swap
     * its data instead of creating a new adapter.
     */
    MappingItemAdapter mappingAdapter;
    /**
     * Created by createMenuPopup, so it stays null until showMappingMenu first builds menuPopup.
     */
    MappingMenuItemAdapter mappingMenuAdapter;
    /**
     * These popups are built lazily and then reused. qrView and resultView are kept so that later
     * calls can look up their child views again and rebind them.
     */
    PopupLayout menuPopup;
    PopupLayout receivePopup;
    PopupLayout receiveCodePopup;
    PopupLayout qrPopup;
    PopupLayout resultPopup;
    View qrView;
    View resultView;

    @Override
    public int setContentViewRes() {
        // requestWindowFeature only takes effect before any content is set. That is why it runs
        // here, where the layout id is returned, and not in initContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Records the current orientation; isBaseOnWidth overwrites the same field whenever
        // AutoSize queries it.
        orientation = getResources().getConfiguration().orientation;
        // Density is converted before the layout id is returned, so the layout's dp sizes are
        // resolved against the 360dp design height.
        adaptScreenDensity();
        return R.layout.activity_config_select;
    }

    @Override
    public PresenterLifecycle setPresenter() {
        // Delegates to createPresenter so the presenter is built in one place.
        return createPresenter();
    }

    @Override
    public void initContentView() {
        // The density is applied again here because AutoSize is later stopped for this activity
        // (end of initOthers). Without this, the views created below could resolve dp with the
        // default density.
        adaptScreenDensity();
        SystemUtils.setFullScreen(this);
        // The top menu scrolls horizontally as one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMenus.setLayoutManager(layoutManager);
        // dragConfig must exist before any onParamsLoaded callback, since that method dereferences
        // it without a null check.
        dragConfig = new KeysMapManager(this, false);
        dragContainer  = new SimpleDragViewContainer(this);
        // MATCH_PARENT in both directions so the preview occupies the whole fmContainer.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fmContainer.addView(dragContainer, lp);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, mirroring the register call in initOthers. Without
        // it, EventBus would keep delivering type-10 events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initOthers() {
        super.initOthers();
        // Registration enables receiveSelected, which turns BusEvent type 10 into a preview
        // refresh.
        EventBus.getDefault().register(this);
        // Hides every floating ball while this screen is open. exitEditor and onBackPressedSupport
        // call refreshFloatView on the way out.
        FloatBallManager.getInstance(this).dismissAll();

        menuItems = new ArrayList<>();
        // The third ConfigMenuBean argument is a type id (1 new, 2 receive, 3 shot assistant). The
        // click listener set on each bean is what actually runs.
        menuItems.add(new ConfigMenuBean(R.string.config_new, R.drawable.config_add, 1).setClickListener(this::newConfig));
        menuItems.add(new ConfigMenuBean(R.string.config_receive, R.drawable.config_receive, 2).setClickListener(this::receiveConfig));
        // The shot-assistant entry is added only when the presenter allows a floating window, so
        // the menu shows either 2 or 3 items.
        if (((ConfigSelectPresenter) getPresenter()).canShowFloat()) {
            menuItems.add(new ConfigMenuBean(R.string.drag_config_tip_shot_assistant, R.drawable.shot_assist, 3).setClickListener(this::showSupportFire));
        }
        menuAdapter = new ConfigMenuAdapter(menuItems);
        rvMenus.setAdapter(menuAdapter);

        // The four-stage button is made visible only on support; otherwise it keeps whatever
        // visibility the layout gives it.
        if(((ConfigSelectPresenter) getPresenter()).isK5CodSupported()) {
            mSupBtn.setVisibility(View.VISIBLE);
        }

        // Starts empty. Rows appear once the presenter calls onMappingsLoaded or a tab is chosen.
        mappingAdapter = new MappingItemAdapter(new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMappings.setLayoutManager(linearLayoutManager);
        // Adds 5dp of spacing between mapping rows.
        rvMappings.addItemDecoration(new SpacesItemDecoration(DensityUtils.dpToPx(this, 5)));
        rvMappings.setAdapter(mappingAdapter);

        // A plain row tap only marks that row selected in the adapter. Nothing is applied until
        // btnApply is pressed.
        mappingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mappingAdapter.selectItem(position);
            }
        });
        // Row child views dispatch by id: ll_more opens the action popup, ll_edit applies the
        // mapping and finishes through the presenter, and ll_copy_to_local imports an official
        // mapping into the custom list.
        mappingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_more:
                        showMappingMenu(position);
                        break;
                    case R.id.ll_edit:
                        ((ConfigSelectPresenter) getPresenter()).applyAndFinish(position);
                        break;
                    case R.id.ll_copy_to_local:
                        copyToLocal(position);
                        break;
                    default:
                }
            }
        });

        // Stops AutoSize's automatic adaptation for this activity. From here on, density is kept
        // correct only by the explicit adaptScreenDensity calls spread across the class.
        AutoSizeConfig.getInstance().stop(this);
    }

    private void newConfig(View btn) {
        MelvivanLog.info("新建配置");
        // The default name is derived from a fixed string resource and passed through
        // makeUniqueTitle so it does not clash with an existing title. Node id -1 tells
        // showRenameDialog and confirmRename to create a new mapping.
        String uniqueTitle = ((ConfigSelectPresenter) getPresenter()).makeUniqueTitle(getString(R.string.dragv_config_save_data_name_when_direct_close));
        showRenameDialog(-1, uniqueTitle);
    }

    private void receiveConfig(View btn) {
        MelvivanLog.info("接收配置");
        showReceiveDialog();
    }

    private void showSupportFire(View btn) {
        MelvivanLog.info("辅助射击");
        // Loads the fragment into aty_root_container. onBackPressedSupport pops it before it lets
        // the activity finish.
        loadRootFragment(R.id.aty_root_container, new SupportFireFragment());
    }

    /**
     * Tracks which tab is visible. It is set only by showOfficalTab and showDefineTab, and
     * onBtnApplyClicked passes it to applySelected.
     */
    boolean isOfficialTab = true;

    /**
     * The popup is built once, but a fresh listener is set on every call. This way the lambda
     * captures the row position just tapped; reusing the first listener would act on a stale row.
     */
    private void showMappingMenu(int position) {
        if (menuPopup == null) {
            menuPopup = createMenuPopup();
        }
        mappingMenuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int subPosition) {
                // The types handled here match the ids given to the items in createMenuPopup: 2
                // copy, 3 rename, 4 delete, 6 QR share, 7 code share.
                switch (mappingMenuAdapter.getData().get(subPosition).getType()) {
                    case 1:
                        ((ConfigSelectPresenter) getPresenter()).applyAndFinish(position);
                        break;
                    case 2:
                        ((ConfigSelectPresenter) getPresenter()).duplicateMapping(position);
                        break;
                    case 3:
                        // The original title is read from the custom mappings list at this
                        // position, so renaming goes through the custom tab's indices.
                        // makeUniqueTitle then offers a non-clashing default.
                        String originTitle = ((MappingContract.Model) ((ConfigSelectPresenter) getPresenter()).getModel()).getCustomMappings().get(position).getFileBean().title;
                        String renameTitle = ((ConfigSelectPresenter) getPresenter()).makeUniqueTitle(originTitle);
                        showRenameDialog(position, renameTitle);
                        break;
                    case 4:
                        ((ConfigSelectPresenter) getPresenter()).deleteMapping(position);
                        break;
                    case 5:
                        ((ConfigSelectPresenter) getPresenter()).uploadMapping(position);
                        break;
                    case 6:
                        // Sharing needs a login. When getAccessToken2 returns null, the login
                        // screen opens and the early return skips menuPopup.dismiss, so the menu
                        // is still showing when the user comes back.
                        if (null == ((ConfigSelectPresenter) getPresenter()).getAccessToken2()) {
                            ARouter.getInstance().build("/ui/activity/login").navigation(ConfigSelectActivity.this);
                            return;
                        }
                        showShareQrDialog(position);
                        break;
                    case 7:
                        // Same login gate as the QR case. Only with a token does exchangeMapping
                        // get called for this row.
                        if (null == ((ConfigSelectPresenter) getPresenter()).getAccessToken2()) {
                            ARouter.getInstance().build("/ui/activity/login").navigation(ConfigSelectActivity.this);
                            return;
                        }
                        ((ConfigSelectPresenter) getPresenter()).exchangeMapping(position);
                        break;
                }
                // Reached after every handled type except the two login redirects, which return
                // early.
                menuPopup.dismiss();
            }
        });

        menuPopup.show(PopupLayout.POSITION_BOTTOM);
    }

    /**
     * The view and its cancel button are set up once. The get-code listener is rebound on each
     * call so the captured position always matches the row that opened the dialog.
     */
    private void showShareQrDialog(int position) {
        if (qrPopup == null) {
            adaptScreenDensity();
            qrView = getLayoutInflater().inflate(R.layout.pop_menu_mapping_share_qr_exp, null);
            qrPopup = PopupLayout.init(this, qrView);
            qrView.findViewById(R.id.btn_cancel).setOnClickListener(this::dismissMenuPopup);
        }

        RadioButton rb_1day = qrView.findViewById(R.id.rb_1day);
        RadioButton rb_7day = qrView.findViewById(R.id.rb_7day);
        RadioButton rb_forever = qrView.findViewById(R.id.rb_forever);
        TextView btn_getqrcode = qrView.findViewById(R.id.btn_getqrcode);
        btn_getqrcode.setOnClickListener(v -> generateShareQrCode(rb_1day, rb_7day, rb_forever, position, v));
        qrPopup.show(PopupLayout.POSITION_CENTER);
    }

    private void dismissMenuPopup(View view) {
        qrPopup.dismiss();
    }

    private void generateShareQrCode(RadioButton rb_1day, RadioButton rb_7day, RadioButton rb_forever, int position, View v) {
        // The expiry defaults to -1, the same value used for the forever choice. So if no radio
        // button is checked, the share is treated as forever. For example, with rb_7day checked,
        // shareMapping receives expdays 7.
        int expdays = -1;
        if (rb_1day.isChecked()) {
            expdays = 1;
        } else if (rb_7day.isChecked()) {
            expdays = 7;
        } else if (rb_forever.isChecked()) {
            expdays = -1;
        }
        MelvivanLog.info("expdays:" + expdays);
        ((ConfigSelectPresenter) getPresenter()).shareMapping(position, expdays);
        qrPopup.dismiss();
    }

    /**
     * The receive popup and its three entries are built only on the first call. Later calls just
     * show it again.
     */
    private void showReceiveDialog() {
        if (receivePopup == null) {
            adaptScreenDensity();
            View view = getLayoutInflater().inflate(R.layout.pop_menu_mapping_share_receive_by, null);
            receivePopup = PopupLayout.init(this, view);

            view.findViewById(R.id.btn_cancel).setOnClickListener(this::dismissReceiveDialog);

            RecyclerView rv_menus_receive = view.findViewById(R.id.rv_menus_receive);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_menus_receive.setLayoutManager(linearLayoutManager);

            // The last constructor argument of MenuItemInfo is the type the click switch reads: 1
            // scan with camera, 2 recognise from album, 3 enter code.
            List<MenuItemInfo> items = new ArrayList<>(3);
            items.add(new MenuItemInfo(R.drawable.share_scan, R.string.share_receive_scan, R.string.share_receive_scan_tips, 1));
            items.add(new MenuItemInfo(R.drawable.share_photo, R.string.share_receive_album, R.string.share_receive_album_tips, 2));
            items.add(new MenuItemInfo(R.drawable.share_receive_code, R.string.share_receive_code, R.string.share_receive_code_tips, 3));
            ReceiveMenuAdapter receiveMenuAdapter = new ReceiveMenuAdapter(items);
            rv_menus_receive.setAdapter(receiveMenuAdapter);
            receiveMenuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The permission request completes asynchronously, with results observed on
                    // the main thread. receivePopup.dismiss below therefore runs before the camera
                    // or album screen opens.
                    switch (items.get(position).getType()) {
                        case 1:
                            new RxPermissions(ConfigSelectActivity.this)
                                    .request(Manifest.permission.CAMERA)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((Consumer<Boolean>) aBoolean->openCamera(aBoolean));
                            break;
                        case 2:
                            MelvivanLog.info("识图接收");
                            new RxPermissions(ConfigSelectActivity.this)
                                    .request(Manifest.permission.CAMERA)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((Consumer<Boolean>) aBoolean->openAlbum(aBoolean));
                            break;
                        case 3:
                            MelvivanLog.info("口令接收");
                            showReceiveCodeDialog();
                            break;
                    }
                    receivePopup.dismiss();
                }

                // Launches CaptureActivity in mode 2 with the album flag. Request code 200 must
                // match the check in onActivityResult for the scanned text to reach
                // fetchExchangeData.
                private void openAlbum(Boolean aBoolean) {
                    if(aBoolean){
                        Intent intent = new Intent(ConfigSelectActivity.this, CaptureActivity.class);
                        intent.putExtra("CaptureActivity_mode", 2);
                        intent.putExtra("CaptureActivity_toalbum", true);
                        startActivityForResult(intent, 200);
                    }else{
                        Toast.makeText(ConfigSelectActivity.this, R.string.cdk_camera_permission, Toast.LENGTH_SHORT).show();
                    }
                }

                // Same launch as openAlbum but without the album flag, so CaptureActivity scans
                // with the camera. It also uses request code 200.
                private void openCamera(Boolean aBoolean) {
                    if(aBoolean){
                        Intent intent = new Intent(ConfigSelectActivity.this, CaptureActivity.class);
                        intent.putExtra("CaptureActivity_mode", 2);
                        startActivityForResult(intent, 200);
                    }else{
                        Toast.makeText(ConfigSelectActivity.this, R.string.cdk_camera_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        receivePopup.show(PopupLayout.POSITION_BOTTOM);
    }

    private void dismissReceiveDialog(View view) {
        receivePopup.dismiss();
    }

    /**
     * The keypad popup is built once. Because the view is reused, the EditText keeps its previous
     * text between openings.
     */
    private void showReceiveCodeDialog() {
        if (receiveCodePopup == null) {
            adaptScreenDensity();
            View view = getLayoutInflater().inflate(R.layout.pop_menu_mapping_share_receive_code, null);
            receiveCodePopup = PopupLayout.init(this, view);
            EditText editText = view.findViewById(R.id.edit_code);
            Button btn_receive = view.findViewById(R.id.btn_receive);
            // One shared listener serves all ten digit buttons. Each button's own label supplies
            // the digit.
            View.OnClickListener numberClickListener = v -> appendDigit(editText, v);
            view.findViewById(R.id.btn_input_0).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_1).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_2).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_3).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_4).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_5).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_6).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_7).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_8).setOnClickListener(numberClickListener);
            view.findViewById(R.id.btn_input_9).setOnClickListener(numberClickListener);
            btn_receive.setOnClickListener(v -> receiveByCode(editText, v));
        }
        receiveCodePopup.show(PopupLayout.POSITION_CENTER);
    }

    /**
     * Editable.append changes the EditText's text in place, and setText then writes the same
     * string back. For example, text "12" plus a tap on button "3" gives "123".
     */
    private static void appendDigit(EditText editText, View v) {
        String digit = ((Button) v).getText().toString();
        Editable input = editText.getText();
        Editable builder = input.append(digit);
        String code = builder.toString();
        editText.setText(code);
    }

    /**
     * An empty code only shows a toast; otherwise the presenter fetches the exchange data. In both
     * cases the keypad popup is dismissed.
     */
    private void receiveByCode(EditText editText, View v) {
        String code = editText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(this, getString(R.string.please_input_code));
        } else {
            ((ConfigSelectPresenter) getPresenter()).fetchExchangeData(code);
        }
        receiveCodePopup.dismiss();
    }

    /**
     * Builds the per-mapping action menu as a two-column grid. Each ConfigMenuBean type id here is
     * the value the switch in showMappingMenu checks.
     */
    @NonNull
    private PopupLayout createMenuPopup() {
        adaptScreenDensity();
        View view = getLayoutInflater().inflate(R.layout.pop_menu_mapping_edit, null);
        PopupLayout popupLayout = PopupLayout.init(this, view);
        RecyclerView rv_menus = view.findViewById(R.id.rv_menus);
        rv_menus.setLayoutManager(new GridLayoutManager(this, 2));

        ArrayList<ConfigMenuBean> items = new ArrayList<>();
        items.add(new ConfigMenuBean(R.string.copy, R.drawable.rv_menu_copy, 2));
        items.add(new ConfigMenuBean(R.string.rename, R.drawable.rv_menu_rename, 3));
        items.add(new ConfigMenuBean(R.string.delete, R.drawable.rv_menu_delete, 4));
        items.add(new ConfigMenuBean(R.string.share_qrcode, R.drawable.rv_menu_erweima, 6));
        items.add(new ConfigMenuBean(R.string.share_pwd, R.drawable.rv_menu_share, 7));

        mappingMenuAdapter = new MappingMenuItemAdapter(items);
        rv_menus.setAdapter(mappingMenuAdapter);

        // Adds 1dp dividers in 0xFF696969 both horizontally and vertically. Because includeEdge is
        // set, borders are drawn on the outer edges as well.
        rv_menus.addItemDecoration(new PopMenuItemDecoration.Builder(this)
                .setDividerColor(0xFF696969)
                .setVerticalSpacing(DensityUtils.dpToPx(this, 1))
                .setHorizontalSpacing(DensityUtils.dpToPx(this, 1))
                .setIncludeEdge(true)
                .build()
        );
        return popupLayout;
    }

    private void copyToLocal(int position) {
        // The toast appears before importOfficialMapping is called, so it shows whatever the
        // import's outcome.
        ToastUtil.showShort(this, getString(R.string.tips_copy_to_local));
        ((ConfigSelectPresenter) getPresenter()).importOfficialMapping(position);
    }

    /**
     * Unlike the other popups, this one is inflated fresh on every call. nodeId -1 shows the "new
     * config" heading; any other value is a row position and shows "rename".
     */
    private void showRenameDialog(final int nodeId, String defMapName) {
        adaptScreenDensity();
        View view = getLayoutInflater().inflate(R.layout.pop_rename, null);
        PopupLayout popupLayout = PopupLayout.init(this, view);

        TextView tv_config = view.findViewById(R.id.tv_config);
        if (nodeId == -1) {
            tv_config.setText(R.string.config_new);
        } else {
            tv_config.setText(R.string.rename);
        }

        EditText editText = view.findViewById(R.id.edit_mapname);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);

        editText.setText(defMapName);
        btn_cancel.setOnClickListener(v -> dismissPopup(popupLayout, v));
        btn_confirm.setOnClickListener(v -> confirmRename(editText, nodeId, popupLayout, v));

        popupLayout.show();
    }

    private static void dismissPopup(PopupLayout popupLayout, View v) {
        popupLayout.dismiss();
    }

    /**
     * An empty name or a title that already exists shows a toast and keeps the popup open for
     * correction. Only a successful add or rename dismisses it. A position of -1 means add; any
     * other position means rename that row.
     */
    private void confirmRename(EditText editText, int position, PopupLayout popupLayout, View v) {
        String newName = editText.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showShort(ConfigSelectActivity.this, getString(R.string.tips_no_title));
            return;
        }
        boolean superSet = false;
        if(((ConfigSelectPresenter) getPresenter()).titleExists(newName)){
            ToastUtil.showShort(ConfigSelectActivity.this, getString(R.string.name_already_used));
            superSet = false;
        }else{
            if (position == -1) {
                ((ConfigSelectPresenter) getPresenter()).addMapping(newName);
            } else {
                ((ConfigSelectPresenter) getPresenter()).renameMapping(position, newName);
            }
            superSet = true;
        }
        if(superSet){
            popupLayout.dismiss();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ConfigSelectPresenter createPresenter() {
        // Each activity instance builds its own presenter, wrapping a new MappingPresenter.
        return new ConfigSelectPresenter(this, new MappingPresenter());
    }

    @Override
    public void onMappingsLoaded() {
        adaptScreenDensity();
        // Fills the list with official mappings without touching isOfficialTab or the tab colours.
        mappingAdapter.setNewData(((MappingContract.Model) ((ConfigSelectPresenter) getPresenter()).getModel()).getOfficialMappings());
    }

    @Override
    public void selectTab(boolean isOfficial) {
        refreshTab(isOfficial, -1);
    }

    /**
     * A position of -1 means "no particular row": the presenter is asked to load the selected
     * params for the tab. For example, refreshTab(false, 3) shows the custom tab, then selects and
     * scrolls to row 3 without reloading params.
     */
    @Override
    public void refreshTab(boolean isOfficial, int position) {
        adaptScreenDensity();
        if (isOfficial) {
            showOfficalTab();
        } else {
            showDefineTab();
        }
        if (position != -1) {
            mappingAdapter.selectItem(position);
            rvMappings.scrollToPosition(position);
        } else {
            ((ConfigSelectPresenter) getPresenter()).loadSelectedParams(isOfficial);
        }
    }

    /**
     * 当前选中的item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveSelected(BusEvent event) {
        // Only type-10 events are handled. The payload is cast to MappingItemBean, so events of
        // this type must carry one, and its file bean is previewed directly.
        if (event.getType() == 10) {
            MappingItemBean item = (MappingItemBean) event.getObject();
            ParamsFileBean bean = item.getFileBean();
            onParamsLoaded(bean);
        }
    }

    @Override
    public void onParamsLoaded(ParamsFileBean bean) {
        adaptScreenDensity();
        // A null bean or empty params clears the preview instead of leaving the previous mapping's
        // views on screen.
        if (bean!=null && !TextUtils.isEmpty(bean.params)) {
            dragConfig.setCurrentFile(bean);
            dragContainer.onReady(dragConfig);
        } else {
            dragContainer.clearViews();
        }
    }

    /**
     * Applies the selected row of whichever tab isOfficialTab says is visible.
     */
    @OnClick(R.id.btnApply)
    public void onBtnApplyClicked() {
        ((ConfigSelectPresenter) getPresenter()).applySelected(isOfficialTab);
    }

    /**
     * Switching tabs swaps the list data first, then asks the presenter to load the selected
     * params for that tab so the preview follows.
     */
    @OnClick({R.id.fm_back, R.id.mSupBtn, R.id.tv_offical_title, R.id.tv_define_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fm_back:
                exitEditor();
                break;
            case R.id.mSupBtn://四段压枪
                MelvivanLog.info("四段压枪");
                startActivity(new Intent(this, FourSupActivity.class));
                break;
            case R.id.tv_offical_title:
                showOfficalTab();
                ((ConfigSelectPresenter) getPresenter()).loadSelectedParams(true);
                break;
            case R.id.tv_define_title:
                showDefineTab();
                ((ConfigSelectPresenter) getPresenter()).loadSelectedParams(false);
                break;
            default:
                break;
        }
    }

    /**
     * The presenter refreshes the floating view (dismissed in initOthers) before the activity
     * finishes.
     */
    private void exitEditor() {
        ((ConfigSelectPresenter) getPresenter()).refreshFloatView();
        finish();
    }

    /**
     * The active tab is coloured #D5710F and the inactive one #838383. When the tab holds exactly
     * one mapping, that mapping is selected automatically; with zero or several, nothing is
     * preselected.
     */
    private void showDefineTab() {
        isOfficialTab = false;
        tvOfficalTitle.setTextColor(Color.parseColor("#838383"));
        tvDefineTitle.setTextColor(Color.parseColor("#D5710F"));
        List<MappingItemBean> items = ((MappingContract.Model) ((ConfigSelectPresenter) getPresenter()).getModel()).getCustomMappings();
        mappingAdapter.setNewData(items);
        if (items.size() == 1) {
            mappingAdapter.selectItem(0);
        }
    }

    private void showOfficalTab() {
        isOfficialTab = true;
        tvOfficalTitle.setTextColor(Color.parseColor("#D5710F"));
        tvDefineTitle.setTextColor(Color.parseColor("#838383"));
        List<MappingItemBean> items = ((MappingContract.Model) ((ConfigSelectPresenter) getPresenter()).getModel()).getOfficialMappings();
        mappingAdapter.setNewData(items);
        if (items.size() == 1) {
            mappingAdapter.selectItem(0);
        }
    }

    /**
     * An open fragment such as the shot-assistant screen is popped first. Only with an empty back
     * stack does the activity refresh the floating view and finish.
     */
    @Override
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ((ConfigSelectPresenter) getPresenter()).refreshFloatView();
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void showNeedSelectTip() {
        ToastUtil.showShort(this, getString(R.string.tips_need_select_one));
    }

    /**
     * Both listener callbacks return false, so Glide still performs its normal handling: the
     * resource is set into imgConfigPreview on success and the white error drawable on failure.
     * Failures are also reported and logged.
     */
    @Override
    public void loadPreview(String imgUrl) {
        GlideProvider.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException model, Object o, Target<Drawable> target, boolean isFirstResource) {
                        GlobalExceptionHelper.report(model);
                        MelvivanLog.error("preview failed:"+ model + " model:" + o + " isFirstResource:" + isFirstResource);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        MelvivanLog.error("onResourceReady: model:" + o + " isFirstResource:" + isFirstResource);
                        return false;
                    }
                })
                .placeholder(R.drawable.preview_loading).error(R.drawable.white)
                .into(imgConfigPreview);
    }

    @Override
    public void showDisconnectedView() {
        // Replaces the whole content view. The previously bound list and preview views are no
        // longer on screen, and only the exit text responds afterwards.
        setContentView(R.layout.keys_map_dev_disconn_full_screen);
        TextView tv_exit = findViewById(R.id.keys_map_dev_disconn_exit);
        tv_exit.setOnClickListener(this::onDisconnectExit);
    }

    private void onDisconnectExit(View view) {
        exitEditor();
    }

    /**
     * A null code means the share produced an image, and the button saves that image. A non-null
     * code switches the button to copying the code. btn_save_result is made non-clickable so its
     * taps fall through to ll_btn_save, which holds the listener.
     */
    @Override
    public void showShareResult(String shareUrl, String code) {
        if (resultPopup == null) {
            adaptScreenDensity();
            resultView = getLayoutInflater().inflate(R.layout.pop_menu_mapping_share_result, null);
            resultPopup = PopupLayout.init(this, resultView);
            ((ImageView)resultView.findViewById(R.id.img_close)).setOnClickListener(this::dismissResult);
        }

        ImageView img_share_result = resultView.findViewById(R.id.img_share_result);
        GlideProvider.with(this).load(shareUrl).into(img_share_result);
        ImageView img_share_result_save = resultView.findViewById(R.id.img_share_result_save);
        Button btn_save_result = resultView.findViewById(R.id.btn_save_result);
        btn_save_result.setClickable(false);
        LinearLayout ll_btn_save = resultView.findViewById(R.id.ll_btn_save);

        if (code == null) {
            img_share_result_save.setImageResource(R.drawable.share_save_image);
            btn_save_result.setText(R.string.save_image);
            ll_btn_save.setOnClickListener(v -> saveImage(img_share_result, v));
        } else {
            img_share_result_save.setImageResource(R.drawable.share_copy_code);
            btn_save_result.setText(R.string.copy_code);
            ll_btn_save.setOnClickListener(v -> copyShareCode(code, v));
        }
        resultPopup.show(PopupLayout.POSITION_CENTER);
    }

    private void dismissResult(View view) {
        resultPopup.dismiss();
    }

    /**
     * The bitmap is taken from whatever drawable is showing at the time of the tap. The success
     * toast appears immediately, before the background save has finished.
     */
    private void saveImage(ImageView img_share_result, View v) {
        Drawable drawable = img_share_result.getDrawable();
        Bitmap bitmap = DrawableUtils.drawableToBitmap(drawable);
        ThreadUtils.runInBackground(() -> saveBitmap(bitmap));
        ToastUtil.showShort(this, getString(R.string.save_success));
        resultPopup.dismiss();
    }

    private void saveBitmap(Bitmap bitmap) {
        // A millisecond timestamp in the file name gives successive saves different names under
        // utman/img.
        BitmapUtils.saveImageToGallery(this, bitmap, "utman/img", "img" + System.currentTimeMillis() + ".jpg");
    }

    private void copyShareCode(String code, View v) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the share code on the clipboard as plain text, labelled with the existing Chinese
        // label.
        ClipData clipData = ClipData.newPlainText("口令", code);
        cm.setPrimaryClip(clipData);
        ToastUtil.showShort(this, getString(R.string.copy_success));
        resultPopup.dismiss();
    }

    @Override
    public void showGuide() {
        // The guide is shown above btnApply with a 15dp corner radius, and the whole overlay exits
        // on click. The vertical offset is minus half the measured button height, so a 40px button
        // gives -20, and 0 if the button is not measured yet. The 100ms post gives layout time
        // before show.
        View view = View.inflate(this, R.layout.tv_guide_apply, null);
        int height = DensityUtils.dpToPx(this, 75);
        GuideView guideView = GuideView.Builder.newInstance(this).setTargetView(btnApply).setCustomGuideView(view).setDirection(GuideView.Direction.TOP).setShape(GuideView.Shape.RECTANGULAR).setBgColor(getResources().getColor(R.color.transparent)).setOnClickExit(true).setRadius(DensityUtils.dpToPx(this, 15)).setOffset(height, 0 - btnApply.getMeasuredHeight() / 2).build().prepare();
        btnApply.postDelayed(guideView::show, 100);
    }

    @Override
    public void confirmExchange(ExchangeDataResultBean resultBean) {
        // Asks the user to confirm importing exchange data whose message says it is not a full
        // match. Only the positive button passes resultBean to importExchangeData.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_activity_float_dialog_title)
                .setMessage(R.string.msg_not_full_match)
                .setNegativeButton(R.string.cancel, ConfigSelectActivity::ignoreDialog)
                .setPositiveButton(R.string.confirm, (dialog, which) -> applyExchange(resultBean, dialog, which));
        builder.create().show();
    }

    private void applyExchange(ExchangeDataResultBean resultBean, DialogInterface dialog, int which) {
        ((ConfigSelectPresenter) getPresenter()).importExchangeData(resultBean);
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
        // ignore, press cancel
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * 360 matches the value passed to AutoSize.autoConvertDensity in adaptScreenDensity.
     */
    @Override
    public float getSizeInDp() {
        return 360;
    }

    /**
     * Returning false makes AutoSize scale by height, consistent with the false argument in
     * adaptScreenDensity. The orientation field is refreshed and logged on each query.
     */
    @Override
    public boolean isBaseOnWidth() {
        orientation = getResources().getConfiguration().orientation;
        MelvivanLog.info("screenOri:" + orientation);
        return false;
    }

    @Override
    public void onApplySuccess() {
        adaptScreenDensity();
        ToastUtil.showShort(this, getString(R.string.apply_success));
    }

    int orientation;

    /**
     * Converts density so the screen height counts as 360dp. This is called before inflating
     * popups and refreshing data, since automatic adaptation is stopped in initOthers.
     */
    @Override
    public void adaptScreenDensity() {
        AutoSize.autoConvertDensity(this, 360.0F, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 comes from both openCamera and openAlbum. A result code of 200 is taken
        // as success, and data is read without a null check. Any other result only logs a
        // recognition failure.
        if(requestCode == 200){
            if(resultCode == 200){
                String qrText = data.getStringExtra("CaptureActivity_qrstring");
                MelvivanLog.info("二维码扫描结果：" + qrText);
                ((ConfigSelectPresenter) getPresenter()).fetchExchangeData(qrText);
            }else{
                MelvivanLog.info("二维码识别失败");
            }

        }
    }
}

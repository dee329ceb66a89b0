/*
 * Shows and edits the currently connected device: its name, firmware and compatible-firmware
 * versions, serial number, connection text, trigger config slots and report intervals. K5 devices
 * also get advanced, audio and speed switches. onCreate builds a DeviceInfoPresenter before the
 * views exist; the activity reads every device and firmware value from it, and it calls back
 * through the DeviceInfoView methods. updateDeviceInfo rebuilds the visible sections on create, on
 * a new intent and on connection changes, while onResume refreshes the firmware rows through
 * updateFwView. EventBus events on the main thread carry config blocks, K5 gun configs, interval
 * readings and IAP status, and dialogs write edited values back through the device's strategy
 * objects.
 */
package com.melvivan.utman.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.widget.GuideView;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.melvivan.utman.mvp.presenter.DeviceInfoPresenter;
import com.melvivan.utman.widget.FireCfgView;
import com.melvivan.utman.widget.HjConfigItem;
import com.melvivan.utman.widget.InfoView;
import com.melvivan.utman.widget.PopupHelper;

import app.touch.BaseStrategy;
import app.touch.DataBlock;
import app.touch.DeviceInfo;
import app.touch.DialogContract;
import app.touch.FloatBallManager;
import app.touch.GunConfig;
import app.touch.IntervalEvent;
import app.touch.K5ConnectionStrategy;
import app.touch.PrefsManager;
import app.touch.ToastUtil;
import app.touch.UsbConnectionStrategy;
import app.touch.V2D3Strategy;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备信息详情页
 */
@Route(path = "/ui/activity/device_info")
public class DeviceInfoActivity extends AppCompatActivity
        implements SimpleDialogFragment.DialogCallback, HJDeviceManager.ServiceConnectionListener, DeviceInfoPresenter.DeviceInfoView, DialogContract.DialogListener {
    /**
     * Intent extra key; a true value makes updateDeviceInfo show the interval guide once, through
     * the injected showIntervalGuide field.
     */
    public static final String EXTRA_SHOW_INTERVAL_GUIDE = "EXTRA_SHOW_INTERVAL_GUIDE";
    /**
     * Preference key for whether the K5 advanced mode switch is on; initViews reads it with a
     * default of false.
     */
    public static final String SP_ADVANCE_SETTING = "sp_advance_setting";

    private static final String TAG_FW_UPDATE = "com.melvivan.utman.fwupd";

    /**
     * Request code of the IAP-abort dialog. Its string form is also that dialog's fragment tag,
     * and onConfirm matches it to start the compatible-firmware write.
     */
    private static final int REQ_CHIP559_ABORT_ALERT = 72;
    private static final String TAG_FW_UPDATE_DIALOG = "details_fw_update_notify_dialog";
    /**
     * Request code of the firmware update prompt, matched in onConfirm to start the firmware
     * write.
     */
    private static final int REQ_FW_UPDATE_DIALOG = 71;

    private ImageView img_device;
    private InfoView mDevNameView;
    private InfoView mConnectionParametersView;
    private InfoView mFirmwareVersionView;
    private InfoView mCompatFwVerView;
    private InfoView mSerialNoView;
    private InfoView mDevTestBtn;
    private TextView tv_phone_info;
    private TextView mTvAMQuestion;
    private LinearLayout mLLQMContaner;

    private DeviceInfoPresenter mPresenter;
    /**
     * Backing list for the firmware menu. updateFwView refills it and the menu listener indexes it
     * by the selected position, so the two must stay in step.
     */
    private ArrayList<SimpleTextRvAdapter.Item> mFwMenuItems = new ArrayList<>();

    /**
     * Items A and M are titled by onReadDeviceInfoReady and shown only when onStrategyReady
     * reports strategy 0.
     */
    private HjConfigItem mConfigItemA;
    private HjConfigItem mConfigItemM;
    @BindView(R.id.dev_device_interval)
    InfoView dev_device_interval;
    @BindView(R.id.dev_mouse_interval)
    InfoView dev_mouse_interval;
    @BindView(R.id.dev_k5_device_interval)
    InfoView dev_k5_device_interval;
    @BindView(R.id.dev_k5_mouse_interval)
    InfoView dev_k5_mouse_interval;
    @BindView(R.id.dev_k5_flashlog)
    InfoView mK5FlashLogView;
    @BindView(R.id.dev_k5_sw)
    InfoView mOriView;
    
    @BindView(R.id.cs_config)
    ConstraintLayout csConfig;
    @BindView(R.id.k5config)
    LinearLayout k5Config;
    @BindView(R.id.ll_advance_ref)
    InfoView mAdvanceSettingView;
    @BindView(R.id.ll_audio)
    InfoView mAudioView;
    @BindView(R.id.tv_config1)
    TextView tvConfig1;
    @BindView(R.id.tv_config_msg1)
    TextView tvConfigMsg1;
    @BindView(R.id.tv_config2)
    TextView tvConfig2;
    @BindView(R.id.tv_config_msg2)
    TextView tvConfigMsg2;
    @BindView(R.id.tv_config3)
    TextView tvConfig3;
    @BindView(R.id.tv_config_msg3)
    TextView tvConfigMsg3;
    @BindView(R.id.tv_config4)
    TextView tvConfig4;
    @BindView(R.id.tv_config_msg4)
    TextView tvConfigMsg4;
    @BindView(R.id.tv_gunconfig_title2)
    TextView tvGunconfigTitle2;
    @BindView(R.id.firecfg_1)
    FireCfgView firecfg1;
    @BindView(R.id.firecfg_2)
    FireCfgView firecfg2;
    @BindView(R.id.firecfg_3)
    FireCfgView firecfg3;
    @BindView(R.id.firecfg_4)
    FireCfgView firecfg4;
    @Autowired(name = EXTRA_SHOW_INTERVAL_GUIDE)
    boolean showIntervalGuide = false;
    /**
     * Trigger config slots shown by updateConfig. values must hold at least four entries, read by
     * index 0 to 3, and size is the current slot number less one. onGunConfigEvent replaces or
     * patches it, and showConfigDialog edits it.
     */
    private DataBlock mConfigs = new DataBlock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The presenter must exist before initViews and updateDeviceInfo run, because both read
        // it.
        createPresenter();
        super.onCreate(savedInstanceState);
        // Injection fills showIntervalGuide from the intent. It runs only here, so onNewIntent
        // never re-reads the extra.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_device_info);
        ButterKnife.bind(this);
        initViews();
        updateDeviceInfo();
        mPresenter.checkStrategy();
    }

    /**
     * Starts a firmware update in mode 1 only when the manager's selected device exists and
     * reports USB compatibility; otherwise it returns without effect. It takes the device from
     * HJDeviceManager rather than from the presenter, and updateFwView calls it on every refresh.
     */
    public static void checkChip559Status(Context context) {
        HJDevice HJDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (HJDevice == null || !HJDevice.isUsbCompat()) {
            return;
        }
        HJDeviceManager.getInstance().startFirmwareUpdate(context, null, 1);
    }

    /**
     * Wraps the status in the action the EventBus subscriber handles and calls it directly, so
     * presenter-reported and bus-delivered statuses share one path.
     */
    @Override
    public void updateIapStatus(int status) {
        // send again for event handler.
        onIapStatusChange(new EventMessage("com.melvivan.chip559_iap_status", status));
    }

    /**
     * Ignores every action other than the chip559 IAP status. A matching event refreshes the
     * compatible firmware text. On status 2 it also replaces any open abort dialog with a new one,
     * whose confirm starts the compatible-firmware write in onConfirm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIapStatusChange(EventMessage msg) {
        if (TextUtils.equals(msg.getAction(), "com.melvivan.chip559_iap_status")) {
            String fwDownloadText = mPresenter.getFwDownloadPath();
            MelvivanLog.info("DeviceInfo", "onIapStatusChange:%s(%d); ver:%s.", msg.getAction(), msg.getStatus(), fwDownloadText);
            mCompatFwVerView.setTexts(null, null, fwDownloadText);
            // IAP fail can prompt user back to compatible firmware version
            if (msg.getStatus() == 2) {
                // Removing the old dialog first keeps repeated status-2 events from stacking
                // copies.
                clearFragmentByTag(String.valueOf(REQ_CHIP559_ABORT_ALERT));
                SimpleDialogFragment.Builder dlg = new SimpleDialogFragment.Builder(REQ_CHIP559_ABORT_ALERT);
                dlg.setTitle(getString(R.string.dev_fw_chip559_aborted_back_title))
                        .setMessage(getString(R.string.dev_fw_chip559_aborted_back_msg))
                        .setNegativeText("")
                        .build().show(getSupportFragmentManager(), String.valueOf(REQ_CHIP559_ABORT_ALERT));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onResume, see the new extras.
        setIntent(intent);
        updateDeviceInfo();
    }

    /**
     * Looks up the views ButterKnife does not bind, sets placeholder texts and wires the click and
     * toggle listeners. The K5 block runs only when the presenter's device is present and K5 at
     * this moment, and its switches keep using the strategy found here.
     */
    private void initViews() {

        img_device = (ImageView) findViewById(R.id.img_device);
        mDevNameView = (InfoView) findViewById(R.id.dev_name);
        mConnectionParametersView = (InfoView) findViewById(R.id.dev_conn_param);
        mFirmwareVersionView = (InfoView) findViewById(R.id.dev_fw_version);
        mCompatFwVerView = (InfoView) findViewById(R.id.dev_compat_fw_version);
        mSerialNoView = (InfoView) findViewById(R.id.dev_serial_number);
        mDevTestBtn = (InfoView) findViewById(R.id.dev_details_btn_test);
        tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
        mTvAMQuestion = (TextView) findViewById(R.id.a_m_question);
        mLLQMContaner = (LinearLayout) findViewById(R.id.a_m_question_container);
        mConfigItemA = (HjConfigItem) findViewById(R.id.hj_config_item_a);
        mConfigItemM = (HjConfigItem) findViewById(R.id.hj_config_item_m);


        HJDevice HJDevice = mPresenter.getHjDevice();
        // The placeholders stay until updateDeviceInfo, updateFwView or the serial number layout
        // callback replace them.
        mTvAMQuestion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDevNameView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mFirmwareVersionView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mCompatFwVerView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));
        mSerialNoView.setTexts(null, null, getString(R.string.hj_dev_info_unavailable));

        // Entries are told apart by comparing their text with string resources, so an entry whose
        // text matches none of the four does nothing.
        mFirmwareVersionView.setOnMenuItemSelectedListener(position -> {
            String selected = mFwMenuItems.get(position).getText();
            MelvivanLog.info("DeviceInfo", "fw relevant menu, selected:%d; name:%s.", position, selected);
            if (TextUtils.equals(selected, getString(R.string.dev_fw_menu_upgrade))) {
                popFwUpdateDailog();
            } else if (TextUtils.equals(selected, getString(R.string.dev_fw_ver_change))) {
                // Version change opens the OAD list with the full history and the brief history as
                // parcelable list extras.
                ARouter.getInstance().build("/ui/activity/oad_list").
                        withParcelableArrayList("com.melvivan.dev_fw_list", mPresenter.getFwHistoryList()).
                        withParcelableArrayList("com.melvivan.dev_fw_list_test", mPresenter.getFwHistoryBrief()).
                        navigation();
            } else if (TextUtils.equals(selected, getString(R.string.dev_fw_compat_write))) {
                FwSelectActivity.start(DeviceInfoActivity.this, mPresenter.getFwHistoryFull(), selected, 1);
            } else if (TextUtils.equals(selected, getString(R.string.fw_writing_way_abequal))) {
                OadActivity.launch(this,"" , 0);
            }
        });
        mConnectionParametersView.setOnSelfClickListener((v) -> {
           });
        // If the presenter reports the download incomplete, a toast is shown and the button is
        // disabled; the next updateDeviceInfo run enables it again.
        mDevTestBtn.setOnClickListener(v -> {
            if (!mPresenter.isFwDownloadComplete()) {
                ToastUtil.showToast(this, R.string.dev_info_invalid_device_desc, Toast.LENGTH_SHORT);
                mDevTestBtn.setClickable(false);
                mDevTestBtn.setEnabled(false);
            } else {
                HjDevTestActivity.startActivity(this, mPresenter.getHjDevice().getDeviceType());
            }
        });
        // Dialog types 1 and 2 edit the device and mouse intervals on the normal seek bar; types 3
        // and 4 edit the same two values on the K5 seek bar.
        dev_device_interval.setOnClickListener(view -> {
            showIntervalDialog(1);
        });
        dev_mouse_interval.setOnClickListener(view -> {
            showIntervalDialog(2);
        });
        dev_k5_device_interval.setOnClickListener(view -> {
            showIntervalDialog(3);
        });
        dev_k5_mouse_interval.setOnClickListener(view -> {
            showIntervalDialog(4);
        });
        mK5FlashLogView.setOnSelfClickListener(v -> {
            ARouter.getInstance().build("/ui/activity/flashlog").navigation(this);
        });

        if (HJDevice != null && HJDevice.isK5()) {
            K5ConnectionStrategy strategy = (K5ConnectionStrategy) HJDevice.getUsbConnection().getDataHandler();

            // Advanced mode defaults to off when the preference has never been written. Toggling
            // it stores the preference, sends 1 or 0 through setK5Value and switches the four fire
            // config views.
            Boolean advance = (Boolean) PrefsManager.getInstance().getValue(SP_ADVANCE_SETTING, false);
            mAdvanceSettingView.setCheck(advance);
            showAdvance(advance);
            mAdvanceSettingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsManager.getInstance().putValue(SP_ADVANCE_SETTING, isChecked);
                    strategy.setK5Value(isChecked ? 1 : 0);
                    showAdvance(isChecked);
                }
            });
            // Audio state 1 counts as on and any other value as off; the switch sends 1 or 0 back
            // through setAudioState.
            boolean isOpen = strategy.getAudioState() == 1 ? true : false;
            mAudioView.setCheck(isOpen);
            mAudioView.setTexts(null, null, isOpen ? getString(R.string.open) : getString(R.string.close));
            mAudioView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    strategy.setAudioState(isChecked ? 1 : 0);
                }
            });

            // Speed 1 counts as on and any other value as off; the switch sends 1 or 0 through
            // setSpeed.
            boolean isori = strategy.getSpeed() == 1 ? true : false;
            mOriView.setCheck(isori);
            mOriView.setTexts(null, null, isori ? getString(R.string.open) : getString(R.string.close));
            mOriView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MelvivanLog.debug("isChecked:" + isChecked);
                    strategy.setSpeed(isChecked ? 1 : 0);
                }
            });
        }


        // The question link opens a popup with the HTML help text, placed above the link.
        mTvAMQuestion.setOnClickListener(v -> {
            Spanned text = Html.fromHtml(getString(R.string.a_m_question));
            showPopWindow(v, text);
        });
        tv_phone_info.setText(getPhoneInfo());

    }

    /**
     * Removes the fragment with this tag when one exists. commitAllowingStateLoss lets the removal
     * go through even after the state was saved, instead of throwing.
     */
    private void clearFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Fills the phone info pattern with app version, OS version, brand and model as arguments 0 to
     * 3.
     */
    private String getPhoneInfo() {
        return MessageFormat.format(getString(R.string.phone_info_pattern), DeviceInfo.getAppVersion(),
                DeviceInfo.getOsVersion(), DeviceInfo.getBrand(), DeviceInfo.getModel());
    }

    /**
     * Sizes the popup from its own text. Width is 319dp; the text is laid out at 12sp in that
     * width less 38dp, and the height is 57dp plus 15sp per line. At density 3 with four lines
     * that is 171 + 4 × 45 = 351px. A 957px popup on a 1080px screen gets xOff 61, and its bottom
     * sits on the anchor's top edge, so an anchor at y 1500 gives yOff 1149.
     */
    private void showPopWindow(View parent, Spanned text) {
        View popView = getLayoutInflater().inflate(R.layout.popwindow_a_m_layout, null);
        TextView tvDescripiton = popView.findViewById(R.id.pop_window_desc);
        tvDescripiton.setText(text);
        int[] mTvAMQuestionPosition = new int[2];
        int screenWidth = ScreenUtils2.getScreenWidth(this);
        parent.getLocationOnScreen(mTvAMQuestionPosition);
        int popWidth = DensityUtils.dp2px(this, 319.0F);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.sp2px(this, 12F));
        StaticLayout layout = new StaticLayout(text, textPaint, popWidth -  DensityUtils.dp2px(this, 38F), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        int popHeght = DensityUtils.dp2px(this, 57F) + layout.getLineCount() * DensityUtils.sp2px(this, 15F);

        int xOff = (screenWidth - popWidth) / 2;
        int yOff = mTvAMQuestionPosition[1] - popHeght;
        // Gravity 0 makes the offsets count from the top-left corner.
        new PopupHelper.PopupHelperBuilder(this).setView(popView).setSize(popWidth, popHeght)
                .setFocusable(true).setBackgroundAlpha(0.8f).build().showAtLocation(parent, 0, xOff, yOff);
    }

    private void createPresenter() {
        mPresenter = new DeviceInfoPresenter(this);
    }

    /**
     * Refreshes the firmware rows from the presenter. The title is set only while an update is
     * pending, and the description then appends the target name: "1.2" and "1.3" become "1.2 ->
     * 1.3". Every call also re-checks the chip559 state, which can start a firmware update.
     */
    @Override
    public void updateFwView() {
        String title = mPresenter.isFwUpdatePending() ? getString(R.string.dev_details_fw_update_available) : "";
        String desc = mPresenter.isFwUpdatePending()
                ? mPresenter.getFwDescText() + " -> " + mPresenter.getFwDeviceName()
                : mPresenter.getFwDescText();
        MelvivanLog.info("DeviceInfo",
                "fw update(%s)(%s); 1.1:%b.",
                title, desc, mPresenter.getFwDescText().startsWith("1.1"));

        mFirmwareVersionView.setTexts(null, title, desc);
        mCompatFwVerView.setTexts(null, null, mPresenter.getFwDownloadPath());
        // check state of chip 559
        checkChip559Status(this);

        // Refilling the shared list keeps menu positions matching the entries the listener looks
        // up.
        SimpleTextRvAdapter.fillItems(mFwMenuItems, mPresenter.getFwHistoryVersions());
        mFirmwareVersionView.setData(mFwMenuItems);

        HJDevice HJDevice = mPresenter.getHjDevice();
        DeviceVersionBean minVersion = new DeviceVersionBean(8, 9, 235);
        // With no device the row is disabled. A USB device whose version compares lower than
        // minVersion is disabled too. Any other device, wireless included, is enabled for every
        // update type except 31 and 32.
        if (HJDevice == null || (HJDevice.isUsbDevice() && (HJDevice.getDeviceVersion().compareTo(minVersion) < 0))) {
            mFirmwareVersionView.setEnabled(false);  //禁止在线升级
        } else {
            mFirmwareVersionView.setEnabled(mPresenter.getUpdateType() != 31
                    && mPresenter.getUpdateType() != 32
            );
        }
    }

    /**
     * Does nothing once the state is saved, because showing a DialogFragment then commits a
     * transaction that throws. isFwNewer picks the forced or the recommended wording, and both
     * fill in the description, the target name and the flag mark.
     */
    @Override
    public void popFwUpdateDailog() {
        if (!getSupportFragmentManager().isStateSaved()) {
            clearFragmentByTag(TAG_FW_UPDATE_DIALOG);
            String message =
                    mPresenter.isFwNewer()
                            ? getString(R.string.firmware_update_reminder_force, mPresenter.getFwDescText(), mPresenter.getFwDeviceName(),
                            FirmwareUtils.getFlagMark(mPresenter.getFirmwareInfo()))
                            : getString(R.string.firmware_update_reminder_recommend, mPresenter.getFwDescText(), mPresenter.getFwDeviceName(),
                                    FirmwareUtils.getFlagMark(mPresenter.getFirmwareInfo()));
            SimpleDialogFragment.Builder dlg = new SimpleDialogFragment.Builder(REQ_FW_UPDATE_DIALOG);
            dlg.setTitle(getString(R.string.fw_update_dialog_title_ver_desc))
                    .setMessage(message)
                    .setNegativeText(mPresenter.isFwNewer() ? "" : null)
                    .setCheckboxText("")
                    .build().show(getSupportFragmentManager(), TAG_FW_UPDATE_DIALOG);
        }
    }

    /**
     * Index 1 titles item A; any other index titles item M.
     */
    @Override
    public void onReadDeviceInfoReady(int index, String value) {
        MelvivanLog.info("DeviceInfo", "onReadDeviceInfoReady ->index:%s,name:%s", index, value);
        if (index == 1) {
            mConfigItemA.setTitleText(value);
        } else {
            mConfigItemM.setTitleText(value);
        }
    }

    /**
     * Strategy 0 shows the A/M question and both config items; any other value hides all three.
     */
    @Override
    public void onStrategyReady(int appStrategy) {
        if (appStrategy != 0) {
            mLLQMContaner.setVisibility(View.GONE);
            mConfigItemA.setVisibility(View.GONE);
            mConfigItemM.setVisibility(View.GONE);
        } else {
            mLLQMContaner.setVisibility(View.VISIBLE);
            mConfigItemA.setVisibility(View.VISIBLE);
            mConfigItemM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connection and disconnection both re-run updateDeviceInfo through the presenter's handler
     * rather than inside the callback.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        mPresenter.getHandler().post(() -> updateDeviceInfo());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        mPresenter.getHandler().post(() -> updateDeviceInfo());
    }

    /**
     * Rebuilds the device-dependent sections. Every optional section is hidden first and then
     * shown again by device kind, so repeated calls never leave a section from an earlier device.
     * USB devices hide the compatible firmware and connection rows. Type 387 gets the K5 section,
     * and other USB devices get the interval rows and the config grid.
     */
    private void updateDeviceInfo() {
        mDevNameView.setTexts(null, null, mPresenter.getConnectedDevice());
        HJDevice HJDevice = mPresenter.getHjDevice();
        k5Config.setVisibility(View.GONE);
        csConfig.setVisibility(View.GONE);
        dev_device_interval.setVisibility(View.GONE);
        dev_mouse_interval.setVisibility(View.GONE);
        dev_k5_device_interval.setVisibility(View.GONE);
        dev_k5_mouse_interval.setVisibility(View.GONE);
        mAudioView.setVisibility(View.GONE);
        mOriView.setVisibility(View.GONE);
        mK5FlashLogView.setVisibility(View.GONE);
        mAdvanceSettingView.setVisibility(View.GONE);
        if (HJDevice != null) {
            if (HJDevice.isUsbDevice()) {
                mCompatFwVerView.setVisibility(View.GONE);
                mConnectionParametersView.setVisibility(View.GONE);
                // The queries go out unless a K5 device reports a non-zero git version below
                // 0x111. So 0x110 on a K5 skips them, while 0, 0x111 or any non-K5 device sends
                // both.
                int vgit =
                        HJDevice.getDeviceVersion().getV_git();
                if (vgit >= 0x111 || vgit == 0 || !HJDevice.isK5()) {
                    HJDevice.getUsbConnection().getDataHandler().sendQueryInfo();
                    HJDevice.getUsbConnection().getDataHandler().sendQueryStates();
                }
                if (HJDevice.getDeviceType() == 387) {
                    mK5FlashLogView.setVisibility(View.VISIBLE);
                    dev_k5_device_interval.setVisibility(View.VISIBLE);
                    dev_k5_mouse_interval.setVisibility(View.VISIBLE);
                    k5Config.setVisibility(View.VISIBLE);
                    mAdvanceSettingView.setVisibility(View.VISIBLE);
                    mAudioView.setVisibility(View.VISIBLE);
                    mOriView.setVisibility(View.VISIBLE);
                } else {
                    dev_device_interval.setVisibility(View.VISIBLE);
                    dev_mouse_interval.setVisibility(View.VISIBLE);
                    csConfig.setVisibility(View.VISIBLE);


                }
            } else {
                // Only a V2D3 strategy gets requestInitInfo and the config grid; other wireless
                // strategies show neither.
                BaseStrategy strategy = HJDevice.getConnection().getStrategy();
                if (strategy instanceof V2D3Strategy) {
                    ((V2D3Strategy) strategy).requestInitInfo();
                    csConfig.setVisibility(View.VISIBLE);
                }
            }
        }
        // update device icon
        DeviceTypeInfo typeInfo = new DeviceTypeInfo(HJDevice);
        img_device.setImageResource(typeInfo.getIconRes());

        // show error when hj_device icon refer to hid device but not connected
        if (HJDevice == null) {
            // The error icon is shown when there is no device, or a wireless device whose HID
            // profile is not connected; any other device clears it.
            mDevNameView.setEndDrawable(getResources().getDrawable(R.drawable.img_hid_err));
        } else if (!HJDevice.isUsbDevice() && !HidProfileManager.getInstance().isConnected(mPresenter.getBluetoothDevice())) {
            mDevNameView.setEndDrawable(getResources().getDrawable(R.drawable.img_hid_err));
        } else {
            mDevNameView.setEndDrawable(null);
        }

        // Re-enables the connection row and the test button, undoing the disable the test button
        // applies when the download is incomplete.
        mConnectionParametersView.setTexts(null, null, mPresenter.getFwStatusText());
        mConnectionParametersView.setClickable(true);
        mConnectionParametersView.setEnabled(true);
        mDevTestBtn.setClickable(true);
        mDevTestBtn.setEnabled(true);

        // get serial no once the view has been laid out
        mSerialNoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first keeps the listener one-shot, though each updateDeviceInfo
                // call adds a new one. The content text size and width measured at layout go to
                // formatFwSize, and its result is shown.
                mSerialNoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String sn = mPresenter.formatFwSize(mSerialNoView.getContentTextSize(), mSerialNoView.getContentWidth());
                MelvivanLog.info("DeviceInfo", "s/n view, onGlobalLayout, text:%f; width:%d; sn:%s.", mSerialNoView.getContentTextSize(), mSerialNoView.getContentWidth(), sn);
                mSerialNoView.setTexts(null, null, sn);
            }
        });

        // show device interval highlight
        if (showIntervalGuide) {
            // Cleared after showing, so later runs triggered by connection changes or new intents
            // do not repeat the guide.
            showDeviceIntervalGuide();
            showIntervalGuide = false;
        }
    }

    /**
     * Labels the row as advanced or simple and switches all four fire config views to the same
     * mode.
     */
    private void showAdvance(boolean isAdvance) {

        mAdvanceSettingView.setTexts(null, null, getString(isAdvance ? R.string.advance : R.string.simple));
        firecfg1.setAdvance(isAdvance);
        firecfg2.setAdvance(isAdvance);
        firecfg3.setAdvance(isAdvance);
        firecfg4.setAdvance(isAdvance);
    }

    /**
     * Each resume re-reads firmware info from the current intent and then refreshes the firmware
     * rows, which also re-runs checkChip559Status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // calculate button screen coordinates if needed
        if ((mFirmwareVersionView != null) && (mFirmwareVersionView.getScreenBottCoordi() <= 0)) {
            // Runs only while the stored bottom coordinate is unset (0 or below). The delay leaves
            // time for layout, because an unlaid view reports height 0. It stores the content
            // view's bottom: top y plus height, plus the bottom margin when the params are
            // RelativeLayout ones, e.g. 1200 + 300 + 24 = 1524.
            mPresenter.getHandler().postDelayed(() -> {
                View btnContent = findViewById(R.id.content);
                int[] loc = new int[2];
                btnContent.getLocationOnScreen(loc);
                int margin = 0;
                if (btnContent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    margin = ((RelativeLayout.LayoutParams) btnContent.getLayoutParams()).bottomMargin;
                }
                MelvivanLog.info("DeviceInfo", "btn loc:%d; height:%d; margin:%d.", loc[1], btnContent.getHeight(), margin);
                loc[1] += btnContent.getHeight();
                loc[1] += margin;
                mFirmwareVersionView.setScreenBottCoordi(loc[1]);
            }, 500);
        }

        // update fw version info
        mPresenter.updateFwInfo(getIntent(), true);
        updateFwView();
    }

    /**
     * onStart and onStop pair the float ball reference count and the device service binding, so
     * the calls stay balanced across each visible period.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FloatBallManager.getInstance(this).updateRefCount(true);
        HJDeviceManager.getInstance().bindService(this, HJDeviceService.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatBallManager.getInstance(this).updateRefCount(false);
        HJDeviceManager.getInstance().unbindService(this);
    }

    /**
     * Unregisters the EventBus subscriber added in onCreate and releases the presenter before the
     * activity goes.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCancel(int dialogId) {
    }

    /**
     * For the update prompt, custom ROMs get the in-app FirmwareUpdateDialog. Otherwise, with no
     * device a reconnect toast is shown; with a device the USB or the wireless write screen opens
     * by connection type, with target mode 4 and the target name as fw_version.
     */
    @Override
    public void onConfirm(int dialogId) {
        if (dialogId == REQ_FW_UPDATE_DIALOG) {
            if (RomUtils.isCustomRom()) {
                showFwUpdateDialog(mPresenter.getFwDeviceName());
            } else {
                HJDevice HJDevice = mPresenter.getHjDevice();
                if (HJDevice == null) {
                    Toast.makeText(this,R.string.deviceDisconnectPlsRecon,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(HJDevice.isUsbDevice()){
                    ARouter.getInstance().build("/ui/dev/fw_writing_usb")
                            .withString("fw_version", mPresenter.getFwDeviceName())
                            .withInt("com.melvivan.fw_target_mode", 4)
                            .navigation();
                } else {
                    ARouter.getInstance().build("/ui/dev/fw_writing")
                            .withString("fw_version", mPresenter.getFwDeviceName())
                            .withInt("com.melvivan.fw_target_mode", 4)
                            .navigation();
                }
            }
        } else if (dialogId == REQ_CHIP559_ABORT_ALERT) {
            // The first full-history entry is written through OadActivity in mode 2; a null or
            // empty history only shows a toast.
            ArrayList<HistoryFwBean> histories = mPresenter.getFwHistoryFull();
            if ((histories != null) && (histories.size() > 0)) {
                OadActivity.launch(this, histories.get(0).getVersion(), 2);
            } else {
                ToastUtil.showToast(this, "compatible version info is empty!", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Removing any earlier copy by tag keeps a single update dialog on screen.
     */
    private void showFwUpdateDialog(String version) {
        clearFragmentByTag(TAG_FW_UPDATE);
        FirmwareUpdateDialog.newInstance(version, false)
                .show(getSupportFragmentManager(), TAG_FW_UPDATE);
    }

    /**
     * cachedValue decides how much of the block is taken: 0 replaces the whole block, 1 only the
     * size, 2 only the values, and any other value keeps the current block. The grid is refreshed
     * in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGunConfigEvent(DataBlock conf) {
        switch (conf.cachedValue) {
            case 0:
                mConfigs = conf;
                break;
            case 1:
                mConfigs.size = conf.size;
                break;
            case 2:
                mConfigs.values = conf.values;
                break;
        }
        updateConfig();
    }

    /**
     * Indexes 0 to 3 route the K5 gun config to the matching fire config view; other indexes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onK5GunConfigEvent(GunConfig bean) {
        switch (bean.index) {
            case 0:
                firecfg1.setConfig(bean);
                break;
            case 1:
                firecfg2.setConfig(bean);
                break;
            case 2:
                firecfg3.setConfig(bean);
                break;
            case 3:
                firecfg4.setConfig(bean);
                break;
        }

    }

    /**
     * Event type 1 carries the mouse interval and type 2 the device interval, the reverse of the
     * dialog numbering. The value is stored in the presenter (setFwRetryCount for mouse,
     * setStrategy for device), where showIntervalDialog reads it, and both the normal and the K5
     * rows show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadUsbInterval(IntervalEvent intervalEvent) {
        switch (intervalEvent.type) {
            case 1:
                int mouseInterval = intervalEvent.value;
                mPresenter.setFwRetryCount(mouseInterval);
                MelvivanLog.debug("mouseInterval:" + mouseInterval);
                dev_mouse_interval.setTexts(null, null, "" + mouseInterval);
                dev_k5_mouse_interval.setTexts(null, null, "" + mouseInterval);
                break;
            case 2:
                int deviceInterval = intervalEvent.value;
                mPresenter.setStrategy(deviceInterval);
                MelvivanLog.debug("deviceInterval:" + deviceInterval);
                dev_device_interval.setTexts(null, null, "" + deviceInterval);
                dev_k5_device_interval.setTexts(null, null, "" + deviceInterval);
                break;
        }
    }

    /**
     * Sends the gun config only when the device is present and of type 387, the same type that
     * shows the K5 section.
     */
    public void writeK5Config(GunConfig bean) {
        HJDevice device = mPresenter.getHjDevice();
        if (device != null && device.getDeviceType() == 387) {
            K5ConnectionStrategy strategy = (K5ConnectionStrategy) device.getUsbConnection().getDataHandler();
            strategy.sendGunConfig(bean);
        }
    }


    /**
     * Each slot's value view and message view open the same dialog, for slots 0 to 3.
     */
    @OnClick({R.id.tv_config1, R.id.tv_config_msg1, R.id.tv_config2, R.id.tv_config_msg2, R.id.tv_config3, R.id.tv_config_msg3, R.id.tv_config4, R.id.tv_config_msg4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_config1:
            case R.id.tv_config_msg1:
                showConfigDialog(0);
                break;
            case R.id.tv_config2:
            case R.id.tv_config_msg2:
                showConfigDialog(1);
                break;
            case R.id.tv_config3:
            case R.id.tv_config_msg3:
                showConfigDialog(2);
                break;
            case R.id.tv_config4:
            case R.id.tv_config_msg4:
                showConfigDialog(3);
                break;
        }
    }

    /**
     * Shows the four slot values and the current slot as size plus one, so size 0 reads as 1. With
     * no device the config sections are hidden instead.
     */
    private void updateConfig() {
        if (mPresenter.getHjDevice() != null) {
            tvConfig1.setText("" + mConfigs.values[0]);
            tvConfig2.setText("" + mConfigs.values[1]);
            tvConfig3.setText("" + mConfigs.values[2]);
            tvConfig4.setText("" + mConfigs.values[3]);
            tvGunconfigTitle2.setText(getString(R.string.current_) + (mConfigs.size + 1));
        } else {
            csConfig.setVisibility(View.GONE);
            k5Config.setVisibility(View.GONE);

        }

    }

    /**
     * Opens a seek bar dialog for one slot, starting at its stored value. Confirm does nothing
     * without a device. Otherwise it stores the new value in mConfigs, refreshes the grid and
     * writes all four slots to the device.
     */
    private void showConfigDialog(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gunconfig_setting, null);
        TextView tv_config = view.findViewById(R.id.tv_config);
        BubbleSeekBar seekbar_gunconfig = view.findViewById(R.id.seekbar_gunconfig);
        seekbar_gunconfig.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                tv_config.setText("" + progress);
            }
        });

        tv_config.setText("" + mConfigs.values[index]);
        seekbar_gunconfig.setProgress(mConfigs.values[index]);

        AlertDialog build = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    if (mPresenter.getHjDevice() == null) {
                        return;
                    }
                    //赋值
                    mConfigs.values[index] = seekbar_gunconfig.getProgress();
                    //显示
                    updateConfig();
                    //实际写入
                    writeConfig();
                })
                .setNegativeButton(R.string.cancel, null).create();
        build.show();
        // The dialog window is widened to 300dp after it has been shown.
        WindowManager.LayoutParams attributes = build.getWindow().getAttributes();
        attributes.width = DensityUtils.dp2px(this, 300);
        build.getWindow().setAttributes(attributes);
    }

    /**
     * Opens an interval dialog. Types 1 and 3 start from getStrategy and types 2 and 4 from
     * getFwRetryCount. Types 3 and 4 use the K5 seek bar and hide the content text.
     */
    private void showIntervalDialog(int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_interval_setting, null);
        TextView tv_config = view.findViewById(R.id.tv_config);
        TextView tv_content = view.findViewById(R.id.tv_content);
        BubbleSeekBar seekbar_gunconfig = view.findViewById(R.id.seekbar_gunconfig);
        BubbleSeekBar seekbar_k5interval = view.findViewById(R.id.seekbar_k5interval);
        seekbar_gunconfig.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                tv_config.setText("" + progress);
            }
        });
        seekbar_k5interval.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                tv_config.setText("" + progress);
            }
        });
        boolean isk5Interval = type==3||type==4;
        seekbar_gunconfig.setVisibility(isk5Interval?View.GONE:View.VISIBLE);
        seekbar_k5interval.setVisibility(isk5Interval?View.VISIBLE:View.GONE);
        tv_content.setVisibility(isk5Interval?View.GONE:View.VISIBLE);
        if (type == 1) {
            tv_config.setText("" + mPresenter.getStrategy());
            seekbar_gunconfig.setProgress(mPresenter.getStrategy());
        } else if (type == 2) {
            tv_config.setText("" + mPresenter.getFwRetryCount());
            seekbar_gunconfig.setProgress(mPresenter.getFwRetryCount());
        } else if (type == 3) {
            tv_config.setText("" + mPresenter.getStrategy());
            seekbar_k5interval.setProgress(mPresenter.getStrategy());
        } else if (type == 4) {
            tv_config.setText("" + mPresenter.getFwRetryCount());
            seekbar_k5interval.setProgress(mPresenter.getFwRetryCount());
        }

        AlertDialog build = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Confirm only writes for a USB device; otherwise the dialog closes without
                    // writing. Device intervals go out through setOrientation and mouse intervals
                    // through setLayout, and then the row and the presenter are updated. Type 1
                    // also records in preferences that the USB interval was set.
                    UsbConnectionStrategy usbStratety = safelyGetUsbStratety();
                    if (usbStratety != null) {
                        int value;
                        if(isk5Interval){
                            value=seekbar_k5interval.getProgress();
                        } else {
                            value=seekbar_gunconfig.getProgress();
                        }
                        if (type == 1) {
                            usbStratety.setOrientation(value);
                            dev_device_interval.setTexts(null, null, "" + value);
                            mPresenter.setStrategy(value);
                            PrefsManager.getInstance().putValue("SP_USB_INTERVAL_SET", true);
                        } else if (type == 2) {
                            usbStratety.setLayout(value);
                            dev_mouse_interval.setTexts(null, null, "" + value);
                            mPresenter.setFwRetryCount(value);
                        } else if (type == 3) {
                            usbStratety.setOrientation(value);
                            dev_k5_device_interval.setTexts(null, null, "" + value);
                            mPresenter.setStrategy(value);
                        } else if (type == 4) {
                            usbStratety.setLayout(value);
                            dev_k5_mouse_interval.setTexts(null, null, "" + value);
                            mPresenter.setFwRetryCount(value);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        build.show();
        WindowManager.LayoutParams attributes = build.getWindow().getAttributes();
        attributes.width = DensityUtils.dp2px(this, 300);
        build.getWindow().setAttributes(attributes);
    }

    /**
     * Returns the USB data handler, or null when there is no device or the device is not USB.
     */
    private UsbConnectionStrategy safelyGetUsbStratety() {
        HJDevice HJDevice = mPresenter.getHjDevice();
        if (HJDevice == null) {
            return null;
        }
        if (HJDevice.isUsbDevice()) {
            return HJDevice.getUsbConnection().getDataHandler();
        }
        return null;
    }

    /**
     * Packs the four slot values into four bytes in slot order. The cast keeps only the low 8
     * bits, so 300 would go out as 44. USB devices get the bytes through sendData and V2D3 devices
     * through sendAckData; any other wireless strategy hides the grid and sends nothing.
     */
    private void writeConfig() {
        HJDevice HJDevice = mPresenter.getHjDevice();
        if (HJDevice == null) {
            return;
        }

        if (HJDevice.isUsbDevice()) {
            byte[] buffer = new byte[4];
            buffer[0] = (byte) mConfigs.values[0];
            buffer[1] = (byte) mConfigs.values[1];
            buffer[2] = (byte) mConfigs.values[2];
            buffer[3] = (byte) mConfigs.values[3];
            HJDevice.getUsbConnection().getDataHandler().sendData(buffer);
        } else {
            BaseStrategy strategy = HJDevice.getConnection().getStrategy();
            if (strategy instanceof V2D3Strategy) {
                byte[] buffer = new byte[4];
                buffer[0] = (byte) mConfigs.values[0];
                buffer[1] = (byte) mConfigs.values[1];
                buffer[2] = (byte) mConfigs.values[2];
                buffer[3] = (byte) mConfigs.values[3];
                ((V2D3Strategy) strategy).sendAckData(buffer);
            } else {
                csConfig.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onChecked(int dialogId, boolean checked) {

    }

    @Override
    public void updateFwView(ArrayList<SimpleTextRvAdapter.Item> fwHistoryVersions) {

    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    /**
     * Highlights the device interval row with a tip below it. Tapping the guide closes it and
     * clicks that row, which opens interval dialog type 1.
     */
    private void showDeviceIntervalGuide() {
        TextView textView = (TextView) View.inflate(this, R.layout.tv_guide_interval, null);
        textView.setText(R.string.tips_to_dialog_interval);

        GuideView.Builder
                .newInstance(this)
                .setTargetView(dev_device_interval)
                .setCustomGuideView(textView)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.Shape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.transparent))
                .setOnClickExit(true)
                .setRadius(10)
                .setOnClickCallback(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        dev_device_interval.performClick();
                    }
                })
                .build()
                .show();
    }

    /**
     * The back arrow finishes the activity.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Supplies this activity as the view's Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

}

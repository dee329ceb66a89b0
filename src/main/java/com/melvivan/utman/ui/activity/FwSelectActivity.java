/*
 * Lists firmware versions for the selected device, asks the user to confirm one in a dialog, then
 * starts the matching update flow. The title extra chooses the list's source: local files are
 * scanned for one title, while others post an EventBus fetch request and rebuild the list when a
 * refresh event arrives. items (display rows) and mMenuItems (firmware beans) are kept
 * index-aligned, so a clicked row position selects its bean. onConfirm, called back by the dialog,
 * picks the writing screen, a firmware update dialog or OadActivity, and records the device
 * version for chip type 0.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.ToastUtil;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FwSelectActivity extends AppCompatActivity implements SimpleDialogFragment.DialogCallback{
    private static final String TAG = FwSelectActivity.class.getSimpleName();

    private RecyclerView mFwListV;
    private TextView mEmptyTV;

    /**
     * Display rows; the list object is reused and cleared by initData rather than replaced, except
     * by the local scan.
     */
    private ArrayList<SimpleTextRvAdapter.Item> items;
    private SimpleTextRvAdapter mAdapter;
    private ArrayList<HistoryFwBean> mMenuItems;

    private static final String EXTRA_TITLE = "com.melvivan.dev_fw_select_title";
    private static final String EXTRA_FW_LIST = "com.melvivan.dev_fw_list";
    private static final String TAG_FW_SELECT = "com.melvivan_fw_select";
    private static final String TAG_FW_UPDATE = "com.melvivan.fw_select_write";
    private static final int REQ_FW_SELECT = 2;

    private CompositeDisposable mDisposable;

    private String mTitle;
    /**
     * Set by a row click before the dialog shows; onConfirm indexes mMenuItems with it, so it
     * stays -1 until a row is clicked.
     */
    private int mSelectedFwIndex = -1;
    private int mChip559Type;
    /**
     * Checkbox state from the select dialog; true sends onConfirm to the update dialog instead of
     * OadActivity.
     */
    private boolean mFwUpdateWayChanged;

    /**
     * Passes the firmware list, title and chip type as extras; the title later decides both the
     * list source and the confirm route.
     */
    public static void start(Context context, ArrayList<HistoryFwBean> lastFws, String title, int chip559Type) {
        Intent starter = new Intent(context, FwSelectActivity.class);
        starter.putParcelableArrayListExtra(EXTRA_FW_LIST, lastFws);
        starter.putExtra(EXTRA_TITLE, title);
        starter.putExtra("com.melvivan.utman.oad.IS_CHIP559", chip559Type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registration precedes the fetch posts below, so a refresh event sent in reply can reach
        // onFwInfoRefreshRequest.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        mDisposable = new CompositeDisposable();
        setContentView(R.layout.activity_fw_select);

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mMenuItems = getIntent().getParcelableArrayListExtra(EXTRA_FW_LIST);
        mChip559Type = getIntent().getIntExtra("com.melvivan.utman.oad.IS_CHIP559", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_tool_bar);
        toolbar.setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.action_fw_select) : mTitle);
        toolbar.setNavigationOnClickListener(v -> finish());

        mFwListV = (RecyclerView) findViewById(R.id.fw_list_container);
        mEmptyTV = (TextView) findViewById(R.id.empty_desc);
        mFwListV.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // Creates mAdapter, which updateFwInfoLocally's result handler calls setItems on, so this
        // must run first.
        initData();

        // Only the new-writing title scans local files; the other three titles request a list
        // through EventBus, and an unmatched title shows only the extras' list.
        if (TextUtils.equals(mTitle, getString(R.string.fw_writing_way_new))) {
            updateFwInfoLocally();
        } else if (TextUtils.equals(mTitle, getString(R.string.fw_writing_way_abequal))) {
            EventBus.getDefault().post(new EventMessage(
                    "com.melvivan.fetch_fw_list_info", 0));
        } else if (TextUtils.equals(mTitle, getString(R.string.dev_fw_ver_change))) {
            EventBus.getDefault().post(new EventMessage(
                    "com.melvivan.fetch_fw_list_info", 0));
        }else if (TextUtils.equals(mTitle, getString(R.string.dev_fw_compat_write))) {
            EventBus.getDefault().post(new EventMessage(
                    "com.melvivan.fetch_usb_compat_fw_info", 0));
        }
    }

    /**
     * Scans the test subfolder of the firmware directory on the io scheduler, then swaps in the
     * beans and rows together on the main thread so positions stay aligned.
     */
    private void updateFwInfoLocally() {
        final ArrayList<HistoryFwBean> fwItems = new ArrayList<>();
        mDisposable.add(Observable.defer(() -> {
            File dir = new File(FileUtils.joinPath(ServerConfig.firmwareDir,"test"));
            // If the directory cannot be ensured, the result is an empty list.
            boolean succ = FileUtils.ensureDirectory(dir);

            ArrayList<SimpleTextRvAdapter.Item> localFwList = new ArrayList<>();
            if (succ) {
                String[] localFwFiles = dir.list();
                // fwItems is built in the same order as localFwList, so a clicked position
                // maps to the same firmware entry.
                for (String fwFile : localFwFiles) {
                    if (FirmwareUtils.isImgBinName(fwFile)) {
                        File file = new File(dir, fwFile);
                        if (file.isFile()) {
                            fwItems.add(new HistoryFwBean(fwFile,null,null));
                            String date = DateUtils.formatTimestamp(file.lastModified(),
                                    true, true);
                            String fileSize = FileUtils.formatFileSize(file.length());
                            LogUtils.info(TAG, "local file:%s, %s, %s.",
                                    fwFile, fileSize, date);
                            // Drops the last four characters of the name, e.g. "abc.bin" shows as
                            // "abc", followed by size and date.
                            localFwList.add(new SimpleTextRvAdapter.Item(String.format(Locale.getDefault(),
                                    "%s %s %s", fwFile.substring(0, fwFile.length() - 4),
                                    fileSize, date)));
                        }
                    }
                }

            }
            return Observable.just(localFwList);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localFwList -> {
                    // Both lists are replaced in the same main-thread step, so a click never sees
                    // one list updated without the other.
                    mMenuItems = fwItems;
                    items = localFwList;
                    mAdapter.setItems(items);
                },
                e -> LogUtils.debug(TAG, "updateFwLocally, failed.", e)));

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposing drops a pending local scan so its result never touches views after destroy.
        mDisposable.dispose();
        super.onDestroy();
    }

    /**
     * ASYNC delivery keeps getFirmwareList off the posting thread; initData touches views, so it
     * is moved back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFwInfoRefreshRequest(EventMessage msg) {
        if (TextUtils.equals(msg.getAction(), "com.melvivan.fw_list_refresh")) {
            LogUtils.info(TAG, "onFwInfoRefreshRequest");
            HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
            // With no selected device, the refresh is ignored and the old list stays.
            if (device == null) {
                return;
            }
            mMenuItems = FirmwareUtils.getFirmwareList(this,
                    FirmwareUtils.getHexVersion(device), false, mChip559Type != 0);
            runOnUiThread(() -> initData());
        }
    }

    private void initData() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // A null or empty list shows the empty-state text and leaves no rows.
        if (mMenuItems != null && mMenuItems.size() > 0) {
            mEmptyTV.setVisibility(View.GONE);
            for (HistoryFwBean fw : mMenuItems) {
                items.add(new SimpleTextRvAdapter.Item(fw.getVersion() + " " + fw.getTag()));
            }

        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        // The adapter and its click listener are created once; later calls only push the refreshed
        // rows.
        if (mAdapter == null) {
            mAdapter = new SimpleTextRvAdapter(this, items, 12, DensityUtils.dpToPx(18.0F));
            mFwListV.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(position -> {
                // Skipped after onSaveInstanceState, because showing a DialogFragment then would
                // throw IllegalStateException.
                if (!getSupportFragmentManager().isStateSaved()) {
                    // Removes any earlier select dialog so only one is shown.
                    clearFragmentByTag(TAG_FW_SELECT);
                    // Guards against a position left over from before the list shrank.
                    if(items.size() <= position){
                        return;
                    }
                    mSelectedFwIndex = position;
                    SimpleDialogFragment fragment = new SimpleDialogFragment.Builder(REQ_FW_SELECT)
                            .setTitle(getString(R.string.device_fw_ver_change_dialog_title,items.get(position).getText()))
                            .setMessage(mMenuItems.get(mSelectedFwIndex).getDesc())
                            .setCheckboxText("")
                            .setMsgDrawable(-2).build();
                    fragment.show(getSupportFragmentManager(), TAG_FW_SELECT);
                }
            });

        } else {
            mAdapter.setItems(items);
        }
    }

    private void clearFragmentByTag(String tag) {
        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (previousFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(previousFragment);
            // commitAllowingStateLoss lets the removal proceed even after state has been saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfirm(int reqFwUpdateRetry) {
        // Only the firmware-select dialog's confirm is handled here.
        if (reqFwUpdateRetry == REQ_FW_SELECT) {
            HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
            if (device == null) {
                ToastUtil.showToast(this, getString(R.string.dev_info_invalid_device_desc), Toast.LENGTH_SHORT);
                return;
            }

            String fwVersion = mMenuItems.get(mSelectedFwIndex).getVersion();
            LogUtils.info(TAG, "onConfirm, fw change:%s(%d); way changed:%b; title:%s.", fwVersion, mSelectedFwIndex,
                    mFwUpdateWayChanged, mTitle);

            // New-writing mode, or a version change to the version the device already reports,
            // goes to the writing screen and closes this activity.
            if (mTitle.equals(getString(R.string.fw_writing_way_new))
                    || (mTitle.equals(getString(R.string.dev_fw_ver_change))
                    && FirmwareUtils.isSameVersion(FirmwareUtils.getVersionString(device), fwVersion))) {
                ARouter.getInstance().build("/ui/dev/fw_writing")
                        .withString("fw_version", fwVersion)
                        .withInt("com.melvivan.fw_target_mode", 4)
                        .navigation();
                finish();
            } else if (mFwUpdateWayChanged || RomUtils.isLegacyRom()) {
                showFwUpdateDialog(fwVersion);
            } else {
                OadActivity.launch(this, mMenuItems.get(mSelectedFwIndex),mChip559Type);
                finish();
            }
            // For chip type 0, a record keyed by device version and hex version is inserted only
            // if none exists, so repeated confirms add no duplicates.
            if(mChip559Type == 0){
                final String hexVerCode = FirmwareUtils.getHexVersion(device);
                List<FwVersionWeakRecord> fwVehs = HjDbManager.get().db().fwDao()
                        .getRecord(device.getDeviceVersion().toString(), hexVerCode);
                LogUtils.info(TAG, "execute fw select, records:%s.", fwVehs);
                if (fwVehs == null || fwVehs.size() == 0) {
                    FwVersionWeakRecord fwVersionWeakRecord = new FwVersionWeakRecord();
                    fwVersionWeakRecord.setVersion(device.getDeviceVersion().toString());
                    fwVersionWeakRecord.setDevice(hexVerCode);
                    fwVersionWeakRecord.setDateAdd(Long.toString(Calendar.getInstance().getTimeInMillis()));
                    HjDbManager.get().db().fwDao().insert(fwVersionWeakRecord);
                }
            }
        }
    }

    private void showFwUpdateDialog(String fwVersion) {
        // Removes any previous update dialog before showing a new one.
        clearFragmentByTag(TAG_FW_UPDATE);
        DialogFragment fragment =
                FirmwareUpdateDialog.newInstance(fwVersion, false);
        fragment.show(getSupportFragmentManager(), TAG_FW_UPDATE);
    }

    @Override
    public void onCancel(int reqFwUpdateRetry) {

    }

    @Override
    public void onChecked(int reqFwUpdateRetry, boolean isChecked) {
        // Only the firmware-select dialog's checkbox is tracked; onConfirm reads it to choose its
        // route.
        if (reqFwUpdateRetry == REQ_FW_SELECT) {
            mFwUpdateWayChanged = isChecked;
        }

    }
}

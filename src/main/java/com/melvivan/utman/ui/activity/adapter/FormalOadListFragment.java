/*
 * Shows a list of firmware versions taken from the host activity's intent and, after a
 * confirmation dialog, opens a firmware-writing screen for the tapped version. onCreateView binds
 * the views and then calls loadData to fill mMenuItems, followed by initData to turn those beans
 * into display rows and an adapter, so loadData must run first. Subclasses override only loadData
 * to read a different list. A tap stores its position in mSelectedFwIndex, which the dialog's
 * confirm callback reads later to fetch the version. On confirm, the route depends on whether the
 * selected device is a USB device, and the host activity then finishes.
 */
package com.melvivan.utman.ui.activity.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import app.touch.ToastUtil;

import java.util.ArrayList;

/**
 * Fragment listing the formal firmware versions for OAD.
 */
public class FormalOadListFragment extends Fragment {

    private static final String TAG = "FormalOadListFragment";

    /**
     * Request code passed to the dialog builder and checked again in onConfirm, so only this
     * dialog's confirmation starts a firmware write.
     */
    private static final int REQ_FW_SELECT = 5;

    /**
     * Tag the confirmation dialog is shown under, and the tag clearFragmentByTag looks up to
     * remove an earlier dialog before a new one is shown.
     */
    private static final String TAG_FW_LIST = "com.melvivan_fw_list";

    private RecyclerView mFwListV;
    private TextView mEmptyTV;
    private SimpleTextRvAdapter mAdapter;

    /**
     * Display rows built one per mMenuItems entry in the same order, so an index tapped in the
     * list is also a valid index into mMenuItems.
     */
    private ArrayList<SimpleTextRvAdapter.Item> items;
    protected ArrayList<HistoryFwBean> mMenuItems;
    /**
     * Stays -1 until a row is tapped, and is written just before the dialog opens, so onConfirm
     * always sees the tapped position.
     */
    int mSelectedFwIndex = -1;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fw_oad_list, null);
        mFwListV = view.findViewById(R.id.fw_list_container);
        mEmptyTV = view.findViewById(R.id.empty_desc);
        mFwListV.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Order matters: initData reads mMenuItems, which loadData assigns; if it is null or
        // empty, the empty-state text is shown instead.
        loadData();
        initData();
        return view;
    }

    protected void loadData() {
        mMenuItems = getActivity().getIntent().getParcelableArrayListExtra("com.melvivan.dev_fw_list");
    }

    protected void initData() {
        // On a repeated call the existing row list is cleared and refilled rather than replaced.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (mMenuItems != null && mMenuItems.size() > 0) {
            mEmptyTV.setVisibility(View.GONE);
            for (HistoryFwBean historyFwBean : mMenuItems) {
                // Row text joins version and tag with a space; for example, version "2.1" with tag
                // "beta" becomes "2.1 beta".
                items.add(new SimpleTextRvAdapter.Item(historyFwBean.getVersion() + " " + historyFwBean.getTag()));
            }
        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        // The adapter and its click listener are created only on the first call; later calls just
        // pass the refilled rows through setItems.
        if (mAdapter == null) {
            mAdapter = new SimpleTextRvAdapter(getActivity().getBaseContext(), items, 12, DensityUtils.dp2px(18.0F));
            mFwListV.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(index -> {
                // Showing a dialog after the fragment manager has saved state throws
                // IllegalStateException, so taps in that window are ignored.
                if (!getActivity().getSupportFragmentManager().isStateSaved()) {
                    clearFragmentByTag(TAG_FW_LIST);
                    // Guards against a stale index if the row list shrank after the tap was
                    // dispatched.
                    if (items.size() <= index) return;
                    mSelectedFwIndex = index;
                    new SimpleDialogFragment.Builder(REQ_FW_SELECT)
                            .setTitle(getString(R.string.device_fw_ver_change_dialog_title, items.get(index).getText()))
                            .setMessage(mMenuItems.get(index).getDesc())
                            .setCheckboxText("")
                            .setMsgDrawable(-2)
                            .setListener(new SimpleDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirm(int requestCode) {
                                    if (requestCode == REQ_FW_SELECT) {
                                        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
                                        // With no selected device, the user only sees a toast and
                                        // stays on the list, and nothing is opened.
                                        if (hjDevice == null) {
                                            ToastUtil.showOnMainThread(getActivity(), getString(R.string.dev_info_invalid_device_desc), Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // The version is read through the stored index, because
                                        // this callback runs long after the click lambda has
                                        // returned.
                                        String sVersion = mMenuItems.get(mSelectedFwIndex).getVersion();
                                        // USB devices use their own writing route; both routes
                                        // receive the same version string and target mode 4.
                                        if (hjDevice.isUsbDevice()) {
                                            ARouter.getInstance().build("/ui/dev/fw_writing_usb")
                                                    .withString("fw_version", sVersion)
                                                    .withInt("com.melvivan.fw_target_mode", 4)
                                                    .navigation();
                                        } else {
                                            ARouter.getInstance().build("/ui/dev/fw_writing")
                                                    .withString("fw_version", sVersion)
                                                    .withInt("com.melvivan.fw_target_mode", 4)
                                                    .navigation();
                                        }
                                        // Closes the list screen once the writing screen has been
                                        // requested, so going back does not return here.
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onCancel(int requestCode) {
                                }

                                @Override
                                public void onChecked(int requestCode, boolean isChecked) {
                                }
                            })
                            .build().show(getActivity().getSupportFragmentManager(), TAG_FW_LIST);
                }
            });
        } else {
            mAdapter.setItems(items);
        }
    }

    /**
     * Uses commitAllowingStateLoss, so removing a stale dialog does not throw when state has
     * already been saved.
     */
    private void clearFragmentByTag(String tag) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

}

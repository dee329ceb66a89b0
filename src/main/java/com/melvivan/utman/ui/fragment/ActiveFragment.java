/*
 * Lets the user pick which device model to activate and forwards that model's type code to
 * GuideActOrConnFragment. Unless the argument ActiveFragment_auto is false, creation immediately
 * pushes the guide fragment with a code derived from the currently selected device by
 * typeForDevice. Otherwise the six item views act as a radio group that sets selectedType, and the
 * next button sends that code. Back pops the fragment stack when it holds more than one entry, and
 * otherwise finishes the activity.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.widget.ActiveItemView;

public class ActiveFragment extends HjBaseFragment {

    @BindView(R.id.common_tool_bar)
    Toolbar mToolbar;

    @BindView(R.id.kmax_radio_relative)
    ActiveItemView kmax_radio_relative;
    @BindView(R.id.kmax2_radio_relative)
    ActiveItemView kmax2_radio_relative;
    @BindView(R.id.d3_radio_relative)
    ActiveItemView d3_radio_relative;
    @BindView(R.id.xiaoy_active_relative)
    ActiveItemView xiaoy_active_relative;
    @BindView(R.id.king1_active_relative)
    ActiveItemView king1_active_relative;
    @BindView(R.id.k3_active_relative)
    ActiveItemView k3_active_relative;

    /**
     * Defaults to 5, the same code the xiaoy item sets and typeForDevice's fallback, so pressing
     * next without picking sends 5.
     */
    private int selectedType = 5;

    /**
     * Read only in onFragmentCreated; a false argument keeps this fragment visible as a picker
     * instead of jumping ahead.
     */
    boolean autoShow = true;

    @Override
    protected void initViews() {
        mToolbar.setTitle(R.string.fragment_title_activate_other_device);
        mToolbar.setNavigationOnClickListener(view -> onToolbarBack(view));
    }

    private void onToolbarBack(View view) {
        onBackPressed();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.active_fragment_layout;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing argument keeps the default of true.
            autoShow = arguments.getBoolean("ActiveFragment_auto", true);
        }
        if (!autoShow) {
            return;
        }
        GuideActOrConnFragment conn = new GuideActOrConnFragment();
        Bundle bundle = new Bundle();
        // With no selected device, typeForDevice returns 5.
        bundle.putInt("type", typeForDevice(HJDeviceManager.getInstance().getSelectedHJDevice()));
        conn.setArguments(bundle);
        startFragment(conn);
        autoShow = false;
    }

    /**
     * Unchecks all six items and then checks the tapped one, so exactly one appears selected.
     */
    private void selectItem(ActiveItemView itemView) {
        kmax_radio_relative.setChecked(false);
        kmax2_radio_relative.setChecked(false);
        d3_radio_relative.setChecked(false);
        xiaoy_active_relative.setChecked(false);
        king1_active_relative.setChecked(false);
        k3_active_relative.setChecked(false);
        itemView.setChecked(true);
    }

    @OnClick({R.id.kmax_radio_relative, R.id.kmax2_radio_relative,
            R.id.d3_radio_relative, R.id.xiaoy_active_relative, R.id.king1_active_relative, R.id.k3_active_relative,
            R.id.to_the_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kmax_radio_relative:
                selectedType = 4;
                selectItem(kmax_radio_relative);
                break;

            case R.id.kmax2_radio_relative:
                selectedType = 201;
                selectItem(kmax2_radio_relative);
                break;

            case R.id.d3_radio_relative:
                selectedType = 204;
                selectItem(d3_radio_relative);
                break;

            case R.id.king1_active_relative:
                selectedType = 202;
                selectItem(king1_active_relative);
                break;

            case R.id.k3_active_relative:
                selectedType = 203;
                selectItem(k3_active_relative);
                break;

            case R.id.xiaoy_active_relative:
                selectedType = 5;
                selectItem(xiaoy_active_relative);
                break;

            // Sends whichever code the last item tap set, or the default 5.
            case R.id.to_the_next:
                GuideActOrConnFragment conn = new GuideActOrConnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", selectedType);
                conn.setArguments(bundle);
                startFragment(conn);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // With more than one back stack entry, only this fragment is popped; otherwise the whole
        // activity closes with its exit transition.
        if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                popFragment();
            } else {
                if (getActivity() != null) {
                    ActivityCompat.finishAfterTransition(getActivity());
                }
            }
        }
        // Always reports the back press as handled, even when no fragment manager is attached.
        return true;
    }

    /**
     * 根据设备得到激活的类型
     */
    public static int typeForDevice(HJDevice target) {
        // Starts at 5 and keeps it for a null device, for device types other than 6 or 3, and for
        // names matching none of the prefixes. Type 6 checks the King1 and K3 names, and type 3
        // checks kmax, Kmax2 and D3. For example, type 6 with a name starting "HJ K3       " gives
        // 203.
        int type = 5;
        if (target == null) {
            return 5;
        }
        int deviceType = target.getDeviceType();
        if (deviceType == 6) {
            if (DeviceNameUtils.startsWithAnyName(target.getDeviceName(), new String[]{"HJ King1    "})) {
                type = 202;
            } else if (DeviceNameUtils.startsWithAnyName(target.getDeviceName(), new String[]{"HJ K3       "})) {
                type = 203;
            }
        } else if (deviceType == 3) {
            if (DeviceNameUtils.startsWithAnyName(target.getDeviceName(), new String[]{"HJ kmax     "})) {
                type = 4;
            } else if (DeviceNameUtils.startsWithAnyName(target.getDeviceName(), new String[]{"HJ Kmax2    "})) {
                type = 201;
            } else if (DeviceNameUtils.startsWithAnyName(target.getDeviceName(), new String[]{"HJ D3       "})) {
                type = 204;
            }
        }
        // Logs the raw device type next to the resolved code, so a fallback to 5 can be seen in
        // the log.
        MelvivanLog.info("ActiveFragment", "connection type:%s,result：%s", target.getDeviceType(), type);
        return type;
    }
}

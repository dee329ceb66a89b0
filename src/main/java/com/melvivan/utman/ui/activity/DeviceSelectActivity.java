/*
 * Lets the user pick a device type from a two-column grid and returns the choice to the caller.
 * initOthers builds the DeviceTypeInfo list and its adapter; tapping a cell sets RESULT_OK with
 * the device name under EXTRA_DEVICE_NAME and finishes, while the back image finishes without
 * setting a result here.
 */
package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import app.touch.DialogContract;

public class DeviceSelectActivity extends HjBaseActivity implements DialogContract.DialogListener {

    public static final String EXTRA_DEVICE_NAME = "deviceName";
    private ArrayList<DeviceTypeInfo> typeWrapArrayList;

    @BindView(R.id.rv_dev_type_list)
    RecyclerView rvDevTypeList;

    @Override
    public void initContentView() {
        // Two cells per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        rvDevTypeList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_device_select;
    }

    @Override
    public void initOthers() {
        super.initOthers();
        typeWrapArrayList = new ArrayList<>(9);
        // Strings are passed as written, including trailing spaces and the shorter D4 and K5
        // forms.
        typeWrapArrayList.add(new DeviceTypeInfo("HJ Nano     "));
        typeWrapArrayList.add(new DeviceTypeInfo("HJ K3       "));
        typeWrapArrayList.add(new DeviceTypeInfo("HJ tmax     "));
        typeWrapArrayList.add(new DeviceTypeInfo("HJ Xmax     "));
        typeWrapArrayList.add(new DeviceTypeInfo("D4"));
        typeWrapArrayList.add(new DeviceTypeInfo("HJ D3       "));
        typeWrapArrayList.add(new DeviceTypeInfo("HJ King1    "));
        typeWrapArrayList.add(new DeviceTypeInfo("K5"));
        // Entries are added before the adapter is created; the grid shows them in insertion order.
        rvDevTypeList.setAdapter(new CommonAdapter<DeviceTypeInfo>(this, R.layout.item_dev_type_list, typeWrapArrayList) {
            @Override
            protected void convert(ViewHolder holder, DeviceTypeInfo deviceType, int position) {
                // The grid shows the model name, while the result carries getDeviceName().
                holder.setText(R.id.tv_dev_name, deviceType.getModelName());
                holder.setImageResource(R.id.img_circle_icon, deviceType.getIconRes());
                // A new listener is set each time a holder is bound, replacing the previous one,
                // so a recycled cell returns the entry it now shows.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_NAME,deviceType.getDeviceName());
                    setResult(RESULT_OK,intent);
                    finish();
                });
            }
        });
    }

    /**
     * Finishes without setting a result here.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked() {
        finish();
    }
}

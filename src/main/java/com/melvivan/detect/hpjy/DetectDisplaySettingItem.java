package com.melvivan.detect.hpjy;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sta.mz.R;

import me.jessyan.autosize.AutoSizeCompat;

public class DetectDisplaySettingItem extends LinearLayout {
    private TextView tvName;

    private CheckedTextView ctvDetect;
    private CheckedTextView ctvDisplay;
    private LinearLayout ctvDetectWrap;
    private LinearLayout ctvDisplayWrap;

    private ItemToggleListener toggleListener;


    private int itemId;

    private boolean detectEnabled = true;
    private boolean displayEnabled = true;

    public DetectDisplaySettingItem(Context context) {
        super(context);
        initView(context);
    }

    public DetectDisplaySettingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // 取消AutoSize的适配效果
        AutoSizeCompat.cancelAdapt(getResources());

        LayoutInflater.from(context).inflate(R.layout.item_detect_peijian_setting, this);

        bindViews();
    }


    private void bindViews() {

        tvName = findViewById(R.id.mTvName);
        ctvDetectWrap = findViewById(R.id.mCtvDetectWrap);
        ctvDisplayWrap = findViewById(R.id.mCtvDisplayWrap);
        ctvDetect = findViewById(R.id.mCtvDetect);
        ctvDisplay = findViewById(R.id.mCtvDisplay);

        ctvDetectWrap.setOnClickListener(this::onDetectWrapClick);
        ctvDisplayWrap.setOnClickListener(this::onDisplayWrapClick);
    }

    private void onDetectWrapClick(View view) {
        if (!detectEnabled)
            return;
        ctvDetect.setChecked(!ctvDetect.isChecked());
    }

    private void onDisplayWrapClick(View view) {
        if (!displayEnabled)
            return;
        if (toggleListener != null) {
            boolean checked = !ctvDisplay.isChecked();
            if (toggleListener.onToggle(checked, itemId)) {
                ctvDisplay.setChecked(!ctvDisplay.isChecked());
            }
        }
    }

    public int getItemId() {
        return itemId;
    }

    public interface ItemToggleListener {
        boolean onToggle(boolean checked, int itemID);
    }

}

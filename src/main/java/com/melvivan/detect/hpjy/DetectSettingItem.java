package com.melvivan.detect.hpjy;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.sta.mz.R;

public class DetectSettingItem extends FrameLayout {

    private CheckedTextView checkBox;
    private int itemId;

    public DetectSettingItem(Context context) {
        super(context);
        initView(context);
    }

    public DetectSettingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.item_detect_setting,this);
        bindViews();
    }

    private void bindViews(){
        checkBox = (CheckedTextView) findViewById(R.id.mCtv);
        setOnClickListener(this::toggleChecked);
    }

    private void toggleChecked(View v){
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void setItemChecked(boolean checked){
        checkBox.setChecked(checked);
    }

    public boolean isItemChecked(){
        return checkBox.isChecked();
    }

    public DetectSettingItem setItemBackground(int backgroundResId){
        checkBox.setBackgroundResource(backgroundResId);
        return this;
    }

    public DetectSettingItem setItemId(int id){
        this.itemId = id;
        return this;
    }

    public int getItemId(){
        return this.itemId;
    }
}

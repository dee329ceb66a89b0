/*
 * Holds two ShootStatusSettingView children from an inflated layout, one for the press event and
 * one for the lift event. setAttributes hands each view its WithShootAttribute, so the order of
 * the two arguments decides which view edits which event.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvivan.utman.R;
import com.melvivan.utman.touchservice.entity.KeyBean;

public class ShootStatusSettingContainer extends LinearLayout {
    private ShootStatusSettingView downShootView;
    private ShootStatusSettingView upShootView;

    public ShootStatusSettingContainer(Context context) {
        super(context);
        initView(context);
    }

    public ShootStatusSettingContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // The row wraps its width and fills its height unless a parent supplies other layout
        // params when adding it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.layout_with_firecfg_setting_container, this);
        downShootView = findViewById(R.id.downShootSetting);
        upShootView = findViewById(R.id.upShootSetting);
        // Only the lift view gets a title here; the press view keeps whatever its layout gives it.
        upShootView.setmTitle(R.string.liftup);

    }


    public void setAttributes(KeyBean.KeyAttribute.EventAttribute.WithShootAttribute downWithShootAttribute, KeyBean.KeyAttribute.EventAttribute.WithShootAttribute upWithShootAttribute){
        downShootView.setAttribute(downWithShootAttribute);
        upShootView.setAttribute(upWithShootAttribute);
    }
}

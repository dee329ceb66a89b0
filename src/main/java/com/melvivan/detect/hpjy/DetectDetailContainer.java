package com.melvivan.detect.hpjy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.beans.DetectGunConfigBean;
import com.melvivan.utman.widget.HJSeekbarWrap;
import com.sta.mz.R;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;

import app.touch.DetectManager;
import app.touch.DetectManager2;
import app.touch.GunDetectOverlay;
import app.touch.IntUtils;
import app.touch.PrefsManager;

public class DetectDetailContainer extends FrameLayout {

    private ConstraintLayout detailInfoContainer;
    private ConstraintLayout detailSettingContainer;
    private ImageView closeBtn;
    private TextView tvGun;
    private TextView tvScope;
    private TextView tvPosture;
    private TextView tvQiangkou;
    private TextView tvWoba;
    private TextView tvQiangtuo;

    private ImageView settingBtn;
    private ImageView supCheckBtnLeft;
    private ImageView supCheckBtnRight;
    private TextView tvSupMethod;
    private HJSeekbarWrap seekbarSupFire;

    private ImageView autoClickCheckBtnLeft;
    private ImageView autoClickCheckBtnRight;
    private TextView tvAutoClickMethod;
    private HJSeekbarWrap seekbarAutoClick;

    private ImageView ivConfirm;
    private HJSeekbarWrap seekBarTextSize;
    private HJSeekbarWrap seekBarTransparent;

    private CheckedTextView ctvEnableDetect;
    private CheckedTextView ctvDisableDetect;
    private CheckedTextView ctvForce;
    private CheckedTextView ctvSimple;
    private CheckedTextView ctvDetail;

    private CheckedTextView tvFixDetectMode1;
    private CheckedTextView tvFixDetectMode2;
    private CheckedTextView tvFixDetectMode3;
    private ImageView ivPreview;
    private TextView tvFixDetect;

    private View shelterView;
    private DetectSettingItem itemPosture;
    private DetectSettingItem itemQiangkou;
    private DetectSettingItem itemWoba;
    private DetectSettingItem itemQiangtuo;

    private DetectGunConfigBean gunConfig;

    private int supMethod = 0;
    private int autoClickMethod = 0;

    private int originalForce;
    private DetectInfoContainer infoContainer;

    public DetectDetailContainer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DetectDetailContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // 取消AutoSize的适配效果
        AutoSizeCompat.cancelAdapt(getResources());

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.layout_detect_detail_container, this);

        bindViews();
        initDefaults();
    }


    private void bindViews() {
        detailInfoContainer = findViewById(R.id.mDetailInfoContainer);
        detailSettingContainer = findViewById(R.id.mDetailSettingContainer);

        closeBtn = findViewById(R.id.mCloseBtn);

        tvGun = findViewById(R.id.mTvGun);
        tvScope = findViewById(R.id.mTvScope);
        tvPosture = findViewById(R.id.mTvPosture);
        tvQiangkou = findViewById(R.id.mTvQiangkou);
        tvWoba = findViewById(R.id.mTvWoba);
        tvQiangtuo = findViewById(R.id.mTvQiangtuo);

        settingBtn = findViewById(R.id.mSettingBtn);
        settingBtn.setOnClickListener(this::onSettingClick);
        supCheckBtnLeft = findViewById(R.id.mSupCheckBtnLeft);
        supCheckBtnRight = findViewById(R.id.mSupCheckBtnRight);
        tvSupMethod = findViewById(R.id.mTvSupMethod);
        seekbarSupFire = findViewById(R.id.mSeekbarSupFire);

        autoClickCheckBtnLeft = findViewById(R.id.mAutoClickCheckBtnLeft);
        autoClickCheckBtnRight = findViewById(R.id.mAutoClickCheckBtnRight);
        tvAutoClickMethod = findViewById(R.id.mTvAutoClickMethod);
        seekbarAutoClick = findViewById(R.id.mSeekbarAutoClick);
        seekbarAutoClick.setEnabled(false);

        ivConfirm = findViewById(R.id.mIvConfirm);
        seekBarTextSize = findViewById(R.id.mSeekBarTextSize);
        seekBarTransparent = findViewById(R.id.mSeekBarTransparent);
        ctvEnableDetect = findViewById(R.id.mCtvEnableDetect);
        ctvDisableDetect = findViewById(R.id.mCtvDisableDetect);
        ctvForce = findViewById(R.id.mCtvForce);
        ctvSimple = findViewById(R.id.mCtvSimple);
        ctvDetail = findViewById(R.id.mCtvDetail);
        tvFixDetectMode1 = findViewById(R.id.mTvFixDetectMode1);
        tvFixDetectMode2 = findViewById(R.id.mTvFixDetectMode2);
        tvFixDetectMode3 = findViewById(R.id.mTvFixDetectMode3);
        ivPreview = findViewById(R.id.mIvPreview);
        tvFixDetect = findViewById(R.id.mTvFixDetect);
        shelterView = findViewById(R.id.mShelterView);
        shelterView.setOnClickListener(DetectDetailContainer::onShelterClick);


        int resPosture = R.drawable.sl_bg_detect_posture;
        itemPosture = findViewById(R.id.mDetectItemPosture);
        itemPosture.setItemId(3).setItemBackground(resPosture);

        int resQiangkou = R.drawable.sl_bg_detect_qiangkou;
        itemQiangkou = findViewById(R.id.mDetectItemQiangkou);
        itemQiangkou.setItemId(4).setItemBackground(resQiangkou);

        int resWoba = R.drawable.sl_bg_detect_woba;
        itemWoba = findViewById(R.id.mDetectItemWoba);
        itemWoba.setItemId(5).setItemBackground(resWoba);

        int resQiangtuo = R.drawable.sl_bg_detect_qiangtuo;
        itemQiangtuo = findViewById(R.id.mDetectItemQiangtuo);
        itemQiangtuo.setItemId(6).setItemBackground(resQiangtuo);
    }

    private void onSettingClick(View view) {
        detailSettingContainer.setVisibility(VISIBLE);
        detailInfoContainer.setVisibility(GONE);
        closeBtn.setVisibility(INVISIBLE);
    }

    private static void onShelterClick(View view) {
        MelvivanLog.info("不可点击");
    }

    private void initDefaults() {
        //初始化修正模式
        View.OnClickListener l1 = new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFixMode((CheckedTextView) view,true);
            }
        };
        tvFixDetectMode1.setOnClickListener(l1);
        tvFixDetectMode2.setOnClickListener(l1);
        tvFixDetectMode3.setOnClickListener(l1);
        float scaleFix = DetectConfig.getInstance().getScaleFix();
        if(scaleFix == 0.05F) {
            selectFixMode(tvFixDetectMode2,false);
        }else if(scaleFix == -0.05F){
            selectFixMode(tvFixDetectMode3,false);
        }else {
            selectFixMode(tvFixDetectMode1,false);
        }
        supMethod = DetectConfig.getInstance().getYaqiangAuto(); //默认获取设备保存过的模式
        setSupMethod(supMethod);
        OnClickListener l2 = new OnClickListener() {
            @Override
            public void onClick(View view) {
                supMethod = 1 - supMethod;
                setSupMethod(supMethod);
            }
        };
        supCheckBtnLeft.setOnClickListener(l2);
        supCheckBtnRight.setOnClickListener(l2);

        //连点
        autoClickMethod = DetectConfig.getInstance().getLiandianAuto(); //默认获取设备保存过的模式
        setAutoClickMethod(autoClickMethod);
        OnClickListener l3 = new OnClickListener() {
            @Override
            public void onClick(View view) {
                autoClickMethod = 1 - autoClickMethod;
                setAutoClickMethod(autoClickMethod);
            }
        };
        autoClickCheckBtnLeft.setOnClickListener(l3);
        autoClickCheckBtnRight.setOnClickListener(l3);
        //信息栏透明度
        int alpha = (Integer) PrefsManager.getInstance().getValue("sp_hpjy_display_info_alpha",0);
        seekBarTransparent.setProgress(alpha);
        //信息栏文字大小
        int size = (Integer) PrefsManager.getInstance().getValue("sp_hpjy_display_info_size",10);
        seekBarTextSize.setProgress(size);
        ctvEnableDetect.setOnClickListener(this::onEnableDetectClick);
        ctvDisableDetect.setOnClickListener(this::onDisableDetectClick);
        ctvForce.setOnClickListener(this::onForceClick);
        ctvSimple.setOnClickListener(this::onSimpleClick);
        ctvDetail.setOnClickListener(this::onDetailClick);
        setDisplayMethod(DetectConfig.getInstance().getDisplayMethod());
        int[] detectList = DetectConfig.getInstance().getDetectList();
        if(IntUtils.containsInt(detectList,1)){
            setEnabledState(true);
        }else {
            setEnabledState(false);
        }
        itemPosture.setItemChecked(IntUtils.containsInt(detectList,3));
        itemQiangkou.setItemChecked(IntUtils.containsInt(detectList,4));
        itemWoba.setItemChecked(IntUtils.containsInt(detectList,5));
        itemQiangtuo.setItemChecked(IntUtils.containsInt(detectList,6));


        ivConfirm.setOnClickListener(this::onConfirmClick);
        tvFixDetect.setOnClickListener(this::onFixDetectClick);
        closeBtn.setOnClickListener(this::onCloseClick);
    }


    private void onEnableDetectClick(View view) {
        setEnabledState(true);
        shelterView.setVisibility(GONE);
    }

    private void onDisableDetectClick(View view) {
        setEnabledState(false);
        shelterView.setVisibility(VISIBLE);
    }

    private void onForceClick(View view) {
        setDisplayMethod(1);
    }

    private void onSimpleClick(View view) {
        setDisplayMethod(2);
    }

    private void onDetailClick(View view) {
        setDisplayMethod(3);
    }

    private void onConfirmClick(View view) {
        detailSettingContainer.setVisibility(GONE);
        detailInfoContainer.setVisibility(VISIBLE);
        closeBtn.setVisibility(VISIBLE);

        if(ctvForce.isChecked()){
            DetectConfig.getInstance().setDisplayMethod(1);
            infoContainer.setDisplayMode(1);
        }
        if(ctvSimple.isChecked()){
            DetectConfig.getInstance().setDisplayMethod(2);
            infoContainer.setDisplayMode(2);
        }
        if(ctvDetail.isChecked()){
            DetectConfig.getInstance().setDisplayMethod(3);
            infoContainer.setDisplayMode(3);
        }
        ArrayList<Integer> itemList = new ArrayList<>(6);
        if(ctvEnableDetect.isChecked()){
            itemList.add(1);
            itemList.add(2);
        }
        if(itemPosture.isItemChecked()) itemList.add(itemPosture.getItemId());
        if(itemQiangkou.isItemChecked()) itemList.add(itemQiangkou.getItemId());
        if(itemWoba.isItemChecked()) itemList.add(itemWoba.getItemId());
        if(itemQiangtuo.isItemChecked()) itemList.add(itemQiangtuo.getItemId());
        String ids = IntUtils.joinIntList(itemList);
        DetectConfig.getInstance().setDetectList(IntUtils.parseIntArray(ids));
        //调整信息栏透明度
        int alpha = seekBarTransparent.getProgress();
        PrefsManager.getInstance().putValue("sp_hpjy_display_info_alpha",alpha);
        infoContainer.setContainerAlpha(alpha);
        //调整信息栏文字大小
        int size = seekBarTextSize.getProgress();
        PrefsManager.getInstance().putValue("sp_hpjy_display_info_size",size);
        infoContainer.setInfoTextSize(size);
    }

    private void onFixDetectClick(View view) {
        Toast nToast = Toast.makeText(getContext(), "好的，马上为您重置识别参数", Toast.LENGTH_SHORT);
        nToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        nToast.show();;
        DetectManager.getInstance(getContext()).triggerDetection();
        selectFixMode(tvFixDetectMode1,true);
    }

    private void onCloseClick(View view) {
        DetectManager2.getInstance(getContext()).hideDetectWindow();
        DetectConfig.getInstance().setYaqiangAuto(supMethod);
        DetectConfig.getInstance().setLiandianAuto(autoClickMethod);
        if(gunConfig != null && seekbarSupFire.getProgress()!= originalForce){
            gunConfig.force = seekbarSupFire.getProgress();
            GunDetectOverlay floatManager = DetectManager2.getInstance(getContext()).getFloatManager();
            floatManager.sendForceWithSight(gunConfig.force, false);
            floatManager.sendForceToDevice(gunConfig.force);
        }
    }

    private void setSupMethod(int mode) {
        if (mode == 0) {
            tvSupMethod.setText("自动");
            seekbarSupFire.setEnabled(true);
        } else {
            tvSupMethod.setText("手动");
            seekbarSupFire.setEnabled(false);
        }
    }

    private void setAutoClickMethod(int mode) {
        if (mode == 0) {
            tvAutoClickMethod.setText("自动");
        } else {
            tvAutoClickMethod.setText("手动");
        }
    }

    private void setEnabledState(boolean enabled) {
        ctvEnableDetect.setChecked(enabled);
        ctvDisableDetect.setChecked(!enabled);
        shelterView.setVisibility(enabled?GONE:VISIBLE);
    }

    private void setDisplayMethod(int mode) {
        if(mode == 1){
            ctvForce.setChecked(true);
            ctvSimple.setChecked(false);
            ctvDetail.setChecked(false);
            ivPreview.setImageResource(R.drawable.preview_force);
        }
        if(mode == 2){
            ctvForce.setChecked(false);
            ctvSimple.setChecked(true);
            ctvDetail.setChecked(false);
            ivPreview.setImageResource(R.drawable.preview_simple);
        }
        if(mode == 3){
            ctvForce.setChecked(false);
            ctvSimple.setChecked(false);
            ctvDetail.setChecked(true);
            ivPreview.setImageResource(R.drawable.preview_all);
        }
    }

    private void selectFixMode(CheckedTextView mode, boolean save) {
        tvFixDetectMode1.setChecked(tvFixDetectMode1 == mode);
        tvFixDetectMode2.setChecked(tvFixDetectMode2 == mode);
        tvFixDetectMode3.setChecked(tvFixDetectMode3 == mode);
        if(save){
            if(tvFixDetectMode1 == mode)DetectConfig.getInstance().setScaleFix(0.0F);
            if(tvFixDetectMode2 == mode)DetectConfig.getInstance().setScaleFix(0.05F);
            if(tvFixDetectMode3 == mode)DetectConfig.getInstance().setScaleFix(-0.05F);
        }
    }

    public void setInfoContainer(DetectInfoContainer container) {
        infoContainer = container;
    }

    public void showGunConfig(String[] strings, DetectGunConfigBean bean) {

        if(bean == null) return;
        tvGun.setText(strings[0]);
        tvScope.setText(strings[1]);
        tvPosture.setText(strings[2]);
        tvQiangkou.setText(strings[3]);
        tvWoba.setText(strings[4]);
        tvQiangtuo.setText(strings[5]);
        gunConfig = bean;
        originalForce = gunConfig.force;
        seekbarSupFire.setProgress(bean.force);
    }
}

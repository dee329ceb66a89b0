package com.melvivan.detect.hpjy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.beans.DetectGunConfigBean;
import com.sta.mz.R;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;

import app.touch.DetectManager2;
import app.touch.IntUtils;
import app.touch.PrefsManager;

/**
 * 识别信息展示控件：界面展示及动画效果。
 */
public class DetectInfoContainer extends LinearLayout {

    private TextView noGunText;          //枪械显示
    private TextView noScopeText;          //枪镜显示
    private TextView standText;          //姿态显示
    private TextView noMuzzleText;          //枪口显示
    private TextView noGripText;          //握把显示
    private TextView noStockText;          //枪托显示
    private TextView forceText;          //力度显示
    private ImageView forceIcon;          //力度 icon 显示
    private LinearLayout forceInfo;
    private DetectInfoBean detectInfo;             //识别信息
    private WindowManager windowManager;

    private DetectGunConfigBean gunConfig;

    private LinearLayout infoLine1;
    private LinearLayout infoLine2;

    private int baseTextSize = 10;
    private int baseMargin = 5;

    private AnimatorSet animatorSet;

    public DetectInfoContainer(Context context) {
        super(context);
        initView(context);
    }

    public DetectInfoContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        AutoSizeCompat.cancelAdapt(getResources());
        LayoutInflater.from(context).inflate(R.layout.layout_detect_info_container,this);
        infoLine1 = (LinearLayout) findViewById(R.id.mInfoLine1);
        infoLine2 = (LinearLayout) findViewById(R.id.mInfoLine2);
        forceInfo = (LinearLayout) findViewById(R.id.mForceInfo);
        forceText = (TextView) findViewById(R.id.mTvForce);
        forceIcon = (ImageView) findViewById(R.id.mIvForce);
        setOnClickListener(this::showDetail);
        setClickable(false);
        noGunText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        noGunText.setText("无枪械");
        noScopeText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        noScopeText.setText("无倍镜");
        standText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        standText.setText("站");
        noMuzzleText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        noMuzzleText.setText("无枪口");
        noGripText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        noGripText.setText("无握把");
        noStockText = (TextView) inflate(context,R.layout.item_detect_info_titile,null);
        noStockText.setText("无枪托");

        infoLine1.addView(noGunText,createLineParams());
        infoLine1.addView(noScopeText,createLineParams());
        infoLine1.addView(standText,createLineParams());
        infoLine2.addView(noMuzzleText,createLineParams());
        infoLine2.addView(noGripText,createLineParams());
        infoLine2.addView(noStockText,createLineParams());

        infoLine1.removeView(forceInfo);
        infoLine1.addView(forceInfo,createLineParams());

        setDisplayMode(DetectConfig.getInstance().getDisplayMethod());
        setContainerAlpha((Integer) PrefsManager.getInstance().getValue(
                "sp_hpjy_display_info_alpha", 0));
        setInfoTextSize((Integer) PrefsManager.getInstance().getValue(
                "sp_hpjy_display_info_size", baseTextSize));
    }

    /**
     * 展示详情
     * @param v 点击的View
     */
    private void showDetail(View v) {
        LogUtil.info("显示详情");
        String[] infos = new String[6];
        infos[0] = noGunText.getText().toString();
        infos[1] = noScopeText.getText().toString();
        infos[2] = standText.getText().toString();
        infos[3] = noMuzzleText.getText().toString();
        infos[4] = noGripText.getText().toString();
        infos[5] = noStockText.getText().toString();
        DetectManager2.getInstance(getContext()).showDetectWindow(infos, gunConfig);
    }

    public void setContainerAlpha(int alpha) {
        setAlpha((100 - alpha) / 100f);
    }

    public void setInfoTextSize(int textSize) {
        int finalSize = baseTextSize + textSize - baseTextSize;
        int finalMargin = finalSize / 2;
        noGunText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(noGunText, finalMargin);
        noScopeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(noScopeText, finalMargin);
        standText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(standText, finalMargin);
        noMuzzleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(noMuzzleText, finalMargin);
        noGripText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(noGripText, finalMargin);
        noStockText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        setLeftMargin(noStockText, finalMargin);
        forceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalSize);
        forceIcon.getLayoutParams().width = DensityUtils.dp2px(getContext(), finalSize);
        forceIcon.getLayoutParams().height = DensityUtils.dp2px(getContext(), finalSize);
        setLeftMargin(
                forceInfo , finalMargin);
    }

    public void updateForce(int force , int isQuick) {
        LogUtil.debug("DetectInfoContainer", "updateForce() called with: force = [" + force + "], flags = [" + isQuick + "]");
        if(DetectManager2.getInstance(getContext()).getDetectWindow().isShowing() && isQuick == 1){
            return;
        }
        if(gunConfig != null && gunConfig.key != null &&  !TextUtils.isEmpty(gunConfig.key.gun)) {
            forceText.setText(force + "");
            LogUtil.info("有效力度保存:" + force);
            DetectGunConfigBean bean = new DetectGunConfigBean();
            bean.key = gunConfig.key;
            bean.force = force;
            EventBus.getDefault().post(bean);
        }else{
            LogUtil.warn("当前没有识别到枪械信息，力度保存无效");
        }
    }

    public boolean updateInfo(DetectInfoBean info,DetectGunConfigBean config){
        gunConfig = config;
        if(TextUtils.isEmpty(info.getGunName())){
            noGunText.setText("无枪械");
            noScopeText.setText("无倍镜");
            standText.setText("站");
            noMuzzleText.setText("无枪口");
            noGripText.setText("无握把");
            noStockText.setText("无枪托");
            forceText.setText("0");
        }else {
            noGunText.setText(info.getGunName());
            standText.setText(info.getPosture());
            noScopeText.setText(textOrDefault(info.getScope(), "无倍镜"));
            noMuzzleText.setText(textOrDefault(info.getMuzzle(), "无枪口"));
            noGripText.setText(textOrDefault(info.getHandle(), "无握把"));
            noStockText.setText(textOrDefault(info.getButt(), "无枪托"));
            forceText.setText(info.getForce() + "");
        }

        int[] detectList = DetectConfig.getInstance().getEnabledDetectList();
        markUndetected(detectList);

        if(detectInfo != null){
            animateChanges(detectList,info);
        }

        detectInfo = info;
        return true;
    }

    private void animateChanges(int[] detectList, DetectInfoBean newInfo) {
        int method = DetectConfig.getInstance().getDisplayMethod();
        if(method == DetectConfig.DISPLAY_METHOD_LINE1) return ;

        boolean hasLine2 = false;
        ArrayList<TextView> changedList = new ArrayList<>(6);
        if(!TextUtils.equals(newInfo.getGunName(),detectInfo.getGunName()) && IntUtils.containsInt(detectList, 1)){
            changedList.add(noGunText);
        }
        if(!TextUtils.equals(newInfo.getScope(),detectInfo.getScope()) && IntUtils.containsInt(detectList, 2)){
            changedList.add(noScopeText);
        }
        if(!TextUtils.equals(newInfo.getPosture(),detectInfo.getPosture()) && IntUtils.containsInt(detectList, 3)){
            changedList.add(standText);
        }
        if(!TextUtils.equals(newInfo.getMuzzle(),detectInfo.getMuzzle()) && IntUtils.containsInt(detectList, 4)){
            changedList.add(noMuzzleText);
            hasLine2 = true;
        }
        if(!TextUtils.equals(newInfo.getHandle(),detectInfo.getHandle()) && IntUtils.containsInt(detectList, 5)){
            changedList.add(noGripText);
            hasLine2 = true;
        }
        if(!TextUtils.equals(newInfo.getButt(),detectInfo.getButt()) && IntUtils.containsInt(detectList, 6)){
            changedList.add(noStockText);
            hasLine2 = true;
        }

        for (TextView changed : changedList) {
            LogUtil.info("执行动画：" + changed.getText());
            playPulse(changed);
        }

        if(hasLine2 && method == DetectConfig.DISPLAY_METHOD_FADEOUT){
            playFadeOut(infoLine2);
        }
    }

    private void playFadeOut(LinearLayout infoLine2) {
        if(animatorSet == null) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(infoLine2, "alpha",
                    1f, 1f, 1f, 1f, 0f);
            alpha.setDuration(2000);

            ValueAnimator translate = ValueAnimator.ofInt(infoLine1.getHeight() , 0);
            translate.setDuration(300);
            translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    infoLine2.scrollTo(0, val);
                }
            });
            animatorSet = new AnimatorSet();
            animatorSet.play(alpha).after(translate);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    infoLine2.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    infoLine2.setVisibility(GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    infoLine2.setVisibility(GONE);
                }
            });
        }
        if(animatorSet.isStarted()){
            animatorSet.cancel();
        }
        animatorSet.start();
        LogUtil.info("执行动画：" + "LinearLayout");
    }

    private void playPulse(TextView target) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX =
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator animatorY =
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator animatorAlpha =
                ObjectAnimator.ofFloat(target, "alpha", 0.4f, 1.0f);
        animatorSet.play(animatorX).with(animatorY).with(animatorAlpha);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    // 识别项编号：1 枪械，2 倍镜，3 姿态，4 枪口，5 握把，6 枪托
    public void markUndetected(int[] detectList) {
        if (!IntUtils.containsInt(detectList, 1)) {
            noGunText.setText("不检测枪");
        }
        if (!IntUtils.containsInt(detectList, 2)) {
            noScopeText.setText("不检测倍镜");
        }
        if (!IntUtils.containsInt(detectList, 3)) {
            standText.setText("不检测姿态");
        }
        if (!IntUtils.containsInt(detectList, 4)) {
            noMuzzleText.setText("不检测枪口");
        }
        if (!IntUtils.containsInt(detectList, 5)) {
            noGripText.setText("不检测握把");
        }
        if (!IntUtils.containsInt(detectList, 6)) {
            noStockText.setText("不检测枪托");
        }
    }

    public void setDisplayMode(int displayMethod) {
        if(displayMethod == DetectConfig.DISPLAY_METHOD_LINE1){
            noGunText.setVisibility(GONE);
            noScopeText.setVisibility(GONE);
            standText.setVisibility(GONE);
            infoLine2.setVisibility(GONE);
        }else if (displayMethod == DetectConfig.DISPLAY_METHOD_UNDER_ALL){
            noGunText.setVisibility(VISIBLE);
            noScopeText.setVisibility(VISIBLE);
            standText.setVisibility(VISIBLE);
            infoLine2.setVisibility(VISIBLE);
            infoLine2.setAlpha(1f);
        }else{
            noGunText.setVisibility(VISIBLE);
            noScopeText.setVisibility(VISIBLE);
            standText.setVisibility(VISIBLE);
            infoLine2.setVisibility(GONE);
        }
    }

    private String textOrDefault(String origin,String defaultT){
        return TextUtils.isEmpty(origin) ? defaultT : origin;
    }

    private LinearLayout.LayoutParams createLineParams(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(getContext(), baseMargin);
        return params;
    }

    private void setLeftMargin(View view,int margin){
        LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.leftMargin = DensityUtils.dp2px(getContext(), margin);
        view.setLayoutParams(params);
    }

}

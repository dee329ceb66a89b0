package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MotionBean;

import java.util.ArrayList;
import java.util.List;

public class DragViewConfigMotionFps extends ConfigView implements View.OnClickListener {

    private MotionBean motionBean;
    private SuperTextView firstText;
    private SuperTextView secondText;
    private SuperTextView thirdText;

    /**
     * Set to drag_motion_view_width in pixels in initHandler. onShow replaces it with the bean's R
     * when the panel opens unchecked. It is used when the bordered option is chosen while R is 0
     * or less.
     */
    private int defaultR ;
    private LinearLayout rSetContainer;
    private BubbleSeekBar rSeekBar;
    private BubbleSeekBar speedSeekBar;


    private int defaultSpeed = 20;

    public DragViewConfigMotionFps(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtils.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            if (motionBean.getType() == 2) {
                onConfigChanged(true);
                applyMotionBean(motionBean);
            } else {
                defaultR = motionBean.getR();
                onConfigChanged(false);
            }
        }
    }

    /**
     * Holds the three R options in order: no border, full screen, bordered.
     */
    private List<SuperTextView> optionTexts;

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        optionTexts = new ArrayList<>();
        defaultR = getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width);
        rSetContainer = (LinearLayout) contentView.findViewById(R.id.drag_config_fps_r_set_container);
        speedSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        rSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_fps_r_set_seek_bar);

        firstText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_child_stv_one);

        secondText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_child_stv_two);
        thirdText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_child_stv_three);

        firstText.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0f));
        secondText.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0f));
        thirdText.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0f));

        firstText.setText(R.string.drag_config_no_border);
        secondText.setText(R.string.drag_config_full_screen);
        thirdText.setText(R.string.drag_config_enable_border);

        firstText.setOnClickListener(this);
        secondText.setOnClickListener(this);
        thirdText.setOnClickListener(this);

        optionTexts.add(firstText);
        optionTexts.add(secondText);
        optionTexts.add(thirdText);

        resetOptions();
        // The R range runs from half of drag_dor_view_width up to half the shorter screen side. On
        // a 1080x2340 screen the maximum is 540.
        int width = Math.min(ScreenUtils2.getScreenHeight(getContext()),ScreenUtils2.getScreenWidth(getContext()));
        int max = width / 2;
        int min = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        rSeekBar.getConfigBuilder().max(max).min(min).progress(min).build();

        rSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (motionBean != null) {
                    motionBean.setR(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        speedSeekBar.getConfigBuilder().max(100.0f).min(1.0f).build();
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (motionBean != null) {
                    motionBean.setSpeed(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    private void applyMotionBean(MotionBean bean) {
        if (bean != null) {
            speedSeekBar.setProgress(bean.getSpeed());
            resetOptions();
            // R encodes the option: -2 is no border, -1 is full screen, and a positive value is
            // bordered with that R. A value of 0, or any other negative, leaves all options
            // unselected.
            switch (bean.getR()) {
                case -2:
                    setSelected(firstText);
                    break;
                case -1:
                    setSelected(secondText);
                    break;
                default:
                    if (bean.getR() > 0) {
                        rSeekBar.setProgress(bean.getR());
                        rSetContainer.setVisibility(VISIBLE);
                        setSelected(thirdText);
                    }
                    break;

            }

        }
    }

    @Override
    protected void refreshView(boolean isChecked, boolean isNotify) {
        if (isChecked) {
            motionBean.setType(2);
            // A speed of 0 or less gets the default of 20, but only when isNotify is set.
            if (isNotify && motionBean.getSpeed() <= 0)
                motionBean.setSpeed(defaultSpeed);
            // R 0 becomes half of drag_motion_view_width before being applied, so the bordered
            // option shows. A 200 px width gives 100. Note that defaultR uses the full width.
            if ( motionBean.getR()== 0)
                motionBean.setR(getContext().getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2);

            applyMotionBean(motionBean);
        } else {
            if (isNotify) motionBean.setType(1);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_motion_fps_view;
    }

    @Override
    public void onClick(View v) {
        // resetOptions hides the R container first; only the bordered option shows it again. A
        // positive R already stored is kept when bordered is chosen.
        resetOptions();
        switch (v.getId()) {
            case R.id.drag_config_container_center_child_stv_one: {
                motionBean.setR(-2);
                setSelected((SuperTextView) v);
                break;
            }
            case R.id.drag_config_container_center_child_stv_two: {
                motionBean.setR(-1);
                setSelected((SuperTextView) v);
                break;
            }
            case R.id.drag_config_container_center_child_stv_three: {
                if (motionBean.getR() <= 0) {
                    motionBean.setR(defaultR);
                }
                rSetContainer.setVisibility(VISIBLE);
                rSeekBar.setProgress(motionBean.getR());
                setSelected((SuperTextView) v);
                break;
            }
        }
    }

    private void resetOptions() {
        // The container is hidden before the list check, so it stays hidden even if the options
        // list is missing.
        rSetContainer.setVisibility(GONE);
        if (optionTexts == null || optionTexts.size() <= 0) return;
        for (SuperTextView textView : optionTexts) {
            setUnselected(textView);
        }
    }

    private void setUnselected(SuperTextView view) {
        if (view == null) return;
        view.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setSelected(SuperTextView view) {
        if (view == null) return;
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        view.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }
}

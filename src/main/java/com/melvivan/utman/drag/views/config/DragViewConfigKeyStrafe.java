/*
 * Edits the strafe settings of one KeyBean taken from getData(). onShow loads the bean into the
 * keyBean field and passes whether its type is 11 to onConfigChanged. It also fills the key label,
 * the mouse-protect switch and the balance bar from the bean. In virtual mode refreshView maps the
 * bean's R to one of three child buttons: R -2 or -1 selects the first or second and sets EndX to
 * -110, and a positive R selects the third, sets EndX to -100 and shows the radius bar. Clicks and
 * listeners write R, EndX, Yaqiang and Upmouse straight back into that one shared bean.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;

public class DragViewConfigKeyStrafe extends ConfigView implements View.OnClickListener {

    private SuperTextView childStvTwo;
    private SuperTextView centerStv;
    private LinearLayout centerContainer;
    private SuperTextView centerHalfStv;
    private SuperTextView childStvOne;
    private SuperTextView childStvThree;
    /**
     * Holds the three mode buttons in order so resetButtons can return them all to the normal
     * style before one is marked selected.
     */
    private List<SuperTextView> childList;
    private LinearLayout rSetContainer;
    private BubbleSeekBar rSetSeekBar;
    private KeyBean keyBean;
    /**
     * Half of drag_dor_view_width in pixels, used as the default radius whenever R is 0, or is not
     * positive when the third button is clicked. For a 120 px dimension it is 60.
     */
    private int halfWidth;
    private BubbleSeekBar balanceSeekBar;
    private LinearLayout balanceContainer;
    private SwitchButton mouseProtectToggle;

    public DragViewConfigKeyStrafe(Context context) {
        super(context);
    }

    /**
     * All bean work is skipped unless the data is a KeyBean, which leaves keyBean and the widgets
     * as they were.
     */
    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            if (keyBean.getType() == 11) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
            // The label shows the name of the keycode after applyTagOffset with the String tag of
            // the current config view, not the name of the stored keycode itself.
            int code=applyTagOffset(keyBean.getKeycode(),(String) getCurConfigView().getTag());
            centerStv.setText(KeyCodeNames.getKeyName(code));
            // Upmouse 1 checks the switch; any other value leaves it off.
            mouseProtectToggle.setChecked(keyBean.getUpmouse()==1?true:false);
            // Rebuilds the balance bar's config with the stored Yaqiang value as its progress.
            balanceSeekBar.getConfigBuilder().progress(keyBean.getYaqiang()).build();
        }
    }

    /**
     * Finds and wires every widget. The radius and mouse-protect listeners skip writing while
     * keyBean is null.
     */
    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        childList = new ArrayList<>();
        SuperTextView centerSTV = contentView.findViewById(R.id.drag_config_container_center_stv);
        // Same value as minRadius below, so the default radius equals the bottom of the radius
        // bar's range.
        halfWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        centerStv = centerSTV;
        centerHalfStv = contentView.findViewById(R.id.drag_config_container_center_stv_haf);
        rSetSeekBar = contentView.findViewById(R.id.drag_config_fps_r_set_seek_bar);
        balanceSeekBar = contentView.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        balanceContainer = contentView.findViewById(R.id.drag_config_fps_fire_balance_container);

        centerContainer = contentView.findViewById(R.id.drag_config_container_center_ll);
        rSetContainer = contentView.findViewById(R.id.drag_config_fps_r_set_container);
        mouseProtectToggle = contentView.findViewById(R.id.toggle_is_mouse_protect);
        mouseProtectToggle.setOnCheckedChangeListener(this::onMouseProtectChanged);

        childStvOne = contentView.findViewById(R.id.drag_config_container_center_child_stv_one);
        childStvTwo = contentView.findViewById(R.id.drag_config_container_center_child_stv_two);
        childStvThree = contentView.findViewById(R.id.drag_config_container_center_child_stv_three);
        childStvOne.setCorner((float) DensityUtils.dp2px(getContext(), 2));
        childStvTwo.setCorner((float) DensityUtils.dp2px(getContext(), 2));
        childStvThree.setCorner((float) DensityUtils.dp2px(getContext(), 2));
        childStvOne.setText(R.string.drag_config_no_border);
        childStvTwo.setText(R.string.drag_config_full_screen);
        childStvThree.setText(R.string.drag_config_enable_border);
        childStvOne.setOnClickListener(this);
        childStvTwo.setOnClickListener(this);
        childStvThree.setOnClickListener(this);

        //计算屏幕最小半径
        int screenMinRadius = Math.min(ScreenUtils2.getScreenHeight(getContext()), ScreenUtils2.getScreenWidth(getContext())) / 2;
        int minRadius = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        // The radius bar runs from half the view width up to half the screen's shorter side. On a
        // 1080x2340 screen the maximum is 1080 / 2 = 540.
        rSetSeekBar.getConfigBuilder()
                .progress(5)
                .max(screenMinRadius)
                .min(minRadius)
                .build();

        // R follows the bar on every progress change, so dragging updates the bean continuously;
        // the release and final callbacks do nothing.
        rSetSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (keyBean != null) {
                    keyBean.setR(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

        });

        // Yaqiang is written only when the finger lifts, not while dragging.
        balanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                keyBean.setYaqiang(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }
        });
        // The half-size center label stays hidden in this view.
        centerHalfStv.setVisibility(View.GONE);
        // The order matches the R codes: the first button is -2, the second -1, and the third a
        // positive radius.
        childList.add(childStvOne);
        childList.add(childStvTwo);
        childList.add(childStvThree);
        centerStv.setOnClickListener(this);
    }

    /**
     * Stores the switch as Upmouse 1 or 0; it is ignored while no bean is loaded.
     */
    private void onMouseProtectChanged(SwitchButton view, boolean isChecked) {
        if(keyBean!=null){
            keyBean.setUpmouse(isChecked?1:0);
        }
    }

    /**
     * In virtual mode a change sets type 11, and an R of 0 is treated as unset and replaced by
     * halfWidth, so a new bean lands on the third button. For example, R 0 with halfWidth 60
     * becomes R 60, EndX -100 and radius bar 60. Outside virtual mode only the type is touched,
     * set to 1 and only when change is true.
     */
    @Override
    protected void refreshView(boolean isVirtualMode, boolean change) {
        if (isVirtualMode) {
            if (change) {
                keyBean.setType(11);
            }
            if (keyBean.getR() == 0) {
                keyBean.setR(halfWidth);
            }
            centerStv.setVisibility(View.VISIBLE);
            // Clears all three buttons and hides the radius bar first. A negative R other than -2
            // or -1 therefore ends with nothing selected and the bar hidden.
            resetButtons();
            switch (keyBean.getR()) {
                case -2:
                    setChildSelected(childStvOne);
                    keyBean.setEndX(-110);
                    break;
                case -1:
                    setChildSelected(childStvTwo);
                    keyBean.setEndX(-110);
                    break;
                default:
                    if (keyBean.getR() > 0) {
                        keyBean.setEndX(-100);
                        rSetSeekBar.setProgress(keyBean.getR());
                        rSetContainer.setVisibility(View.VISIBLE);
                        setChildSelected(childStvThree);
                    }
                    break;
            }
        } else {
            if (change) {
                keyBean.setType(1);
            }
        }
    }

    /**
     * Gives every child button the half_blue fill with white text and hides the radius container;
     * the third button's path shows it again afterward.
     */
    private void resetButtons() {
        rSetContainer.setVisibility(View.GONE);
        if (childList != null && childList.size() > 0) {
            for (SuperTextView textView : childList) {
                setChildNormal(textView);
            }
        }
    }

    private void setChildNormal(SuperTextView textView) {
        if (textView == null) return;
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The selected style inverts the normal colors: white fill with blue_normal text.
     */
    private void setChildSelected(SuperTextView textView) {
        if (textView == null) return;
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Each mode button rewrites R and EndX and calls notifyDataChanged; the center label only
     * flashes.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.drag_config_container_center_child_stv_one) {
            resetButtons();
            keyBean.setR(-2);
            keyBean.setEndX(-110);
            setChildSelected((SuperTextView) view);
            notifyDataChanged();

        } else if (vid == R.id.drag_config_container_center_child_stv_two) {
            resetButtons();
            keyBean.setR(-1);
            keyBean.setEndX(-110);
            setChildSelected((SuperTextView) view);
            notifyDataChanged();
        } else if (vid == R.id.drag_config_container_center_child_stv_three) {
            // The third button keeps an existing positive radius and falls back to halfWidth only
            // when R is 0 or negative, for example after the first or second button set -2 or -1.
            resetButtons();
            if (keyBean.getR() <= 0) {
                keyBean.setR(halfWidth);
            }
            keyBean.setEndX(-100);
            notifyDataChanged();
            rSetSeekBar.setProgress(keyBean.getR());
            rSetContainer.setVisibility(View.VISIBLE);

            setChildSelected((SuperTextView) view);
        } else if (vid == R.id.drag_config_container_center_stv) {
            // Dims the center label to half opacity and restores full opacity after 50 ms.
            centerStv.setAlpha(0.5f);
            postDelayed(this::restoreCenterAlpha, 50);
        }
    }

    private void restoreCenterAlpha() {
        centerStv.setAlpha(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_key_strafe_view;
    }
}

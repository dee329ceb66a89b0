/*
 * Edits a movement key's KeyBean: the key's name, a mouse-protect switch, a fire-balance value,
 * and a choice between no-border, full-screen and bordered-with-radius modes stored as R and EndX.
 * initHandler finds the views and installs listeners that write straight into keyBean. onShow
 * binds the KeyBean and fills the widgets. refreshView then applies phone defaults and highlights
 * the current mode; it dereferences keyBean, so onShow must have run first. The mode buttons go
 * through onClick, which repaints the option row and calls notifyDataChanged after changing R.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import app.touch.KeyCodeNames;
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

// 按键 - 移动 配置View
public class DragViewConfigKeyLocalM  extends ConfigView implements View.OnClickListener {

    private SuperTextView centerStv;

    private SuperTextView centerStvHalf;

    private BubbleSeekBar rSetSeekBar;
    private LinearLayout rSetContainer;
    private LinearLayout fireBalanceContainer;

    private BubbleSeekBar fireBalanceSeekBar;
    private LinearLayout centerLayout;


    private SuperTextView noBorderStv;
    private SuperTextView fullScreenStv;
    private SuperTextView borderStv;


    private List<SuperTextView> childStvList;

    /**
     * Half of drag_dor_view_width in pixels; it is the default R and equals the R slider's
     * minimum.
     */
    private int halfWidth;

    private KeyBean keyBean;
    private SwitchButton mouseProtectToggle;

    public DragViewConfigKeyLocalM(Context context) {
        super(context);
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        childStvList = new ArrayList<>();
        halfWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        centerStv = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv);
        centerStvHalf = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv_haf);
        rSetSeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_fps_r_set_seek_bar);
        fireBalanceSeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        fireBalanceContainer = (LinearLayout) view.findViewById(R.id.drag_config_fps_fire_balance_container);
        centerLayout = (LinearLayout) view.findViewById(R.id.drag_config_container_center_ll);
        rSetContainer = (LinearLayout) view.findViewById(R.id.drag_config_fps_r_set_container);
        mouseProtectToggle = (SwitchButton) view.findViewById(R.id.toggle_is_mouse_protect);
        // Writes 1 when checked and 0 otherwise; the null check skips changes made before onShow
        // binds a KeyBean.
        mouseProtectToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (keyBean != null) {
                    keyBean.setUpmouse(isChecked ? 1 : 0);
                }
            }
        });

        noBorderStv = (SuperTextView) view.findViewById(R.id.drag_config_container_center_child_stv_one);
        fullScreenStv = (SuperTextView) view.findViewById(R.id.drag_config_container_center_child_stv_two);
        borderStv = (SuperTextView) view.findViewById(R.id.drag_config_container_center_child_stv_three);
        noBorderStv.setCorner((float) (DensityUtils.toPx(getContext(), 2)));
        fullScreenStv.setCorner((float) (DensityUtils.toPx(getContext(), 2)));
        borderStv.setCorner((float) (DensityUtils.toPx(getContext(), 2)));
        noBorderStv.setText(R.string.drag_config_no_border);
        fullScreenStv.setText(R.string.drag_config_full_screen);
        borderStv.setText(R.string.drag_config_enable_border);

        noBorderStv.setOnClickListener(this);
        fullScreenStv.setOnClickListener(this);

        // R's upper bound is half the shorter screen side, e.g. 540 on a 1080 by 2340 screen; the
        // lower bound, place / 2, is the same value as halfWidth.
        int max = Math.min(ScreenUtils2.getScreenHeight(getContext()),
                ScreenUtils2.getScreenWidth(getContext())) / 2;

        int place = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);
        rSetSeekBar.getConfigBuilder()
                .progress(5.0F)
                .max(max)
                .min((float) (place / 2))
                .build();

        // Each progress step writes R directly, so R follows the slider while it moves.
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

        fireBalanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            // Fire balance is saved only when the finger lifts, not on each progress step.
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                keyBean.setYaqiang(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        // Only the no-border and full-screen options join childStvList; borderStv stays out of it
        // and is hidden by hideChildViews.
        centerStvHalf.setVisibility(View.GONE);
        childStvList.add(noBorderStv);
        childStvList.add(fullScreenStv);
        centerStv.setOnClickListener(this);
    }


    @Override
    protected void refreshView(boolean isPhone, boolean bIsFps) {
        if (isPhone) {
            if (bIsFps) {
                keyBean.setType(13);
            }

            // On a phone, R is normalised: 0 becomes halfWidth, and any positive R, including that
            // halfWidth, then becomes -3, so the full-screen option is highlighted unless R is -2.
            // Example: R 0 → halfWidth → -3, with fullScreenStv highlighted. Negative values other
            // than -2 are kept but still highlight full screen.
            if (keyBean.getR() == 0) {
                keyBean.setR(halfWidth);
            }

            centerStv.setVisibility(VISIBLE);
            hideChildViews();
            //默认全屏
            if (keyBean.getR() == -2) {
                setChildNormal(noBorderStv);
                keyBean.setEndX(-110);
            } else {
                if (keyBean.getR() > 0) {
                    keyBean.setR(-3);
                }
                setChildNormal(fullScreenStv);
                keyBean.setEndX(-110);
            }
        } else {
            // Off a phone only the type can change; R, EndX and the option row are left as they
            // are.
            if (bIsFps) {
                keyBean.setType(1);
            }
        }
    }


    /**
     * Resets the option row: each listed option gets the half_blue style, and the R slider row and
     * borderStv are hidden; onClick and refreshView then give the chosen option the white style.
     */
    private void hideChildViews() {
        rSetContainer.setVisibility(GONE);
        if (childStvList != null && childStvList.size() > 0) {
            for (SuperTextView superTextView : childStvList) {
                setChildSelected(superTextView);
            }
        }

        borderStv.setVisibility(GONE);

    }


    /**
     * Style for options that are not chosen: half_blue fill and white text.
     */
    private void setChildSelected(SuperTextView superTextView) {
        if (superTextView == null) {
            return;
        }

        superTextView.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        superTextView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }


    /**
     * Style for the chosen option: white fill and blue_normal text.
     */
    private void setChildNormal(SuperTextView superTextView) {
        if (superTextView == null) {
            return;
        }
        superTextView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        superTextView.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drag_config_container_center_child_stv_one) {
            hideChildViews();
            // R -2 is the no-border marker that refreshView checks to highlight noBorderStv.
            keyBean.setR(-2);
            keyBean.setEndX(-110);
            setChildNormal((SuperTextView) v);
            notifyDataChanged();
        } else if (id == R.id.drag_config_container_center_child_stv_two) {
            hideChildViews();
            //-3表示的是全屏模式
            keyBean.setR(-3);
            keyBean.setEndX(-110);
            setChildNormal((SuperTextView) v);
            notifyDataChanged();
        } else if (id == R.id.drag_config_container_center_child_stv_three) {
            hideChildViews();
            // A non-positive R (a mode marker) is replaced by halfWidth so the slider starts at a
            // real radius; a positive R is kept. EndX becomes -100 here, while the other two modes
            // use -110.
            if (keyBean.getR() <= 0) {
                keyBean.setR(halfWidth);
            }
            keyBean.setEndX(-100);
            notifyDataChanged();
            rSetSeekBar.setProgress(keyBean.getR());
            rSetContainer.setVisibility(View.VISIBLE);
            setChildNormal((SuperTextView) v);
        } else if (id == R.id.drag_config_container_center_stv) {
            // Dims the key name for 50 ms as tap feedback; no KeyBean value changes.
            centerStv.setAlpha(0.5f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerStv.setAlpha(1.0f);
                }
            }, 50);

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // onConfigChanged receives true only for type 13.
            if (keyBean.getType() == 13) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }

            // The name shown comes from the key code adjusted by the current config view's tag,
            // not from the raw code.
            int keyCode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            centerStv.setText(KeyCodeNames.getKeyName(keyCode));
            mouseProtectToggle.setChecked(keyBean.getUpmouse() == 1);
            fireBalanceSeekBar.getConfigBuilder().progress(keyBean.getYaqiang()).build();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_key_strafe_view;
    }
}

/*
 * Edits the KeyBean of a movement key: its displayed name, a mouse-protect switch, a fire-balance
 * value, and a choice between no-border, full-screen and bordered modes encoded in R and EndX.
 * initHandler finds the views and installs listeners that write into keyBean as the controls
 * change. onShow binds the KeyBean and loads the widgets. refreshView applies phone defaults and
 * marks the current mode; it dereferences keyBean, so it needs onShow to have run. Mode buttons
 * reach onClick, which repaints the option row and calls notifyDataChanged once R is updated.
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
public class DragViewConfigKeyLocalMUtman extends ConfigView implements View.OnClickListener {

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
     * Pixel half of drag_dor_view_width, used as the fallback R and matching the R slider's
     * minimum.
     */
    private int halfWidth;

    private KeyBean keyBean;
    private SwitchButton mouseProtectToggle;

    public DragViewConfigKeyLocalMUtman(Context context) {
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
        // Stores 1 for checked and 0 for unchecked; with no KeyBean bound yet the change is
        // ignored.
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

        // The R slider runs from half of drag_dor_view_width up to half the shorter screen side;
        // on a 720 by 1280 screen the maximum is 360.
        int max = Math.min(ScreenUtils2.getScreenHeight(getContext()),
                ScreenUtils2.getScreenWidth(getContext())) / 2;

        int place = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);
        rSetSeekBar.getConfigBuilder()
                .progress(5.0F)
                .max(max)
                .min((float) (place / 2))
                .build();

        // R is written on every progress step rather than when the finger lifts.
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

            // Unlike R, fire balance (Yaqiang) is written only when the drag ends.
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                keyBean.setYaqiang(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        // childStvList gets just the no-border and full-screen options, so hideChildViews restyles
        // those two and hides borderStv.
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

            // On a phone, an R of 0 is first set to halfWidth, and any positive R is then turned
            // into -3, so only -2 selects no-border. Example: R 75 → -3, and fullScreenStv gets
            // the chosen style. Other negative values stay as they are and also show full screen.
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
            // Without a phone, the type is the only field refreshView may change.
            if (bIsFps) {
                keyBean.setType(1);
            }
        }
    }


    /**
     * Gives each listed option the half_blue style and hides the R slider row and borderStv, so
     * only the option restyled afterwards stands out.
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
     * Style for options that are not chosen: half_blue fill, white text.
     */
    private void setChildSelected(SuperTextView superTextView) {
        if (superTextView == null) {
            return;
        }

        superTextView.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        superTextView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }


    /**
     * Style for the chosen option: white fill, blue_normal text.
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
            // -2 marks no-border; refreshView keys its highlight on this value.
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
            // Any R of 0 or below becomes halfWidth before the slider is set, so the slider never
            // starts on a mode marker; EndX -100 sets this mode apart from the others' -110.
            if (keyBean.getR() <= 0) {
                keyBean.setR(halfWidth);
            }
            keyBean.setEndX(-100);
            notifyDataChanged();
            rSetSeekBar.setProgress(keyBean.getR());
            rSetContainer.setVisibility(View.VISIBLE);
            setChildNormal((SuperTextView) v);
        } else if (id == R.id.drag_config_container_center_stv) {
            // Brief 50 ms dimming as press feedback; keyBean is not touched.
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
            // Only type 13 passes true to onConfigChanged.
            if (keyBean.getType() == 13) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }

            // The shown name uses the key code after applyTagOffset with the current config view's
            // tag.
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

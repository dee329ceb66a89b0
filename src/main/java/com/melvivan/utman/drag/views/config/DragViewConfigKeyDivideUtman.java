/*
 * Configuration panel for a type-8 KeyBean. It sets an upmouse value (0 to 4) chosen from five
 * buttons, a delay from a seek bar, and a point count chosen from a text selector. Views are bound
 * by ButterKnife in initHandler, so that must run before onShow. onShow forces type 8 and replays
 * the stored upmouse value through performClick, which goes through onViewClick. It also sets the
 * seek bar and matches the point list to a selector value. Selector picks go to adjustPointCount,
 * which grows or shrinks the bean's point list at the key's own position.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;
import com.melvivan.utman.widget.TextButtonSelector;

import java.util.ArrayList;
import java.util.List;

public class DragViewConfigKeyDivideUtman extends ConfigView {


    /**
     * Bound fields stay null until ButterKnife.bind runs in initHandler.
     */
    @BindView(R.id.drag_config_normal_avoid_eye_not_work)
    LinearLayout mSettingArea;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_close)
    SuperTextView mStvClose;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_open)
    SuperTextView mStvOpen;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_two)
    SuperTextView mStvTwo;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_three)
    SuperTextView mStvThree;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_four)
    SuperTextView mStvFour;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_count)
    TextButtonSelector mSelector;
    @BindView(R.id.drag_config_normal_avoid_eye_not_work_below_seekbar)
    BubbleSeekBar mSeekBar;
    @BindView(R.id.ll_delay_time)
    LinearLayout ll_delay_time;

    private KeyBean keyBean;
    /**
     * List position equals the upmouse value that onViewClick stores for each button, from close
     * (0) to four (4).
     */
    private ArrayList<SuperTextView> stvList;
    /**
     * The selector's values, each parsed as an integer point count.
     */
    private List<String> keyNames;

    public DragViewConfigKeyDivideUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            keyBean.setType(8);
            // performClick goes through onViewClick, which stores the same value again and
            // restyles the buttons. A value outside 0 to 4 clicks nothing and leaves the styles as
            // they are.
            selectUpmouseButton(keyBean.getUpmouse());
            // Needs the bean's attribute object to exist.
            mSeekBar.setProgress(keyBean.getAttribute().getDelay());
            selectPointCount(keyBean.getPoints());
        }
    }


    @Override
    protected void initHandler(View fv) {
        super.initHandler(fv);
        ButterKnife.bind(this, fv);

        stvList = new ArrayList<>();
        stvList.add(mStvClose);
        stvList.add(mStvOpen);
        stvList.add(mStvTwo);
        stvList.add(mStvThree);
        stvList.add(mStvFour);
        keyNames = mSelector.getData();

        // On these devices the upmouse buttons and the delay row are hidden. The values are still
        // set and stored by onShow.
        if(DeviceNameUtils.isCurrentTmaxOrXmax()) {
            mSettingArea.setVisibility(View.GONE);
            ll_delay_time.setVisibility(View.GONE);
        }

        mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The delay is stored only when the finger lifts, not while dragging.
                keyBean.getAttribute().setDelay(progress);
            }
        });

        mSelector.setOnButtonSelectedListener(new TextButtonSelector.OnButtonSelectedListener() {
            @Override
            public void onSingleSelected(String text, boolean selected) {
                MelvivanLog.info(TAG7, "divide>> mSelector click text:%s", text);
                // The chosen text is parsed as the target number of points.
                adjustPointCount(Integer.valueOf(text));
            }

            @Override
            public void onMultiSelected(ArrayList<String> texts) {
            }
        });
    }

    @OnClick({R.id.drag_config_normal_avoid_eye_not_work_two,
            R.id.drag_config_normal_avoid_eye_not_work_three,
            R.id.drag_config_normal_avoid_eye_not_work_four,
            R.id.drag_config_normal_avoid_eye_not_work_close,
            R.id.drag_config_normal_avoid_eye_not_work_open})
    void onViewClick(View view) {
        // Clicks before onShow has set a bean are ignored.
        if (keyBean == null) return;
        // Every button is reset first, so only the clicked one keeps the selected style.
        resetButtonStyles();
        switch (view.getId()) {
            case R.id.drag_config_normal_avoid_eye_not_work_close:
                keyBean.setUpmouse(0);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_open:
                keyBean.setUpmouse(1);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_two:
                keyBean.setUpmouse(2);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_three:
                keyBean.setUpmouse(3);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_four:
                keyBean.setUpmouse(4);
                break;
        }
        setSelectedStyle((SuperTextView) view);
    }

    private void selectUpmouseButton(int upmouse) {
        switch (upmouse) {
            case 0:
                mStvClose.performClick();
                break;
            case 1:
                mStvOpen.performClick();
                break;
            case 2:
                mStvTwo.performClick();
                break;
            case 3:
                mStvThree.performClick();
                break;
            case 4:
                mStvFour.performClick();
                break;
        }
    }

    /**
     * If the current point count is one of the selector's values, that value is focused and the
     * list is left as it is. A missing list, or a count not offered, is adjusted to 2 points. For
     * example, with values "2" and "3" and five stored points, three points are removed.
     */
    private void selectPointCount(ArrayList<PointBeanPercent> mPoints) {
        if (mPoints != null) {
            int size = mPoints.size();
            boolean fetched = false;
            for (String s : keyNames) {
                if (Integer.valueOf(s) == size) {
                    mSelector.setFocusText(s);
                    fetched = true;
                }
            }
            if (!fetched) {
                adjustPointCount(2);
                mSelector.setFocusText("2");
            }
        } else {
            adjustPointCount(2);
            mSelector.setFocusText("2");
        }
    }

    private void resetButtonStyles() {
        if (stvList != null && stvList.size() > 0) {
            for (SuperTextView stv : stvList) {
                setNormalStyle(stv);
            }
        }
    }

    private void setNormalStyle(SuperTextView stv) {
        if (stv == null) return;
        // Normal style is a stroke-coloured fill with white text; the selected style below swaps
        // in a white fill with blue text.
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setSelectedStyle(SuperTextView stv) {
        if (stv == null) return;
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void adjustPointCount(int num) {
        if (keyBean == null) return;
        ArrayList<PointBeanPercent> mPoints = keyBean.getPoints();
        if (mPoints != null) {
            // num becomes the difference between the target and the current size. With no list, it
            // stays the target, so the new list is filled with that many points.
            num = num - mPoints.size();
        }
        boolean isAdd = true;
        if (num < 0) {
            num = Math.abs(num);
            isAdd = false;
        }
        if (mPoints == null) {
            mPoints = new ArrayList<>();
        }
        MelvivanLog.info(TAG7, "divide>> count:%s,isAdd:%s,point size:%s", num, isAdd, mPoints.size());
        ArrayList<PointBeanPercent> removePoints = new ArrayList<>();
        // Growing appends copies of the key's own position. Shrinking collects the first num
        // points. Example: four points with target 2 gives num = -2, so indexes 0 and 1 are
        // collected and the last two remain.
        for (int i = 0; i < num; i++) {
            if (isAdd) {
                mPoints.add(new PointBeanPercent(keyBean.getX(), keyBean.getY()));
            } else {
                removePoints.add(mPoints.get(i));
            }
        }
        // Removal happens after the loop so that the indexes read inside it do not shift.
        mPoints.removeAll(removePoints);
        // Needed when the list was created here, because the bean would not hold it otherwise.
        keyBean.setPoints(mPoints);

    }

    @Override
    protected void refreshView(boolean changed, boolean isHandsOpr) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_key_divide_utman;
    }
}

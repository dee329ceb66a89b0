/*
 * Edits one WithShootAttribute through an inflated settings panel. Three radio buttons pick a type
 * of 0, 1 or 2, and four switch rows pick an index from 0 to 3. Two tappable rows cycle the shoot
 * and repeat states through 0, 1 and 2, and two checkboxes store the ignore flags as 1 or 0. The
 * click handlers write into the shared attribute and then call updateView, which redraws every
 * control from that object, so the attribute is the only state. setAttribute must run before the
 * panel is drawn or touched, because updateView and all handlers dereference the attribute.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.touchservice.entity.KeyBean;

public class ShootStatusSettingView extends FrameLayout {
    private TextView title;
    private ImageView shootStatusIcon;
    private ImageView repeatStatusIcon;
    private TextView shootStatusText;
    private TextView repeatStatusText;
    private ConstraintLayout shootSettingLayout;
    private ConstraintLayout repeatSettingLayout;
    private LinearLayout changeIndexContent;
    private LinearLayout changeStatusContent;
    private RadioButton noneRadio;
    private RadioButton changeIndexRadio;
    private RadioButton changeStatusRadio;
    private LinearLayout switchTo0Layout;
    private LinearLayout switchTo1Layout;
    private LinearLayout switchTo2Layout;
    private LinearLayout switchTo3Layout;
    private CheckBox ignoreShootCheckBox;
    private CheckBox ignoreRepeatCheckBox;

    /**
     * Held by reference: edits made here change the caller's object, and getAttribute hands back
     * that same instance.
     */
    private KeyBean.KeyAttribute.EventAttribute.WithShootAttribute attribute;

    /**
     * Maps the clicked radio to a type: none to 0, change-index to 1, change-status to 2. A
     * clicked radio has already checked itself, and updateView then unchecks the other two and
     * shows the matching content panel.
     */
    private View.OnClickListener radioClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == noneRadio) {
                attribute.setType(0);
            }
            if (v == changeIndexRadio) {
                attribute.setType(1);
            }
            if (v == changeStatusRadio) {
                attribute.setType(2);
            }

            updateView();
        }
    };

    public ShootStatusSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public ShootStatusSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Looks up each child by id in the inflated layout and wires the listeners. No attribute is
     * read here, so nothing reflects data until setAttribute runs.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_with_firecfg_setting, this);

        title = findViewById(R.id.tv_cfg_title);
        shootStatusIcon = findViewById(R.id.img_shoot_spt);
        repeatStatusIcon = findViewById(R.id.img_repeat_spt);
        shootStatusText = findViewById(R.id.tv_support_status);
        repeatStatusText = findViewById(R.id.tv_repeat_status);
        shootSettingLayout = findViewById(R.id.cs_supportfire_setting);
        repeatSettingLayout = findViewById(R.id.cs_repeat_setting);

        switchTo0Layout = findViewById(R.id.mSwitchTo0);
        switchTo1Layout = findViewById(R.id.mSwitchTo1);
        switchTo2Layout = findViewById(R.id.mSwitchTo2);
        switchTo3Layout = findViewById(R.id.mSwitchTo3);

        ignoreShootCheckBox = findViewById(R.id.mIgnoreShootCB);
        ignoreRepeatCheckBox = findViewById(R.id.mIgnoreRepeatCB);

        noneRadio = findViewById(R.id.mRbNone);
        changeIndexRadio = findViewById(R.id.mRbChangeIndex);
        changeStatusRadio = findViewById(R.id.mRbChangeStatus);

        changeIndexContent = findViewById(R.id.mChangeIndexContent);
        changeStatusContent = findViewById(R.id.mChangeStatusContent);

        noneRadio.setOnClickListener(radioClickListener);
        changeIndexRadio.setOnClickListener(radioClickListener);
        changeStatusRadio.setOnClickListener(radioClickListener);

        switchTo0Layout.setOnClickListener(this::onSwitchTo0Click);
        switchTo1Layout.setOnClickListener(this::onSwitchTo1Click);
        switchTo2Layout.setOnClickListener(this::onSwitchTo2Click);
        switchTo3Layout.setOnClickListener(this::onSwitchTo3Click);

        shootSettingLayout.setOnClickListener(this::onShootStateClick);
        repeatSettingLayout.setOnClickListener(this::onRepeatStateClick);
    }

    /**
     * Each switch row stores its own fixed index, and updateView then marks only that row
     * selected.
     */
    private void onSwitchTo0Click(View view) {
        attribute.setIndex(0);
        updateView();
    }

    private void onSwitchTo1Click(View view) {
        attribute.setIndex(1);
        updateView();
    }

    private void onSwitchTo2Click(View view) {
        attribute.setIndex(2);
        updateView();
    }

    private void onSwitchTo3Click(View view) {
        attribute.setIndex(3);
        updateView();
    }

    /**
     * Cycles 0 → 1 → 2 → 0; for example, state 2 gives (2 + 1) % 3 = 0. An out-of-range value is
     * folded back into range, so 5 becomes 0.
     */
    private void onShootStateClick(View view) {

        attribute.setShootState((attribute.getShootState() + 1) % 3);
        updateView();
    }

    /**
     * Uses the same three-step cycle as the shoot state, applied to the repeat state.
     */
    private void onRepeatStateClick(View view) {

        attribute.setRepeatState((attribute.getRepeatState() + 1) % 3);
        updateView();
    }


    public KeyBean.KeyAttribute.EventAttribute.WithShootAttribute getAttribute() {
        return attribute;
    }

    /**
     * Swaps in the object to edit and redraws all controls from it at once.
     */
    public void setAttribute(KeyBean.KeyAttribute.EventAttribute.WithShootAttribute attribute) {
        this.attribute = attribute;
        updateView();
    }

    /**
     * Each group is reset first, with content panels hidden and switch rows unselected, so that
     * only the branch matching the current value turns something on.
     */
    public void updateView() {

        changeIndexContent.setVisibility(GONE);
        changeStatusContent.setVisibility(GONE);
        // Any type other than 1 or 2, including 0 or an unexpected value, checks the none radio
        // and leaves both content panels hidden.
        switch (attribute.getType()) {
            default:

                noneRadio.setChecked(true);
                changeIndexRadio.setChecked(false);
                changeStatusRadio.setChecked(false);
                break;

            case 1:
                noneRadio.setChecked(false);
                changeIndexRadio.setChecked(true);
                changeStatusRadio.setChecked(false);
                changeIndexContent.setVisibility(VISIBLE);
                break;

            case 2:
                noneRadio.setChecked(false);
                changeIndexRadio.setChecked(false);
                changeStatusRadio.setChecked(true);

                changeStatusContent.setVisibility(VISIBLE);
                break;
        }

        // The flags are ints, and only the exact value 1 shows as checked, so 2 or -1 both appear
        // unchecked.
        ignoreRepeatCheckBox.setChecked(attribute.getIgnoreRepeat() == 1);
        ignoreShootCheckBox.setChecked(attribute.getIgnoreShoot() == 1);

        // Writes the box state back as 1 or 0. On the first update it is attached after the
        // setChecked calls above, so seeding the boxes does not write into the attribute.
        ignoreShootCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                attribute.setIgnoreShoot(isChecked ? 1 : 0);
            }
        });

        ignoreRepeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                attribute.setIgnoreRepeat(isChecked ? 1 : 0);
            }
        });


        switchTo0Layout.setSelected(false);
        switchTo1Layout.setSelected(false);
        switchTo2Layout.setSelected(false);
        switchTo3Layout.setSelected(false);

        // An index outside 0..3 leaves all four rows unselected.
        switch (attribute.getIndex()) {
            case 0:
                switchTo0Layout.setSelected(true);
                break;
            case 1:
                switchTo1Layout.setSelected(true);
                break;
            case 2:
                switchTo2Layout.setSelected(true);
                break;
            case 3:
                switchTo3Layout.setSelected(true);
                break;
        }

        // State 0 shows the close text, 1 the stateOpen text and 2 the ignore text, each with its
        // own icon. Any other value keeps the icon and text already shown.
        switch (attribute.getShootState()) {
            case 0:
                shootStatusIcon.setImageResource(R.drawable.shoot_p2);
                shootStatusText.setText(R.string.close);
                break;

            case 1:
                shootStatusIcon.setImageResource(R.drawable.shoot_p1);
                shootStatusText.setText(R.string.stateOpen);
                break;

            case 2:
                shootStatusIcon.setImageResource(R.drawable.shoot_p0);
                shootStatusText.setText(R.string.ignore);
                break;
        }


        // Uses the same mapping to the close, stateOpen and ignore texts, with the repeat icons.
        switch (attribute.getRepeatState()) {
            case 0:
                repeatStatusIcon.setImageResource(R.drawable.shoot_c1);
                repeatStatusText.setText(R.string.close);
                break;

            case 1:
                repeatStatusIcon.setImageResource(R.drawable.shoot_c2);
                repeatStatusText.setText(R.string.stateOpen);
                break;

            case 2:
                repeatStatusIcon.setImageResource(R.drawable.shoot_c0);
                repeatStatusText.setText(R.string.ignore);
                break;
        }
    }



    /**
     * Sets the heading from a string resource id.
     */
    public void setmTitle(int strId) {
        title.setText(strId);
    }
}

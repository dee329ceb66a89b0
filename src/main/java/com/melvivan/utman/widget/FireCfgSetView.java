/*
 * Builds the editing body of a dialog for one GunConfig. initView inflates one of two layouts and
 * pairs four BubbleSeekBars with their minus and plus buttons. It wires each slider to a power
 * field of currentConfig and wires two tappable rows that flip the support and repeat flags.
 * currentConfig is built by setConfig or applyLocal, changed in place by the widgets, and pushed
 * back into them by refresh. localConfig is a second GunConfig shown read-only by refreshLocal and
 * can replace currentConfig. pendingCopy defers that replacement when it is asked for before
 * setLocalConfig has supplied any values.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;

import app.touch.GunConfig;

/**
 * Dialog content for editing one GunConfig: four sliders and two toggles edit currentConfig, and
 * a read-only row shows localConfig, which can be copied in.
 */
public class FireCfgSetView extends FrameLayout {
    /**
     * powerSeekBar and powerSeekBar1 both edit power0, and powerSeekBar2 and powerSeekBar3 edit
     * power1 and power2.
     */
    private BubbleSeekBar powerSeekBar,powerSeekBar1,powerSeekBar2,powerSeekBar3 ;
    private ImageView durMinus, durPlus,durMinus1, durPlus1,durMinus2, durPlus2,
            durMinus3, durPlus3 ;
    private ImageView localShootImg,localRepeatImg;

    private TextView localStandText, localSquatText, localDownText;
    private LinearLayout advanceLayout, supportFireSeekbarLayout;
    private ImageView copyFromLocalBtn;

    private ImageView shootSupportImg, repeatSupportImg;
    private TextView supportStatusText, repeatStatusText ;

    /**
     * Both are null until their setters run, and the slider listeners and toggles dereference
     * currentConfig, so setConfig or applyLocal must run before the user touches the view.
     */
    private GunConfig localConfig, currentConfig;
    private TextView titleText;

    private ConstraintLayout repeatSettingLayout, supportSettingLayout ;

    private boolean showAdvance = false ;
    private boolean dragMode = false;

    public FireCfgSetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Set when applyLocal is called before any localConfig exists; setLocalConfig consumes it and
     * clears it.
     */
    private boolean pendingCopy = false;

    public FireCfgSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read by position: index 0 is the drag flag and index 1 is the title
        // text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FireCfgSetView);
        // This must be read before initView, because initView uses it to choose which layout to
        // inflate.
        dragMode = typedArray.getBoolean(0, false);
        initView(context);
        // This runs after initView because titleText only exists once the layout has been
        // inflated; the one-argument constructor never sets it, so the layout's own text stays.
        titleText.setText(typedArray.getString(1));
        typedArray.recycle();
    }

    private void initView(Context context) {
        // The layout is inflated with this view as root, so its children attach directly. Both
        // layouts must contain every id looked up below, since each field is used without a null
        // check.
        LayoutInflater.from(context).inflate(dragMode ? R.layout.layout_firecfg_setting_drag : R.layout.layout_firecfg_setting, this);
        localShootImg = findViewById(R.id.mLocalShoot);
        localRepeatImg = findViewById(R.id.mLocalRepeat);
        localStandText = findViewById(R.id.mLocalStand);
        localSquatText = findViewById(R.id.mLocalSquat);
        localDownText = findViewById(R.id.mLocalDown);
        copyFromLocalBtn = findViewById(R.id.mCopyFromLocal);
        copyFromLocalBtn.setOnClickListener((view)->copyFromLocal(view));

        powerSeekBar = findViewById(R.id.powerSeekbar);
        powerSeekBar1 = findViewById(R.id.powerSeekbar1);
        powerSeekBar2 = findViewById(R.id.powerSeekbar2);
        powerSeekBar3 = findViewById(R.id.powerSeekbar3);
        durMinus = findViewById(R.id.click_dur_minus);
        durPlus = findViewById(R.id.click_dur_plus);
        durMinus1 = findViewById(R.id.click_dur_minus1);
        durPlus1 = findViewById(R.id.click_dur_plus1);
        durMinus2 = findViewById(R.id.click_dur_minus2);
        durPlus2 = findViewById(R.id.click_dur_plus2);
        durMinus3 = findViewById(R.id.click_dur_minus3);
        durPlus3 = findViewById(R.id.click_dur_plus3);

        advanceLayout = findViewById(R.id.ll_advance);
        supportFireSeekbarLayout = findViewById(R.id.ll_supportfire_seekbar);
        titleText = findViewById(R.id.tv_cfg_title);
        // Each slider gets its own minus and plus images, so the buttons step that slider rather
        // than a shared one.
        powerSeekBar.bindMinusButton(durMinus);
        powerSeekBar.bindPlusButton(durPlus);
        powerSeekBar1.bindMinusButton(durMinus1);
        powerSeekBar1.bindPlusButton(durPlus1);
        powerSeekBar2.bindMinusButton(durMinus2);
        powerSeekBar2.bindPlusButton(durPlus2);
        powerSeekBar3.bindMinusButton(durMinus3);
        powerSeekBar3.bindPlusButton(durPlus3);
        shootSupportImg = findViewById(R.id.img_shoot_spt);
        repeatSupportImg = findViewById(R.id.img_repeat_spt);
        supportStatusText = findViewById(R.id.tv_support_status);
        repeatStatusText = findViewById(R.id.tv_repeat_status) ;
        supportSettingLayout = findViewById(R.id.cs_supportfire_setting);
        repeatSettingLayout = findViewById(R.id.cs_repeat_setting);
        supportSettingLayout.setOnClickListener((view)->toggleSupport(view));
        repeatSettingLayout.setOnClickListener((view)->toggleRepeat(view));
        // Each progress change is written straight into currentConfig, so getEvent reflects the
        // slider with no separate save step; the action-up and final callbacks are left empty.
        powerSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                currentConfig.power0 = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        // This slider writes the same power0 field as the first one, and refresh sets both from
        // power0, so after any refresh they show the same value.
        powerSeekBar1.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                currentConfig.power0 = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        powerSeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                currentConfig.power1 = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        powerSeekBar3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                currentConfig.power2 = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * setConfig wraps localConfig in a new GunConfig, so after copying, currentConfig and
     * localConfig are separate objects.
     */
    private void copyFromLocal(View view) {
        setConfig(localConfig);
    }

    private void toggleSupport(View view) {
        // Subtracting from 1 turns 0 into 1 and 1 into 0; refresh then updates the icon and the
        // status text to match.
        currentConfig.isSupport = 1 - currentConfig.isSupport;
        refresh();
    }


    private void toggleRepeat(View view) {
        currentConfig.isRepeat = 1 - currentConfig.isRepeat;
        refresh();
    }

    /**
     * Every editable widget is redrawn from currentConfig, so this is called after each change
     * that does not come from a slider drag.
     */
    private void refresh() {
        powerSeekBar.setProgress(currentConfig.power0);
        powerSeekBar1.setProgress(currentConfig.power0);
        powerSeekBar2.setProgress(currentConfig.power1);
        powerSeekBar3.setProgress(currentConfig.power2);

        shootSupportImg.setImageResource(currentConfig.getSupportResId());
        repeatSupportImg.setImageResource(currentConfig.getRepeatResId());

        supportStatusText.setText(currentConfig.getShootStr());
        repeatStatusText.setText(currentConfig.getRepeatStr());
    }


    /**
     * The three powers are shown as plain integers, for example power1 = 42 gives "42"; the two
     * icons come from GunConfig's resource getters.
     */
    private void refreshLocal() {
        localStandText.setText("" + localConfig.power0);
        localSquatText.setText("" + localConfig.power1);
        localDownText.setText("" + localConfig.power2);

        localShootImg.setImageResource(localConfig.getSupportResId());
        localRepeatImg.setImageResource(localConfig.getRepeatResId());
    }


    /**
     * Edits land on the new GunConfig built here, not on the object the caller passed in.
     */
    public void setConfig(GunConfig fireAge) {
        currentConfig = new GunConfig(fireAge);
        refresh();
    }


    /**
     * If applyLocal ran earlier with no local config, the deferred copy happens now, right after
     * the local row is filled.
     */
    public void setLocalConfig(GunConfig fireAge) {
        localConfig = new GunConfig(fireAge);
        refreshLocal();
        if(pendingCopy){
            currentConfig = new GunConfig(localConfig);
            pendingCopy = false;
            refresh();
        }
    }

    /**
     * With localConfig present the copy is immediate. Otherwise only the flag is set, for example
     * when this is called before setLocalConfig, and the copy waits for that call.
     */
    public void applyLocal(){
        if(localConfig != null) {
            currentConfig = new GunConfig(localConfig);
            pendingCopy = false ;
            refresh();
        } else {
            pendingCopy = true ;
        }
    }


    /**
     * This returns the live currentConfig object, so later slider moves still change what the
     * caller holds.
     */
    public GunConfig getEvent() {
        return currentConfig ;
    }

    public void setShowAdvance(boolean b) {
        showAdvance = b ;
        // The simple slider row and the advanced block are shown in opposite states. The squat and
        // down values in the local row appear only in advanced mode.
        supportFireSeekbarLayout.setVisibility(b ? View.GONE : View.VISIBLE);
        advanceLayout.setVisibility(b? View.VISIBLE : View.GONE);
        localSquatText.setVisibility(b? View.VISIBLE : View.GONE);
        localDownText.setVisibility(b? View.VISIBLE : View.GONE);
    }

}

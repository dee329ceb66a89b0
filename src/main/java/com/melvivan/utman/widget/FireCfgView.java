/*
 * Shows one GunConfig as a tappable card and opens an editor for it. setConfig stores a new
 * GunConfig built from its argument and fills in the stand, squat and down numbers, two icons and
 * a title chosen by index. A tap builds an AlertDialog around a fresh FireCfgSetView, seeded with
 * the stored config and the current advance flag. Confirming pulls the edited config back through
 * getEvent, shows it here, and hands it to the hosting DeviceInfoActivity's writeK5Config.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

import app.touch.GunConfig;

/**
 * Compact summary of one GunConfig; a tap opens a FireCfgSetView dialog to edit it.
 */
public class FireCfgView extends FrameLayout {
    private ImageView shootSupportImg, repeatImg;
    private TextView supportCfgText ;
    private TextView titleText;
    private TextView standText, squatText, downText ;
    private LinearLayout advanceLayout ;
    /**
     * This starts as a default GunConfig and is replaced on every setConfig, so a dialog opened
     * before any setConfig edits the default values.
     */
    GunConfig config ;
    private boolean showAdvance = false ;
    public FireCfgView(@NonNull Context context) {
        this(context, null);
    }

    public FireCfgView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }


    private void initView(Context context) {
        config = new GunConfig();
        LayoutInflater.from(context).inflate(R.layout.layout_firecfg, this);
        shootSupportImg = findViewById(R.id.img_shoot_spt);
        repeatImg = findViewById(R.id.img_shoot_repeat);
        supportCfgText = findViewById(R.id.tv_support_cfg);
        titleText = findViewById(R.id.tv_cfg_title);
        advanceLayout = findViewById(R.id.ll_advance);
        standText = findViewById(R.id.mStandTv);
        squatText = findViewById(R.id.mSquatTv);
        downText = findViewById(R.id.mDownTv);
        // The listener is on the whole card, so a tap anywhere opens the editor.
        setOnClickListener((view)-> onViewClicked(context,view));
    }

    private void onViewClicked(Context context, View button) {
        showConfigDialog(context);
    }

    private void showConfigDialog(Context context) {
        // The dialog opens only when the view sits in a DeviceInfoActivity; in any other context a
        // tap does nothing.
        if (context instanceof DeviceInfoActivity) {
            DeviceInfoActivity activity = (DeviceInfoActivity) context;
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // A new editor is built on each tap, so edits from a cancelled dialog are dropped and
            // the next dialog starts from the stored config.
            FireCfgSetView contentView = new FireCfgSetView(activity);
            contentView.setShowAdvance(showAdvance);
            contentView.setConfig(config);
            // The cancel handler is empty, so cancelling only closes the dialog and leaves config
            // unchanged.
            dialog.setCancelable(true)
                    .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                    })
                    .setView(contentView)
                    .setPositiveButton(R.string.confirm, (dialog2, which) -> saveConfig(contentView,activity,dialog2,which));
            dialog.create().show();
        }
    }

    private void saveConfig(FireCfgSetView contentView, DeviceInfoActivity activity, DialogInterface dialog2, int which) {
        // setConfig stores its own new GunConfig, while writeK5Config receives the object still
        // held by the dialog's editor.
        setConfig(contentView.getEvent());
        activity.writeK5Config(contentView.getEvent());
    }

    public void setConfig(GunConfig fireAge) {
        config = new GunConfig(fireAge);
        // In simple mode the single number shown is power0.
        supportCfgText.setText("" + fireAge.power0);
        standText.setText(""+fireAge.power0);
        squatText.setText(""+fireAge.power1);
        downText.setText(""+fireAge.power2);

        repeatImg.setImageResource(fireAge.getRepeatResId());
        shootSupportImg.setImageResource(fireAge.getSupportResId());
        // The title follows index: 1, 2 and 3 map to savePlan2, savePlan3 and savePlan4. Index 0
        // or any other value keeps savePlan1.
        int resId = R.string.savePlan1;
        switch (fireAge.index) {
            case 1:
                resId =  R.string.savePlan2 ;
                break;
            case 2:
                resId =  R.string.savePlan3 ;
                break;
            case 3:
                resId =  R.string.savePlan4 ;
                break;
            default:
                break;
        }
        titleText.setText(resId);
    }

    public GunConfig getEvent(){
        return config ;
    }

    /**
     * Advanced mode shows the three-value row and hides the single number. The flag is also
     * remembered so the next dialog opens in the same mode.
     */
    public void setAdvance(boolean b) {
        showAdvance = b ;
        supportCfgText.setVisibility(b ? View.GONE : View.VISIBLE);
        advanceLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

}

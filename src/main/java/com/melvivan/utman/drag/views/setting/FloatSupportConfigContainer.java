/*
 * Floating panel that lists gun configurations decrypted from the current ParamsBean or the config
 * file, and lets the user tune one and apply it to the YaqiangHandler taken from
 * ScreenEventReader. bindParams loads and checks the list. showGunList then fills a horizontal row
 * of guns, and showConfigList and selectGun fill in the configs of the chosen gun, each with part
 * images and a duration adjusted in steps of 50. Saving pushes the curve and duration to the
 * handler, records the gun in currentGun and rebinds the finger-support key through applyFreq. If
 * a duration was edited, saving also writes the re-encrypted list back. The static currentParams
 * must be set before bindParams runs.
 */
package com.melvivan.utman.drag.views.setting;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.touchservice.entity.ConfigPicture;
import com.melvivan.utman.touchservice.entity.GunConfig;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.SupportConfig;
import com.melvivan.utman.touchservice.service.DeviceAdapter;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.touchservice.service.TouchService;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.touch.AesCipher;
import app.touch.JsonUtils;
import app.touch.ScreenEventReader;
import app.touch.ThreadUtils;
import app.touch.TouchAction;
import app.touch.TouchDataStore;
import app.touch.YaqiangHandler;

public class FloatSupportConfigContainer extends LinearLayout {

    private ConstraintLayout rootLayout;
    private ImageView closeButton;
    private TextView titleText;
    private TextView closeSupportText;
    private CloseCallback callBack;

    /**
     * Static, so it is shared by every instance; bindParams, findFingerSupportKey and applyFreq
     * read it without a null check.
     */
    public static ParamsBean currentParams;
    RecyclerView gunList;
    RecyclerView configList;
    private List<GunConfig> gunConfigs;
    /**
     * The gun whose configs are shown; after a rebind it is looked up again in the freshly parsed
     * list through equals.
     */
    private GunConfig selectedGun;

    /**
     * Cast from ScreenEventReader's listener in initViews, so that listener must be a
     * YaqiangHandler or construction throws.
     */
    YaqiangHandler supportManager;

    //保存当前使用的枪以及参数
    private GunConfig currentGun;

    /**
     * Set by any +/- press and cleared after a save writes the data, so a save without edits
     * rewrites nothing.
     */
    private boolean changed = false;

    public FloatSupportConfigContainer(Context context) {
        this(context, null);
    }

    public FloatSupportConfigContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setmCallBack(CloseCallback callBack) {
        this.callBack = callBack;
    }

    public CloseCallback getmCallBack() {
        return callBack;
    }

    /**
     * Hides the panel and returns early if there is no bean, no parsed guns, or no support key;
     * otherwise it shows the panel and builds both lists.
     */
    public void bindParams(ParamsBean bean) {
        if (bean == null) {
            rootLayout.setVisibility(GONE);
            MelvivanLog.error("没有bean");
            return;
        }
        // A handler without a curve (stopped, or never set) means no gun is active, so the
        // remembered gun is dropped and the title shows the no-gun text.
        if (supportManager.getCurve() == null) {
            currentGun = null;
        }
        if (currentGun == null) {
            titleText.setText(getContext().getString(R.string.shot_assist_no_gun));
        } else {
            titleText.setText(currentGun.getGun().getName());
        }
        // A new list on every call; any decrypt or parse failure is only printed and leaves it
        // empty, which hides the panel below.
        gunConfigs = new ArrayList<> ();
        try {
            String config = bean.getHjconfig();
            // A bean without hjconfig falls back to the config file saved by an earlier edit.
            if (config == null) {
                config = TouchDataStore.readConfig(ServiceConstants.CONFIG_FILE);
            }
            MelvivanLog.info("aes:" + config);
            // The same literal is passed to encrypt when saving, so the two calls must stay
            // identical or saved data can no longer be read.
            String str = AesCipher.decrypt(config, "YOUR_AES_KEY_16B");
            MelvivanLog.info(str);
            List<GunConfig> list = JsonUtils.parseList(str, GunConfig.class);
            gunConfigs.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gunConfigs == null || gunConfigs.size() == 0) {
            rootLayout.setVisibility(GONE);
            MelvivanLog.warn("没有压枪数据");
            com.sdsmdg.tastytoast.TastyToast.makeText(getContext(), getContext().getString(R.string.support_no_bean), 1, 3);
            return;
        }
        // The support-key check uses the static currentParams, not the bean argument.
        if (!currentParams.containSupport()) {
            com.sdsmdg.tastytoast.TastyToast.makeText(getContext(), getContext().getString(R.string.support_no_support_key), 1, 3);
            rootLayout.setVisibility(GONE);
            return;
        }
        // showConfigList assigns configList, which selectGun and the gun row's clicks write to.
        rootLayout.setVisibility(VISIBLE);
        showGunList();
        showConfigList();
    }

    private void initViews() {
        supportManager = (YaqiangHandler) ScreenEventReader.getInstance().getListener();
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this layout.
        rootLayout = (ConstraintLayout) View.inflate(getContext(), R.layout.support_config_container, null);
        closeButton = rootLayout.findViewById(R.id.img_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        titleText = rootLayout.findViewById(R.id.tv_tips_title);
        closeSupportText = rootLayout.findViewById(R.id.tv_close_support);

        closeSupportText.setOnClickListener(v -> onCloseSupportClick(v));

        // Registration lets updateKeyMode receive DeviceAdapter events posted on the default bus,
        // also while the panel is hidden; FloatBallManager.release unregisters it.
        EventBus.getDefault().register(this);
        FloatSupportConfigContainer.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootLayout, lp);
    }

    private void onCloseClick(View v) {
        notifyCallback();
    }

    private void onCloseSupportClick(View v) {
        // Stops the handler and forgets both the shown and the active gun, so the next bindParams
        // shows the no-gun title.
        supportManager.stop();
        selectedGun = null;
        currentGun = null;
        notifyCallback();
    }


    /**
     * A null gun hides the config list. Otherwise each config row gets a fresh adapter that binds
     * its duration, a nested row of part images, and the -, + and save buttons.
     */
    private void selectGun(final GunConfig gun) {
        this.selectedGun = gun;
        if (gun == null) {
            configList.setVisibility(GONE);
        } else {
            configList.setVisibility(VISIBLE);
            configList.setAdapter(new CommonAdapter(getContext(), R.layout.item_support_one_config, gun.getConfigs()) {
                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, Object item, int position) {
                    bindConfig(viewHolder, (SupportConfig) item, position);
                }

                protected void bindConfig(com.zhy.adapter.recyclerview.base.ViewHolder holder, final SupportConfig config, int pos) {

                    final TextView tvDuration = holder.getView(R.id.tv_duration);
                    // The TextView holds the working value: the buttons read it back, change it
                    // and store it in both the view and the config.
                    tvDuration.setText("" + config.getTotalTime());


                    RecyclerView rvParts = holder.getView(R.id.rv_parts);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayout.HORIZONTAL);
                    rvParts.setLayoutManager(layoutManager);
                    rvParts.setAdapter(new CommonAdapter(getContext(), R.layout.item_support_images_part, config.getParts()) {
                        @Override
                        protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, Object item, int position) {
                            bindPart(viewHolder, (ConfigPicture) item, position);
                        }

                        protected void bindPart(com.zhy.adapter.recyclerview.base.ViewHolder holder, final ConfigPicture picture, int pos) {
                            holder.setText(R.id.tv_support_part, picture.getName());
                            ImageView imageView = holder.getView(R.id.img_support_part);
                            Glide.with(getContext())
                                    .load(picture.getUrl())
                                    .into(imageView);
                        }
                    });

                    holder.setOnClickListener(R.id.btn_sub, v -> onSubClick(tvDuration, config, v));
                    holder.setOnClickListener(R.id.btn_add, v -> onAddClick(tvDuration, config, v));

                    // Applies the config to the handler, marks the gun as active and rebinds the
                    // key action, then persists the list only if a duration was edited. The panel
                    // closes even if serialization fails.
                    holder.setOnClickListener(R.id.btn_save, v -> {
                                supportManager.setCurve(config.getmSettings());
                                // The step duration is parsed from the displayed text, which after
                                // each +/- press matches config.getTotalTime().
                                supportManager.setStepDuration(Integer.valueOf(tvDuration.getText().toString()));
                                currentGun = gun;
                                applyFreq(TouchService.getInstance().getTouchDevice(), gun);
                                try {
                                    // The whole gun list is serialized, so edits to any config
                                    // made since the last save are included.
                                    String str = JsonUtils.toJson(gunConfigs);
                                    String cipher = AesCipher.encrypt(str, "YOUR_AES_KEY_16B");
                                    if (changed) {
                                        //修改hjconfig
                                        saveHjconfig(cipher);
                                        // save file
                                        saveConfigAsync(cipher);
                                        // Cleared only after both writes have been started, so a
                                        // later save without edits skips persisting.
                                        changed = false;
                                    }
                                } catch (Exception e) {
                                    MelvivanLog.error("辅助射击时间保存失败");
                                    e.printStackTrace();
                                }
                                notifyCallback();
                            }
                    );
                }

                private void onSubClick(TextView tvDuration, SupportConfig config, View v) {
                    adjustTotalTime(false, tvDuration, config);
                }

                private void onAddClick(TextView tvDuration, SupportConfig config, View v) {
                    adjustTotalTime(true, tvDuration, config);
                }

            });
            configList.getAdapter().notifyDataSetChanged();
        }
    }

    private void saveHjconfig(String cipher) {
        // Updates only the in-memory params; the file write is done separately by saveConfigAsync.
        currentParams.setHjconfig(cipher);
    }

    private void saveConfigAsync(String cipher) {
        // Runs off the calling thread; the write result is only logged.
        ThreadUtils.runInBackground(() -> {
            MelvivanLog.error("辅助射击时间保存成功?:" + TouchDataStore.writeConfig(ServiceConstants.CONFIG_FILE, cipher));
        });
    }

    /**
     * Returns the first key, in list order, whose support attribute has fingerSupport set, or null
     * when there are no keys or no match.
     */
    private KeyBean findFingerSupportKey() {
        ArrayList<KeyBean> keyBeans = currentParams.getKeys();
        if (keyBeans == null) return null;
        for (KeyBean bean : keyBeans) {
            KeyBean.KeyAttribute.SupportAttribute sa = bean.getAttribute().getSupport();
            if (sa != null && sa.getFingerSupport()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Example: the text shows "300"; add gives 350 and subtract gives 250, written to both the
     * config and the TextView.
     */
    private void adjustTotalTime(boolean add, TextView tvDuration, SupportConfig config) {
        changed = true;
        int total = Integer.valueOf(tvDuration.getText().toString()) + (add ? 50 : -50);
        config.setTotalTime(total);
        tvDuration.setText("" + total);

    }

    private void showConfigList() {
        configList = rootLayout.findViewById(R.id.rv_configs);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayout.VERTICAL);
        configList.setLayoutManager(llm);
        // -1 when nothing was selected or the old gun is not equal to any parsed one;
        // selectGun(null) then hides the config list.
        int idx = selectedGun == null ? -1 : gunConfigs.indexOf(selectedGun);
        selectGun(idx < 0 ? null : gunConfigs.get(idx));
    }

    private void showGunList() {
        gunList = rootLayout.findViewById(R.id.rv_guns);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        gunList.setLayoutManager(layoutManager);

        gunList.setAdapter(new CommonAdapter(getContext(), R.layout.item_support_images_gun, gunConfigs) {
            // Adapter-local selection state: selectedPosition -1 means no gun has been picked in
            // this adapter yet, and the two views are kept so the previous highlight can be
            // cleared.
            ImageView selectedImage;
            TextView selectedText;
            int selectedPosition = -1;
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, Object item, int position) {
                bindItem(viewHolder, (GunConfig) item, position);
            }

            protected void bindItem(final com.zhy.adapter.recyclerview.base.ViewHolder holder, final GunConfig item, int pos) {
                final TextView tvText = holder.getView(R.id.tv_support_gun);
                tvText.setText(item.getGun().getName());
                final ImageView imageView = holder.getView(R.id.img_support_gun);
                Glide.with(getContext())
                        .load(item.getGun().getUrl())
                        .into(imageView);

                // pos is captured when the row is bound, and onGunClick uses it to index
                // gunConfigs.
                holder.itemView.setOnClickListener(v -> onGunClick(pos, imageView, tvText, v));
                // Rows are recycled, so every bind sets the highlight or the plain style
                // explicitly, and refreshes the saved views for the selected row.
                if (pos == selectedPosition) {
                    imageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect_item_gun));
                    tvText.setTextColor(Color.parseColor("#1296db"));
                    selectedText = tvText;
                    selectedImage = imageView;
                } else {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    tvText.setTextColor(Color.parseColor("#707070"));
                }
                // The list is reparsed on each bind, so matching the current gun depends on
                // GunConfig.equals. Until a gun is picked in this list, a match clicks the row to
                // highlight it and show its configs.
                if (selectedPosition == -1 && item.equals(currentGun)) {
                    holder.itemView.performClick();
                }
            }

            private void onGunClick(int pos, ImageView imageView, TextView tvText, View v) {
                // Records the position and shows the gun's configs first, then moves the highlight
                // from the previously saved views to this row.
                GunConfig gunConfig = gunConfigs.get(pos);
                selectedPosition = pos;
                selectGun(gunConfig);
                if (selectedImage != null) {
                    selectedImage.setBackgroundColor(Color.TRANSPARENT);
                }
                imageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect_item_gun));
                if (selectedText != null) {
                    selectedText.setTextColor(Color.parseColor("#707070"));
                }
                tvText.setTextColor(Color.parseColor("#1296db"));
                selectedText = tvText;
                selectedImage = imageView;
            }
        });
    }


    /**
     * Receives DeviceAdapter events from the default EventBus and reapplies the active gun's
     * frequency to that adapter.
     */
    @Subscribe
    public void updateKeyMode(final DeviceAdapter deviceAdapter) {
        applyFreq(deviceAdapter, currentGun);
    }

    private void applyFreq(final DeviceAdapter deviceAdapter, GunConfig gunConfig) {
        // Returns without changes when no gun is active or no finger-support key exists.
        if (gunConfig == null) return;
        KeyBean bean = findFingerSupportKey();
        if (bean == null) return;
        // Example: freq 0 sets type 1 with freq 0; freq 5 sets type 7 with freq 5.
        if (gunConfig.getFreq() == 0) {
            bean.setType(1);
            bean.setFreq(0);
        } else {
            bean.setType(7);
            bean.setFreq((gunConfig.getFreq()));
        }
        // The existing main action for the keycode is reset before a new one is created for it.
        TouchAction action = findKeyAction(deviceAdapter, bean.getKeycode());
        if (action != null) {
            action.reset();
        }
        // createAction may return null; bindKeyAction then leaves the current mapping in place.
        bindKeyAction(deviceAdapter, bean.getKeycode(),
                TouchService.getInstance().getKeyMapper().createAction(currentParams, bean, false, null));
    }

    public void bindKeyAction(final DeviceAdapter deviceAdapter, int keyCode, TouchAction action) {
        if (action == null) return;
        deviceAdapter.putAction(keyCode, action);
    }

    private TouchAction findKeyAction(final DeviceAdapter deviceAdapter, int keyCode) {
        return deviceAdapter.getMainAction(keyCode);
    }

    /**
     * The callback is optional; without one, closing only changes state and hides nothing.
     */
    private void notifyCallback() {
        if (callBack != null) {
            callBack.onClose();
        }
    }

    public interface CloseCallback {
        void onClose();
    }
}

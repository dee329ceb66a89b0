/*
 * Shows a panel of gun recoil configurations and applies the one the user picks to the touch
 * controller. loadConfig decrypts and parses the config text from paramsBean, or from the stored
 * config file if the bean has none, into guns. It then builds a horizontal gun list, and clicking
 * a gun rebuilds the config list for that gun. Saving a config pushes its curve and duration to
 * the controller, records the static selectedGun, and rebinds the finger key through applyKeyMode.
 * If a duration was edited, saving also re-encrypts all guns into paramsBean and writes them to
 * file on a background thread. The EventBus registration made in initViews2 and removed in
 * onDestroyView lets updateKeyMode reapply the key mode whenever a DeviceAdapter is posted.
 */
package com.melvivan.utman.ui.fragment;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.touchservice.entity.ConfigPicture;
import com.melvivan.utman.touchservice.entity.GunConfig;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.SupportConfig;
import com.melvivan.utman.touchservice.service.DeviceAdapter;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.touchservice.service.TouchService;
import com.sdsmdg.tastytoast.TastyToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.touch.AesCipher;
import app.touch.JsonUtils;
import app.touch.ScreenEventReader;
import app.touch.ThreadUtils;
import app.touch.TouchAction;
import app.touch.TouchDataStore;
import app.touch.YaqiangHandler;

public class SupportFireFragment extends HjBaseFragment implements CustomAdapt {

    /**
     * Static, so the applied gun outlives this fragment instance. It is set on save and cleared by
     * resetAndClose, or by loadConfig when the controller has no curve. Gun binding compares it
     * with equals to restore the highlight.
     */
    private static GunConfig selectedGun;
    /**
     * 所有压枪
     */
    private List<GunConfig> guns;
    /**
     * 当前选中的枪
     */
    private GunConfig currentGun;

    private ConstraintLayout container;
    private ImageView closeButton;
    private TextView titleText;

    /**
     * Taken from ScreenEventReader's listener by a cast. It receives the curve and step duration
     * on save and stop() on reset.
     */
    YaqiangHandler controller;
    /**
     * Static and read by loadConfig's support-key check, findFingerKey, applyKeyMode and
     * saveHjConfig. It must be set before the view is initialised, because initViews2 passes it to
     * loadConfig.
     */
    public static ParamsBean paramsBean;

    @Override
    protected void initViews() {
        initViews2();
    }

    private void initViews2() {

        controller = (YaqiangHandler) ScreenEventReader.getInstance().getListener();
        container = findViewInRoot(R.id.support_config_container);
        closeButton = container.findViewById(R.id.img_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        titleText = container.findViewById(R.id.tv_tips_title);
        TextView closeText = container.findViewById(R.id.tv_close_support);
        closeText.setOnClickListener(v -> resetAndClose(v));

        // Paired with the unregister in onDestroyView, so each view creation registers exactly
        // once.
        EventBus.getDefault().register(this);

        loadConfig(paramsBean);
    }

    private void onCloseClick(View v) {
        hideFragment();
    }

    public void loadConfig(ParamsBean paramsBean) {
        if (paramsBean == null) {
            hideFragment();
            MelvivanLog.error("没有bean");
            return;
        }

        // The static selection is dropped before the title is chosen, so a gun is never shown as
        // current while the controller has no curve.
        if (controller.getCurve() == null) {
            //曲线为null可能意味着没加载,或解绑了
            selectedGun = null;
        }

        if(selectedGun == null) {
            titleText.setText(getContext().getString(R.string.shot_assist_no_gun));
        } else {
            titleText.setText(String.format(
                    "%s%s", getString(R.string.current_), selectedGun.getGun().getName()));
        }

        // guns is rebuilt on every load. addAll is the last step in the try, so an exception while
        // reading, decrypting or parsing leaves guns empty, and the panel is then hidden by the
        // else branch below.
        guns = new ArrayList<>();
        try {
            String hjconfig = paramsBean.getHjconfig();
            // The bean's config takes priority; the config file is read only when the bean carries
            // none.
            if (hjconfig == null) {
                hjconfig = TouchDataStore.readConfig(ServiceConstants.CONFIG_FILE);
            }
            MelvivanLog.info("aes:" + hjconfig);
            String temp = AesCipher.decrypt(hjconfig, "YOUR_AES_KEY_16B");
            MelvivanLog.info(temp);
            List<GunConfig> infos = JsonUtils.parseList(temp, GunConfig.class);
            guns.addAll(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (guns != null && guns.size() != 0) {
            // Uses the static paramsBean rather than the parameter. Without a support key, the
            // panel stays hidden even though guns were parsed.
            if (!SupportFireFragment.paramsBean.containSupport()) {
                TastyToast.makeText(getContext(), getContext().getString(R.string.support_no_support_key),1, 3);
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                // The gun list is created first, but its rows bind only on a later layout pass. By
                // then initConfigList has assigned configRecycler, which showConfigs needs when a
                // gun is clicked or auto-clicked.
                initGunList();
                initConfigList();
            }
        } else {
            container.setVisibility(View.GONE);
            MelvivanLog.warn("没有压枪数据");
            TastyToast.makeText(getContext(), getContext().getString(R.string.support_no_bean), 1, 3);
        }
    }

    RecyclerView configRecycler;
    private void initConfigList() {
        configRecycler = container.findViewById(R.id.rv_configs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        configRecycler.setLayoutManager(layoutManager);
        // On first load currentGun is null, so the config list starts hidden until a gun is
        // selected.
        showConfigs(currentGun);
    }

    RecyclerView gunRecycler;
    private void initGunList() {
        gunRecycler = container.findViewById(R.id.rv_guns);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gunRecycler.setLayoutManager(layoutManager);
        gunRecycler.setAdapter(new CommonAdapter<GunConfig>(
                getContext(), R.layout.item_support_images_gun, guns) {

            TextView gunText;
            ImageView img;
            // selectedPosition is -1 until a gun is picked in this adapter. gunText and img hold
            // the views of the highlighted row, so the next pick can restore their normal look.
            int selectedPosition = -1;
            @Override
            protected void convert(ViewHolder viewHolder, GunConfig item, int position) {
                bindGun(viewHolder, item, position);
            }

            // Recycled rows keep old styling, so every bind resets the colours from
            // selectedPosition. A matching row also re-records its views as the highlighted ones.
            protected void bindGun(ViewHolder viewHolder, GunConfig item, final int position) {
                TextView gunText = viewHolder.getView(R.id.tv_support_gun);
                gunText.setText(item.getGun().getName());

                ImageView img = viewHolder.getView(R.id.img_support_gun);
                Glide.with(getContext())
                        .load(item.getGun().getUrl())
                        .into(img);

                // The lambda captures this bind's position and views, so a click reports the row
                // as it was bound.
                viewHolder.itemView.setOnClickListener(v -> {
                    onGunSelected(position, img, gunText, v);
                });

                if (position == selectedPosition) {
                    img.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect_item_gun));
                    gunText.setBackgroundResource(R.drawable.round_rect_bg_green_button);
                    gunText.setTextColor(Color.BLACK);
                    this.img = img;
                    this.gunText = gunText;
                } else {
                    img.setBackgroundColor(Color.TRANSPARENT);
                    gunText.setTextColor(Color.WHITE);
                    gunText.setBackgroundResource(R.drawable.round_rect_bg_gray_button);
                }

                // Binding the remembered gun replays its click, which highlights it and shows its
                // configs without a separate restore path. This happens only while no gun has
                // been picked in this list.
                if(selectedPosition == -1 && item.equals(selectedGun)) {
                    //这里用这方式有点罪恶
                    viewHolder.itemView.performClick();
                }
            }

            // Selects guns[position], rebuilds the config list for it, then moves the highlight.
            // For example, after picking row 0 and then row 2, row 0's image goes transparent with
            // white text on gray, and row 2 gets the item background with black text on green.
            private void onGunSelected(final int position, final ImageView img, final TextView gunText, View v) {
                GunConfig clickGun = guns.get(position);
                selectedPosition = position;
                showConfigs(clickGun);

                if (this.img != null) {
                    this.img.setBackgroundColor(Color.TRANSPARENT);
                }
                img.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect_item_gun));
                this.img = img;

                if(this.gunText != null) {
                    this.gunText.setTextColor(Color.WHITE);
                    this.gunText.setBackgroundResource(R.drawable.round_rect_bg_gray_button);
                }
                gunText.setBackgroundResource(R.drawable.round_rect_bg_green_button);
                gunText.setTextColor(Color.BLACK);
                this.gunText = gunText;
            }
        });
    }

    /**
     * 初始化列表,一把枪的列表
     */
    private void showConfigs(GunConfig gunConfig) {
        // Assigned before the null check, so a null gun also clears the current selection.
        currentGun = gunConfig;
        if (currentGun == null) {
            configRecycler.setVisibility(View.GONE);
            return;
        }
        configRecycler.setVisibility(View.VISIBLE);

        //layout用dp,直接用会被改
        AutoSizeCompat.autoConvertDensity(super.getResources(), 360f, false);

        // A new adapter is created on each call. Each config is one row holding its total time, a
        // nested horizontal list of its parts, and sub/add/save buttons.
        configRecycler.setAdapter(new CommonAdapter<SupportConfig>(
                getContext(), R.layout.item_support_one_config, gunConfig.getConfigs()) {

            @Override
            protected void convert(ViewHolder viewHolder, SupportConfig aConfig, int position) {
                bindConfig(viewHolder, aConfig, position);
            }

            protected void bindConfig(ViewHolder viewHolder, SupportConfig aConfig, int position) {
                final TextView durationText = (TextView) viewHolder.getView(R.id.tv_duration);
                // The TextView is the value source: adjustDuration and onSaveClick parse its text
                // back to an int.
                durationText.setText("" + aConfig.getTotalTime());

                RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.rv_parts);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                // A raw CommonAdapter is used, so each item is cast to ConfigPicture in convert.
                recyclerView.setAdapter(new CommonAdapter(
                        getContext(), R.layout.item_support_images_part, aConfig.getParts()) {


                    @Override
                    protected void convert(ViewHolder viewHolder, Object item, int position) {
                        bindPart(viewHolder, (ConfigPicture) item, position);
                    }

                    protected void bindPart(ViewHolder viewHolder, ConfigPicture item, int position) {
                        viewHolder.setText(R.id.tv_support_part, item.getName());

                        ImageView imageView = viewHolder.getView(R.id.img_support_part);
                        Glide.with(getContext())
                                .load(item.getUrl())
                                .into(imageView);
                    }

                });

                // All three listeners capture this row's TextView and config, so each button only
                // affects its own row.
                viewHolder.setOnClickListener(R.id.btn_sub, v -> onSubClick(durationText, aConfig, v));

                viewHolder.setOnClickListener(R.id.btn_add, v -> onAddClick(durationText, aConfig, v));

                viewHolder.setOnClickListener(R.id.btn_save, v -> onSaveClick(aConfig, durationText, gunConfig, v));
            }

            private void onSubClick(TextView durationText, SupportConfig aConfig, View v) {
                adjustDuration(false, durationText, aConfig);
            }

            private void onAddClick(TextView durationText, SupportConfig aConfig, View v) {
                adjustDuration(true, durationText, aConfig);
            }

            // Steps run in this order: the curve and duration go to the controller, selectedGun is
            // recorded, the finger key is rebound, the config is saved if it was edited, and the
            // panel is hidden.
            private void onSaveClick(SupportConfig aConfig, TextView durationText, GunConfig gunConfig, View v) {
                //切换配置
                controller.setCurve(aConfig.getmSettings());
                //设置时间
                int time = Integer.valueOf(durationText.getText().toString());
                controller.setStepDuration(time);
                selectedGun = gunConfig;

                //切换按键方式
                applyKeyMode(TouchService.getInstance().getTouchDevice(), gunConfig);

                try {
                    String hjConfig = AesCipher.encrypt(JsonUtils.toJson(guns), "YOUR_AES_KEY_16B");
                    // Encryption runs on every save, but the bean and file are written only after
                    // a +/- press since the last save. For example, saving with no edits writes
                    // nothing.
                    if (configChanged) {
                        // The bean is updated synchronously and the file is written on a
                        // background thread.
                        saveHjConfig(hjConfig);
                        saveConfigAsync(hjConfig);
                        // Cleared only after both writes were started. An exception in encrypt
                        // skips this, so the next save tries again.
                        configChanged = false;
                    }
                } catch (Exception e) {
                    MelvivanLog.error("辅助射击时间保存失败");
                    e.printStackTrace();
                }
                // The catch does not return, so the panel hides even when saving failed.
                SupportFireFragment.this.hideFragment();
            }
        });

        configRecycler.getAdapter().notifyDataSetChanged();
    }


    /**
     * One flag for the whole fragment: editing any config causes the entire guns list to be
     * serialized on the next save.
     */
    private boolean configChanged = false;
    /**
     * Each press moves the time by 50. For example, 300 becomes 250 after "sub" and 350 after
     * "add". The new value is stored on the config and shown in the TextView.
     */
    private void adjustDuration(boolean isAdd, TextView durationText, SupportConfig aConfig) {
        configChanged = true;

        int time = Integer.valueOf(durationText.getText().toString())
                + (isAdd ? 50 : -50);
        aConfig.setTotalTime(time);
        durationText.setText("" + time);
    }

    private void saveHjConfig(String hjConfig) {
        paramsBean.setHjconfig(hjConfig);
    }

    /**
     * The file write runs off the caller's thread; its result is only logged.
     */
    private void saveConfigAsync(final String confg) {
        ThreadUtils.runInBackground(() -> logSaveResult(confg));
    }

    private static void logSaveResult(String config) {
        boolean result = TouchDataStore.writeConfig(ServiceConstants.CONFIG_FILE, config);
        MelvivanLog.error("辅助射击时间保存成功?:" + result);
    }

    /**
     * Hides rather than removes, so the view and its state stay in place for the next show.
     */
    private void hideFragment() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .hide(this)
                .commit();
    }

    /**
     * Stops the controller and clears both selections, so the next loadConfig shows the no-gun
     * title.
     */
    private void resetAndClose(View v) {
        controller.stop();
        currentGun = null;
        selectedGun = null;
        hideFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_support_fire;
    }

    /**
     * 如果使用事件总线的方式设置了枪械类型,那么在这里设置快速和慢速
     */
    @Subscribe
    public void updateKeyMode(DeviceAdapter deviceAdapter) {
        // Does nothing if no gun has been applied, since applyKeyMode returns on a null gun.
        applyKeyMode(deviceAdapter, selectedGun);
    }

    /**
     * A gun freq of 0 sets the finger key to type 1 with freq 0. Any other freq sets type 7 and
     * copies the freq; for example, freq 12 gives type 7, freq 12. The key's existing action is
     * reset, then replaced with one built by the key mapper from paramsBean.
     */
    private void applyKeyMode(DeviceAdapter deviceAdapter, GunConfig gun) {
        if(gun == null) {
            return;
        }
        KeyBean fingerKey = findFingerKey();
        if(fingerKey == null) {
            return;
        }

        if(gun.getFreq() == 0) {
            fingerKey.setType(1);
            fingerKey.setFreq(0);
        } else {
            fingerKey.setType(7);
            fingerKey.setFreq(gun.getFreq());
        }

        TouchAction action = getKeyAction(deviceAdapter, fingerKey.getKeycode());
        if (action != null) {
            // The old action is reset before the new one is put in place for the same keycode.
            action.reset();
        }
        setKeyAction(deviceAdapter, fingerKey.getKeycode(),
                TouchService.getInstance().getKeyMapper().createAction(paramsBean, fingerKey, false, null));
    }

    /**
     * Returns the first key whose support attribute has finger support. It returns null if the
     * bean has no keys or none match.
     */
    private KeyBean findFingerKey() {
        ArrayList<KeyBean> keys = paramsBean.getKeys();
        if(keys == null) {
            return null;
        }

        for (KeyBean k: keys) {
            KeyBean.KeyAttribute.SupportAttribute su = k.getAttribute().getSupport();
            if(su != null && su.getFingerSupport()) {
                //枪支的快速和慢速放在同一个键位中
                //取手指类型设置值就可以了
                return k;
            }
        }
        return null;
    }

    public void setKeyAction(DeviceAdapter deviceAdapter, int key, TouchAction action) {
        // A null action leaves the adapter's current mapping for the key in place.
        if (action == null) {
            return;
        }
        deviceAdapter.putAction(key, action);
    }

    private TouchAction getKeyAction(DeviceAdapter deviceAdapter, int key) {
        return deviceAdapter.getMainAction(key);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * false makes AutoSize scale by screen height, using getSizeInDp as the design size on that
     * axis.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    //按设计图360宽度来设计布局
    @Override
    public float getSizeInDp() {
        return 360;
    }
}

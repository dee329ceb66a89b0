package app.touch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.detect.hpjy.DetectConfig;
import com.melvivan.detect.hpjy.DetectInfoBean;
import com.melvivan.detect.hpjy.DetectInfoContainer;
import com.melvivan.detect.hpjy.GunForceStore;
import com.melvivan.utman.beans.DetectGunConfigBean;
import com.melvivan.utman.beans.DetectGunConfigKeyBean;
import com.melvivan.utman.beans.DetectGunNameConfigBean;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class GunDetectOverlay {

    private Context context;

    private DetectInfoContainer detectContainer;
    private WindowManager.LayoutParams layoutParams;

    private HpjyDetectResult detectState;
    private DetectGunConfigKeyBean lastKey;
    private int forceValue;
    private HashMap<DetectGunConfigKeyBean, Integer> keyForceMap = new HashMap<>();
    private HashMap<String, Integer> gunForceMap = new HashMap<>();
    private boolean sightEnabled = false;
    private boolean gunSupported = false;

    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200 && lastKey != null) {
                detectContainer.updateForce(msg.arg1, msg.arg2);
                forceValue = msg.arg1;
                synchronized (keyForceMap) {
                    keyForceMap.put(new DetectGunConfigKeyBean(lastKey), forceValue);
                }
            }
        }
    };

    private int pendingCount = 0;
    private long lastTouchTime = 0;

    private HashSet<String> specialGunNames;

    private String userId;

    private boolean attached;

    private final DeviceVersionBean minDeviceVersion = new DeviceVersionBean(31,8,478);

    public GunDetectOverlay(Context context) {
        this.context = context;
        detectContainer = new DetectInfoContainer(this.context);
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowTypeUtils.getOverlayWindowType();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 1;
        layoutParams.y = 1;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    public void show(WindowManager windowManager) {
        if (attached) {
            return;
        }

        sightEnabled = false;
        attached = true;
        AutoSizeCompat.cancelAdapt(context.getResources());
        windowManager.addView(detectContainer, layoutParams);
        adjustInitialPosition(windowManager);
        detectContainer.setOnTouchListener(FloatDragHelper.createDragListener(windowManager, detectContainer, layoutParams));
    }

    private void adjustInitialPosition(WindowManager windowManager) {
        if (layoutParams.x == 1 && layoutParams.y == 1) {
            int vWidth = DensityUtils.dp2px(context, 100f);
            layoutParams.x = (ScreenUtils2.getScreenWidth(context) - vWidth) / 2;
            layoutParams.y = DensityUtils.dp2px(context, 30f);
            MelvivanLog.debug("vWidth:" + vWidth + ",screenWidth:" + ScreenUtils2.getWidthWithOrientation(context, true));
            windowManager.updateViewLayout(detectContainer, layoutParams);
        }
    }

    public void hide(WindowManager windowManager) {
        try {
            attached = false;
            windowManager.removeView(detectContainer);
        } catch (Exception e) {

        }
    }

    public void onSightEvent(ValueHolder2 event) {
        sendForceWithSight(event.value, true);
    }

    public void sendForceWithSight(int force, boolean updateSight) {
        messageHandler.removeMessages(200);
        Message message = Message.obtain();
        message.what = 200;
        message.arg1 = force;
        message.arg2 = updateSight ? 1 : 0;
        messageHandler.sendMessageDelayed(message, 500);
    }

    public void onDetectEvent(SightInfo event) {
        if (detectState == null) {
            return;
        }

        boolean validResult = detectState.gamingResult != null && detectState.gamingResult.zbqResult != null;
        validResult &= detectState.latestResult.curGunResult != null && !TextUtils.isEmpty(detectState.latestResult.curGunResult.name);

        if (!validResult) {
            return;
        }

        boolean isSight = detectState.gamingResult.zbqResult.isSight;
        lastTouchTime = System.currentTimeMillis();

        updateDetectState(detectState);
    }

    public void updateDetectState(HpjyDetectResult state) {
        DetectWindow detectWindow = DetectManager2.getInstance(context).getDetectWindow();
        if (detectWindow == null || detectWindow.isShowing()) {
            return;
        }

        detectState = state;

        if (!attached) {
            return;
        }

        final DetectInfoBean detectInfoBean = new DetectInfoBean();

        boolean validResult = state.gamingResult != null && state.gamingResult.zbqResult != null;
        validResult &= state.latestResult.curGunResult != null && !TextUtils.isEmpty(state.latestResult.curGunResult.name);

        GunModel gunModel = state.latestResult.curGunResult;
        PeijianResult peijianResult = state.latestResult.peijianResult;
        DetectGunConfigKeyBean gunConfigKeyBean = new DetectGunConfigKeyBean();
        DetectGunConfigBean gunConfigBean = new DetectGunConfigBean();
        gunConfigBean.key = gunConfigKeyBean;

        boolean isSight = false;
        int force = 0;

        if (!validResult) {
            if (pendingCount < 1) {
                pendingCount++;
                return;
            }

            gunConfigBean.force = 0;
            lastKey = null;
        } else {
            isSight = state.gamingResult.zbqResult.isSight;
            if (System.currentTimeMillis() - lastTouchTime < 800) {
                // 开镜修正
                MelvivanLog.debug("修正为开镜");
                isSight = true;
            }

            detectInfoBean.setGunName(gunModel.name);
            detectInfoBean.setPosture(state.gamingResult.zbqResult.posture);
            if (peijianResult != null) {
                detectInfoBean.setScope(peijianResult.scope);
                detectInfoBean.setMuzzle(peijianResult.qiangkou);
                detectInfoBean.setHandle(peijianResult.woba);
                detectInfoBean.setButt(peijianResult.qiangtuo);

                gunConfigKeyBean.scope = peijianResult.scope;
                gunConfigKeyBean.qiangkou = peijianResult.qiangkou;
                gunConfigKeyBean.woba = peijianResult.woba;
                gunConfigKeyBean.qiangtuo = peijianResult.qiangtuo;
            }
            gunConfigKeyBean.gun = detectInfoBean.getGunName();
            gunConfigKeyBean.posture = state.gamingResult.zbqResult.posture;

            gunConfigKeyBean.ignoreOthers(DetectConfig.getInstance().getEnabledDetectList());

            if (!gunConfigKeyBean.equals(lastKey) && DetectConfig.getInstance().getYaqiangAuto() == 0) {
                MelvivanLog.debug("gunConfigKeyBean not equals");
                gunConfigBean.force = GunForceStore.getGunForce(gunConfigKeyBean);
            } else {
                gunConfigBean.force = forceValue;
            }
            lastKey = gunConfigKeyBean;
        }

        boolean isSpecial = isSpecialGun(gunConfigKeyBean.gun);
        detectInfoBean.setForce(gunConfigBean.force);
        force = gunConfigBean.force;
        pendingCount = 0;

        ThreadUtils.runOnMain(() -> pushDetectResult(detectInfoBean, gunConfigBean));

        if (forceValue != force || sightEnabled != isSight || gunSupported != isSpecial) {
            applyDeviceForce(force, isSight, isSpecial);
            forceValue = force;
        }
    }

    private void pushDetectResult(DetectInfoBean detectInfoBean, DetectGunConfigBean gunConfigBean) {
        detectContainer.updateInfo(detectInfoBean, gunConfigBean);
    }

    private boolean isSpecialGun(String gun) {
        if (specialGunNames == null) {
            specialGunNames = new HashSet<>();
            specialGunNames.add("M16A4突击步枪");
            specialGunNames.add("MK47突击步枪");
            specialGunNames.add("SKS射手步枪");
            specialGunNames.add("Mini14射手步枪");
            specialGunNames.add("QBU射手步枪");
            specialGunNames.add("SLR射手步枪");
        }
        return specialGunNames.contains(gun);
    }

    private void applyDeviceForce(int force, boolean isSight, boolean isSpecial) {
        MelvivanLog.debug("force:" + force + " ,isSight:" + isSight + ",mCurEnable:" + sightEnabled);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null && device.isK5() && device.getDeviceVersion().compareTo(minDeviceVersion) >= 0) {
            K5ConnectionStrategy strategy = (K5ConnectionStrategy) device.getUsbConnection().getDataHandler();
            strategy.setPower(force);
            if (sightEnabled != isSight) {
                strategy.setRepeatEnabled(isSight);
                sightEnabled = isSight;
            }
            if (gunSupported != isSpecial && DetectConfig.getInstance().getLiandianAuto() == 0) {
                strategy.setSupportEnabled(isSpecial);
                gunSupported = isSpecial;
            }
        }
    }

    public void sendForceToDevice(int force) {
        MelvivanLog.debug("force:" + force);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null && device.isK5() && device.getDeviceVersion().compareTo(minDeviceVersion) >= 0) {
            K5ConnectionStrategy strategy = (K5ConnectionStrategy) device.getUsbConnection().getDataHandler();
            strategy.setPower(force);
        }
    }

    public void saveConfig(DetectGunConfigBean gunConfigBean) {
        MelvivanLog.debug("saveConfig2db:" + gunConfigBean);
        if (DetectConfig.getInstance().getYaqiangAuto() == 1) {
            return;
        }

        GunForceStore.saveConfigForce(gunConfigBean, 1);
    }

    private String autoSupportMapPath() {
        return String.format("utman/touchdata/%s/AutoSupportMap.json", userId);
    }

    private String autoSupportMapGunPath() {
        return String.format("utman/touchdata/%s/AutoSupportMapGun.json", userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void reload() {
        ThreadUtils.runInBackground(this::loadFromDisk);
    }

    public void loadFromDisk() {
        List<DetectGunConfigBean> map = JsonUtils.parseList(FileUtils.readFileAsString(autoSupportMapPath()), DetectGunConfigBean.class);
        synchronized (keyForceMap) {
            keyForceMap.clear();
            for (DetectGunConfigBean bean : map) {
                keyForceMap.put(bean.key, bean.force);
            }
        }

        List<DetectGunNameConfigBean> gunMap = JsonUtils.parseList(FileUtils.readFileAsString(autoSupportMapGunPath()), DetectGunNameConfigBean.class);
        gunForceMap.clear();
        for (DetectGunNameConfigBean bean : gunMap) {
            gunForceMap.put(bean.gun, bean.force);
        }
        synchronized (keyForceMap) {
            MelvivanLog.debug("加载用户设置压枪数据完成,map:" + keyForceMap);
        }
        MelvivanLog.debug("加载用户设置压枪数据完成,gunmap:" + gunForceMap);
    }

    public DetectInfoContainer getDetectContainer() {
        return detectContainer;
    }
}

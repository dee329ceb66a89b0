/*
 * Gathers the device-specific parts of a setup guide. AdbPermission checks whether ADB debugging,
 * input over USB, overlay and several user-confirmed steps are ready. SettingsJumper opens system
 * settings or app screens. GuideResources picks ROM-specific prompt strings and images.
 * FloatTipsWindow shows one draggable tip bar over other apps. Several checks fall back to boolean
 * flags in PrefsManager that record a confirmed step, and FloatTipsWindow needs initView before
 * any show call.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.drag.manager.FloatWindowManager;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.ui.activity.TutorialActivity;
import com.sta.mz.R;

import java.util.List;

public class PermissionUtils {
    public static me.yokeyword.fragmentation.ISupportFragment findGuideFragment(Context context,
                                      HJDevice device,
                                      String keyMapName){
        // Asks HjStrategyHelper for the current strategy for this device and key map, or its
        // default, and returns that strategy's guide fragment.
        return HjStrategyHelper.getInstance().currentOrDefaultStrategy(context, device, keyMapName).getFragmentDelegate();
    }
    public static class AdbPermission{
        public static boolean isPermissionGranted(Context context, HJDevice device, String keyMapName){
            // Readiness comes only from the chosen strategy's isReady, not from the other checks
            // in this class.
            return HjStrategyHelper.getInstance().currentOrDefaultStrategy(context, device, keyMapName).isReady();
        }

        public static boolean isAdbReady(Context context){
            // Example: with ADB enabled and RomUtils.isMiui() true, the result also needs
            // isSecureAdbInput to be true. On other ROMs the ADB setting alone decides.
            if(!isAdbEnabled(context)){//开发者模式
                return false;
            }

            if(RomUtils.isMiui() && !isSecureAdbInput()){
                return false;
            }
            return true;
        }

        public static boolean isAdbEnabled(Context context){
            // Reads the global ADB_ENABLED setting through Settings.Secure. A missing value counts
            // as 0, so the result is false unless the setting is positive.
            if(Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0){
                return true;
            }
            return false;
        }

        private static String ignoreUsbSecurityKey = "key_ignore_usb_security";
        public static boolean isSecureAdbInput(){
            // A stored true from ignoreUsbSecurity skips the system property check entirely.
            boolean ignored = (boolean)PrefsManager.getInstance().getValue(ignoreUsbSecurityKey, false);
            if(ignored){
                return true;
            }
            boolean isSecure = false;
            String propertyKey = "persist.security.adbinput";//Miui usb模拟输入（USB调试安全设置）
            String secure = RomUtils.getSystemProperty(propertyKey);
            // An empty or missing property counts as secure, and so does "1" after trimming
            // spaces. Any other value, such as "0", gives false.
            if(TextUtils.isEmpty(secure) || secure.trim().equals("1")){
                isSecure = true;
            }else{
                isSecure = false;
            }
            return isSecure;
        }

        public static void ignoreUsbSecurity(){
            // Persists the override that isSecureAdbInput reads, so later checks pass while the
            // preference stays set.
            PrefsManager.getInstance().putValue(ignoreUsbSecurityKey, true);
        }

        public static boolean isBackPermissionGranted(Context context){
            //vivo, xiaomi返回键需要权限
            if(!RomUtils.isMiui() && !RomUtils.isVivo()){
                return true;
            }
            // The flag defaults to false, so on those ROMs the step counts as done only after
            // something stores true under this key.
            return (boolean)PrefsManager.getInstance().getValue("permission_aty_back", false);
        }

        public static boolean isFloatPermissionGranted(Context context){
            // Passes when the system reports overlay permission, or when the stored flag says the
            // user already confirmed it.
            return FloatWindowManager.getInstance().hasOverlayPermission(context) || (boolean)PrefsManager.getInstance().getValue("permission_float", false);
        }

        public static boolean hasAdbPermission(Context context){
            return AppInfoChecker.checkReadAppInfo(context);
        }

        public static boolean isTutorialPermissionGranted(){
            // Uses the same ROM gating as isBackPermissionGranted, backed by its own preference
            // key.
            if(!RomUtils.isVivo() && !RomUtils.isMiui()){
                return true;
            }
            return (boolean)PrefsManager.getInstance().getValue("TutorialShenyinFragment", false);
        }
    }
    /**
     * Process-wide singleton that holds one inflated tip bar, its two click listeners and cached
     * layout params. The same view is reused for every show, and its touch handler lets the user
     * drag it up and down.
     */
    public static class FloatTipsWindow implements View.OnTouchListener {
        private static FloatTipsWindow instance;
        private SuperTextView floatButton;
        private TextView descText;
        private TextView jumpFailText;
        private View rootView;
        private Point lastTouch = new Point();
        private android.view.View.OnClickListener floatButtonListener;
        private android.view.View.OnClickListener jumpFailListener;

        private FloatTipsWindow(){}

        public static FloatTipsWindow getInstance(){
            // Locking on the class keeps two threads from creating separate instances on first
            // use.
            synchronized (FloatTipsWindow.class){
                if(instance == null){
                    instance = new FloatTipsWindow();
                }
            }
            return instance;
        }

        /**
         * Must run before showView or showWithJumpAction, which use the views and the
         * FloatViewManager window manager set up here. Calling it again replaces rootView with a
         * fresh inflation.
         */
        public void initView(Context context){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent because showView adds it straight to the WindowManager.
            rootView = inflater.inflate(R.layout.float_tips_view, null);

            floatButton = rootView.findViewById(R.id.stv_float_btn);
            descText = rootView.findViewById(R.id.tv_float_desc);
            jumpFailText = rootView.findViewById(R.id.tv_float_jump_fail);
            // Underlines the jump-fail text so it reads as a link.
            jumpFailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            //设置悬浮窗监听
            floatButton.setOnClickListener(v->{
                // Clicks go through the listener fields, so a later show call can swap the action
                // without rebinding the view.
                onFloatClick(v);
            });

            jumpFailText.setOnClickListener(v->{
                onJumpFailClick(v);
            });

            // Touches anywhere on the bar reach onTouch, which drags it.
            rootView.setOnTouchListener(this);

            // Initializes the shared FloatViewManager only when it has no window manager yet, so
            // showView, dismiss and onTouch have one to use.
            if(FloatViewManager.getInstance().getWindowManager() == null){
                FloatViewManager.getInstance().init(context);
            }
        }

        private void onFloatClick(View view){
            // The listener may be null, as after a show2 call without a listener; then a click
            // does nothing.
            if(floatButtonListener != null){
                floatButtonListener.onClick(view);
            }
        }

        private void onJumpFailClick(View v){
            if(jumpFailListener != null){
                jumpFailListener.onClick(v);
            }
        }


        public boolean isShowing(){
            // Tests only whether initView has built rootView, not whether the view is currently
            // attached to the window.
            return rootView != null;
        }

        public void show2(String desc, View.OnClickListener clickListener){
            // Shows the tip without the jump-fail link: the null tip hides it and the null
            // listener clears any earlier one.
            showWithJumpAction(desc, clickListener, null, null);
        }

        public void showWithJumpAction(String desc, android.view.View.OnClickListener clickListener, String jumpFailTip, android.view.View.OnClickListener jumpFailListener){
            // jumpFailText is null until initView runs, and then the link setup is skipped.
            if(jumpFailText != null){
                // An empty tip hides the link. A non-empty tip sets the text and shows the
                // link.
                if(TextUtils.isEmpty(jumpFailTip)){
                    jumpFailText.setVisibility(View.GONE);
                }else{
                    jumpFailText.setText(jumpFailTip);
                    jumpFailText.setVisibility(View.VISIBLE);
                }
            }
            // Replaces any earlier jump-fail listener. Passing null leaves the link without an
            // action.
            this.jumpFailListener = jumpFailListener;
            showView(desc, 0, clickListener);
        }

        public void showView(String desc, int resId, View.OnClickListener clickListener){
            // The click listener is stored before the view is added, so the first click already
            // sees it.
            floatButtonListener = clickListener;
            descText.setText(desc);

            // addView throws if the bar is already attached or the window type is not allowed. The
            // error is logged and the call returns normally.
            try{
                FloatViewManager.getInstance().getWindowManager().addView(rootView, createLayoutParams());
            }catch (Exception e){
                LogUtils.debug("FloatWindow", "showFloatView", e);
            }
        }

        public void dismiss(){
            if (rootView != null){
                try {
                    // removeViewImmediate throws IllegalArgumentException when the view is not
                    // attached. That is ignored, so dismiss can be called repeatedly.
                    FloatViewManager.getInstance().getWindowManager().removeViewImmediate(rootView);
                } catch (IllegalArgumentException e) {
                    //ignore
                }
            }
        }

        private WindowManager.LayoutParams layoutParams;
        private WindowManager.LayoutParams createLayoutParams(){
            // The params are built once and then reused. onTouch moves their y, so the bar keeps
            // its dragged position between show calls.
            if(layoutParams != null){
                return layoutParams;
            }

            layoutParams = new WindowManager.LayoutParams();

            // Example: a non-Miui device on API 23 gets TYPE_TOAST, and any device on API 26 or
            // higher gets TYPE_APPLICATION_OVERLAY. API 25, or Miui on 19 to 24, falls to
            // TYPE_PHONE.
            if(!RomUtils.isMiui() && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 24){
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }else if(Build.VERSION.SDK_INT >= 26){
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // Anchored at the top-left with full width, so y alone sets the vertical offset that
            // dragging changes.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Touches outside the bar pass to the app beneath, and the bar never takes input
            // focus, so the foreground app keeps it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.systemUiVisibility = 0x802;
            return layoutParams;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    // Raw coordinates are screen-based, so they stay stable while the window
                    // itself moves.
                    lastTouch.set((int)event.getRawX(), (int)event.getRawY());
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    // Example: a press at raw y 500 and then a move to 530 give a delta of 30, so
                    // y goes from 0 to 30 and lastTouch.y becomes 530 for the next move.
                    int delta = (int)event.getRawY() - lastTouch.y;

                    createLayoutParams().y += delta;
                    // The window update is skipped if the view or the window manager is not ready.
                    // The y change is still kept in the cached params.
                    if(rootView != null && FloatViewManager.getInstance().isInitialized()){
                        FloatViewManager.getInstance().getWindowManager()
                                .updateViewLayout(rootView, createLayoutParams());
                    }
                    lastTouch.y = (int)event.getRawY();
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the button and the link still get
            // their clicks.
            return false;
        }
    }
    public static class SettingsJumper{
        public static boolean startIfResolvable(Context context, Intent intent){
            // Only activities that match the default category count. The method returns false when
            // none matches or startActivity throws, and true once the launch call succeeds.
            List list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(list.size() > 0){
                // NEW_TASK lets the launch work from a non-activity context such as an application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    context.startActivity(intent);
                    return true;
                }catch (Exception e){
                    return false;
                }
            }
            return false;
        }

        public static void openTutorial(Context context){
            Intent it = new Intent(context,TutorialActivity.class);
            // Unlike the settings jumps, this launch is not checked first, and its exceptions
            // reach the caller. The flags bring an existing tutorial activity in the task forward
            // rather than stacking another.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            context.startActivity(it);
        }

        public static void openGameHouse(Activity context){
            LogUtils.logStackTrace("Tutorial","devuser, goGameHouseActivity");
            Intent it = new Intent(context,MainActivity.class);
            // Marks the launch with a source extra, then finishes the calling activity after its
            // exit transition.
            it.putExtra("source", 16);
            context.startActivity(it);
            ActivityCompat.finishAfterTransition(context);
        }

        public static boolean openSettings(Context context){
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            return startIfResolvable(context, intent);
        }

        public static boolean openDeviceInfo(Context context){
            Intent intent = new android.content.Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            PackageManager pm  = context.getPackageManager();
            List resinfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The resolve query here only feeds the count shown in a short toast. The launch below
            // runs its own check through startIfResolvable.
            Toast.makeText(context, "goDevInfo,resinfo size:" + resinfo.size(),Toast.LENGTH_SHORT).show();
            // On Miui the general settings screen opens instead of the device-info screen.
            if (RomUtils.isMiui()) {
                return startIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
            }
            return startIfResolvable(context, intent);
        }

        public static boolean openDeveloperSettings(Context context){
            Intent intent = new android.content.Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            return startIfResolvable(context, intent);
        }

        public static boolean openPowerSaverSettings(Context context){
            // Each ROM branch targets an explicit component of that ROM's power-saving app; if the
            // component is missing, startActivity throws and the method returns false. Other ROMs
            // always get false.
            if(RomUtils.isMiui()){
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                intent.putExtra("package_name", "com.example.sampleapp.testxiaomi");
                intent.putExtra("package_label", "AndroidTest");
                try{
                    context.startActivity(intent);
                    return true;
                }catch (Exception exception){
                    return false;
                }
            }else if(RomUtils.isVivo()){
                try{
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
                    context.startActivity(intent);
                    return true;
                }catch (Exception e){
                    return false;
                }
            }else{
                return false;
            }
        }
    }

    /**
     * Maps the detected ROM to guide strings and drawables. Each method tests ROMs in its own
     * order, takes the first match, and falls back to a generic resource.
     */
    public static class GuideResources {
        public static String getDevOptionPrompt(Context context){
            String content = "";
            if(RomUtils.isMiui()){
                content = context.getString(R.string.permissioin_dev_option_prompt_miui);
            }else if(RomUtils.isVivo()){
                content = context.getString(R.string.permissioin_dev_option_prompt_vivo);
            }else if(RomUtils.isOppo()){
                content = context.getString(R.string.permissioin_dev_option_prompt_oppo);
            }else if(RomUtils.isHuawei()){
                content = context.getString(R.string.permissioin_dev_option_prompt_huawei);
            }else if(RomUtils.isSamsung()){
                content = context.getString(R.string.permissioin_dev_option_prompt_samsung);
            }else{
                content = context.getString(R.string.permissioin_dev_option_prompt_other_phone);
            }
            return content;
        }

        public static String getDevOptionClickPrompt(Context context){
            String content = "";

            // Same kind of ROM-to-string mapping as getDevOptionPrompt, though the ROMs are tested
            // in a different order.
            if(RomUtils.isMiui()){
                content = context.getString(R.string.permissioin_dev_option_click_prompt_miui);
            }else if(RomUtils.isHuawei()){
                content = context.getString(R.string.permissioin_dev_option_click_prompt_huawei);
            }else if(RomUtils.isVivo()){
                content = context.getString(R.string.permissioin_dev_option_click_prompt_vivo);
            }else if(RomUtils.isOppo()){
                content = context.getString(R.string.permissioin_dev_option_click_prompt_oppo);
            }else if(RomUtils.isSamsung()){
                content = context.getString(R.string.permissioin_dev_option_click_prompt_samsung);
            }else{
                content = context.getString(R.string.permissioin_dev_option_click_prompt_other_phone);
            }

            return content;
        }

        public static String getUsbDebugUsage(Context context){
            String content = "";
            // This method has four ROM branches, one fewer than the two above, so that remaining
            // ROM falls to the other-phone text.
            if(RomUtils.isMiui()){
                content = context.getString(R.string.permission_usb_debug_usage_and_reason_miui);
            }else if(RomUtils.isHuawei()){
                content = context.getString(R.string.permission_usb_debug_usage_and_reason_huawei);
            }else if(RomUtils.isVivo()){
                content = context.getString(R.string.permission_usb_debug_usage_and_reason_vivo);
            }else if(RomUtils.isOppo()){
                content = context.getString(R.string.permission_usb_debug_usage_and_reason_oppo);
            }else{
                content = context.getString(R.string.permission_usb_debug_usage_and_reason_other_phone);
            }
            return content;
        }

        public static String getUsbDebugOpenGuide(Context context){
            String content = "";

            if(RomUtils.isMiui()){
                content = context.getString(R.string.permission_usb_debug_open_guide_miui);
            }else if(RomUtils.isVivo()){
                content = context.getString(R.string.permission_usb_debug_open_guide_vivo);
            }else if(RomUtils.isOppo()){
                content = context.getString(R.string.permission_usb_debug_open_guide_oppo);
            }else if(RomUtils.isHuawei()){
                content = context.getString(R.string.permission_usb_debug_open_guide_huawei);
            }else{
                content = context.getString(R.string.permission_usb_debug_open_guide_other_phone);
            }

            return content;
        }

        @DrawableRes
        public static int getUsbGuideImage(Context context){
            // The sandbox server environment overrides ROM detection and always gets the same
            // image.
            if(ServerConfig.environment == ServerConfig.EnvType.envSandbox){
                return R.drawable.guide_spanish_usb;
            }

            int res = 0;
            if(RomUtils.isMiui()){
                res = R.drawable.guide_xiaomi_usb;
            }else if(RomUtils.isHuawei()){
                res = R.drawable.guide_huawei_usb;
            }else if(RomUtils.isVivo()){
                res = R.drawable.guide_vivo_usb;
            }else if(RomUtils.isOppo()){
                res = R.drawable.guide_oppo_usb;
            }else if(RomUtils.isSamsung()){
                res = R.drawable.guide_samsung_usb;
            }else{
                res = R.drawable.guide_else_usb;
            }
            return res;
        }

        @DrawableRes
        public static int getUsbRebootGuideImage(Context context){
            int res = 0;
            if(RomUtils.isMiui()){
                res = R.drawable.guide_xiaomi_usb_reboot;
            }else if(RomUtils.isHuawei()){
                res = R.drawable.guide_huawei_usb_reboot;
            }else if(RomUtils.isVivo()){
                res = R.drawable.guide_vivo_usb_reboot;
            }else if(RomUtils.isOppo()){
                res = R.drawable.guide_oppo_usb_reboot;
            }else if(RomUtils.isSamsung()){
                res = R.drawable.guide_samsung_usb_reboot;
            }else{
                res = R.drawable.guide_else_usb_reboot;
            }
            return res;
        }

        @DrawableRes
        public static int getDeveloperGuideImage(Context context){
            int res = 0;
            if(RomUtils.isMiui()){
                res = R.drawable.guide_xiaomi_developer;
            }else if(RomUtils.isHuawei()){
                res = R.drawable.guide_huawei_developer;
            }else if(RomUtils.isVivo()){
                res = R.drawable.guide_vivo_developer;
            }else if(RomUtils.isOppo()){
                res = R.drawable.guide_oppo_developer;
            }else if(RomUtils.isSamsung()){
                res = R.drawable.guide_samsung_developer;
            }else{
                res = R.drawable.guide_else_developer;
            }
            return res;
        }

        public static String getUsageStatsGuide(Context context) {
            String guide;

            // The API level is checked first, so below Lollipop every ROM gets the same guide.
            // Each string takes the app name as its format argument.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_below_lollipop, context.getString(R.string.app_name));
            } else if (RomUtils.isMiui()) {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_miui, context.getString(R.string.app_name));
            } else if (RomUtils.isHuawei()) {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_huawei, context.getString(R.string.app_name));
            } else if (RomUtils.isVivo()) {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_vivo, context.getString(R.string.app_name));
            } else if (RomUtils.isOppo()) {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_oppo, context.getString(R.string.app_name));
            } else {
                guide = context.getString(R.string.permisson_usage_stats_open_guide_other_phone, context.getString(R.string.app_name));
            }

            return guide;
        }

        @DrawableRes
        public static int getBackgroundLimitImage(Context context){
            int res = 0;
            // Only two ROMs have their own image. Every other device, including unrecognized ones,
            // gets the third drawable.
            if(RomUtils.isMiui()){
                res = R.drawable.guide_xiaomi_bglimit;
            }else if(RomUtils.isVivo()){
                res = R.drawable.guide_vivo_bglimit;
            }else{
                res = R.drawable.guide_oppo_bglimit;
            }
            return res;
        }

        public static String getBackgroundLimitCloseGuide(Context context){
            String guide = "";
            // As with getBackgroundLimitImage, only two ROMs get specific text, and all others
            // share one fallback.
            if(RomUtils.isMiui()){
                guide = context.getString(R.string.permission_background_limit_close_guide_miui);
            }else if(RomUtils.isVivo()){
                guide = context.getString(R.string.permission_background_limit_close_guide_vivo);
            }else{
                guide = context.getString(R.string.permission_background_limit_close_guide_other_phone);
            }
            return guide;
        }
    }
}

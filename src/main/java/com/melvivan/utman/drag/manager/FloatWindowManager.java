/*
 * Checks and requests permission to draw overlays, branching on API level and on the vendor ROM
 * detected by RomUtils. hasOverlayPermission chooses a check for the running API level.
 * openPermissionSettings opens a vendor page below M, or calls requestOverlayPermission on M and
 * above.
 */
package com.melvivan.utman.drag.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {
	
	private static volatile FloatWindowManager instance;
	
	private boolean overlayEnabled = true;
	
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	
	public static FloatWindowManager getInstance() {
		if (instance == null) {
			synchronized (FloatWindowManager.class) {
				if (instance == null) {
					instance = new FloatWindowManager();
				}
			}
		}
		return instance;
	}
	
	public boolean hasOverlayPermission(Context context) {
		// Before KitKat no check is made and permission is reported as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return RomUtils.checkFloatWindowPermission(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return queryCanDrawOverlays(context);
		}
		return true;
	}
	
	/**
	 * On 360 and Flyme ROMs the vendor check is used even on M and above. Elsewhere,
	 * canDrawOverlays is called through reflection and then called directly if that returns false.
	 * If the reflective call throws, the error is logged and the result stays at its initial true.
	 */
	private boolean queryCanDrawOverlays(Context context) {
		boolean result = true;
		if (RomUtils.is360Rom()) {
			result = RomUtils.checkFloatWindowPermission(context);
		} else if (RomUtils.isFlymeRom()) {
			result = RomUtils.checkFloatWindowPermission(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					Class clazz = Settings.class;
					Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
					result = (Boolean) canDrawOverlays.invoke(null, context);
					if (!result) {
						result = Settings.canDrawOverlays(context);
					}
				} catch (Exception e) {
					MelvivanLog.error("FloatWindowManager", Log.getStackTraceString(e));
				}
			}
		}
		return result;
	}
	
	/**
	 * rom权限申请
	 *
	 * @param context 上下文
	 */
	public void openPermissionSettings(Context context) {
		try {
			// Below M, the vendor page opens; otherwise requestOverlayPermission runs.
			// Any exception falls back to the default settings page.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0以下
				// Below M, only these seven ROMs open a page. Any other ROM gets no page and no
				// fallback, because no exception is thrown.
				if (RomUtils.isHuaweiRom()) {
					openPermissionPage7(context);
				} else if (RomUtils.is360Rom()) {
					openPermissionPage6(context);
				} else if (RomUtils.isXiaomiRom()) {
					openPermissionPage4(context);
				} else if (RomUtils.isVivoRom()) {
					openPermissionPage1(context);
				} else if (RomUtils.isFlymeRom()) {
					openPermissionPage5(context);
				} else if (RomUtils.isLetvRom()) {
					openPermissionPage3(context);
				} else if (RomUtils.isOppoRom()) {
					openPermissionPage2(context);
				}
			} else {
				requestOverlayPermission(context, 0);
			}
		} catch (Exception e) {
			RomUtils.openDefaultPermissionSettings(context);
		}
	}
	
	/**
	 * Each numbered helper forwards to one vendor call in RomUtils. Which number goes with which
	 * ROM is fixed only by the branches in openPermissionSettings.
	 */
	private void openPermissionPage1(Context context) {
		RomUtils.applyVivoPermission(context);
	}
	
	private void openPermissionPage2(Context context) {
		RomUtils.applyOppoPermission(context);
	}
	
	private void openPermissionPage3(Context context) {
		RomUtils.applyLetvPermission(context);
	}
	
	private void openPermissionPage4(Context context) {
		RomUtils.applyXiaomiPermission(context);
	}
	
	private void openPermissionPage5(Context context) {
		RomUtils.applyFlymePermission(context);
	}
	
	private void openPermissionPage6(Context context) {
		RomUtils.apply360Permission(context);
	}
	
	private void openPermissionPage7(Context context) {
		RomUtils.applyHuaweiPermission(context);
	}
	
	/**
	 * For 360 and Flyme this opens the vendor page. For other ROMs on M and above, it reads the
	 * system overlay-settings action name through reflection. Below M on other ROMs it does
	 * nothing.
	 */
	public void requestOverlayPermission(Context context, int requestCode) {
		if (RomUtils.is360Rom()) {
			openPermissionPage6(context);
		} else if (RomUtils.isFlymeRom()) {
			openPermissionPage5(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上
				try {
					Class clazz = Settings.class;
					Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");  //动态获取该字段
					
					Intent intent = new Intent(field.get(null).toString());
					// Starting an activity from a non-Activity context needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity)) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// The package URI opens the settings entry for this app only.
					Uri uri = Uri.parse("package:" + context.getPackageName());
					intent.setData(uri);
					
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, requestCode);
					} else {
						context.startActivity(intent);
					}
				} catch (Exception e) {
					MelvivanLog.error("FloatWindowManager", Log.getStackTraceString(e));
				}
			}
		}
	}
}

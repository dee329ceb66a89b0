/*
 * Shows or removes one full-screen overlay of key-mapping hints above a game. Each setter changes
 * a flag and posts updateTips to the main thread. updateTips asks shouldShow, then calls show or
 * hide. The first show builds the window, container and KeysMapManager; each later show passes the
 * current params to the loader as JSON, rebuilds the container's views from the loader, applies
 * the alpha and notch offset, and adds the view. Because show returns early while the overlay is
 * up, setParams and setAlpha only take effect after a hide and a new show.
 */
package com.melvivan.utman.drag.floattips;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import app.touch.PrefsManager;
import app.touch.ThreadUtils;

public class FloatTipsManager {
	
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static volatile FloatTipsManager instance;
	
	/**
	 * Starts from the saved preference, which defaults to false, so tips stay off until that
	 * preference or setTipsEnabled turns them on.
	 */
	private boolean tipsEnabled;
	private boolean fgFocused, gameFocused;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	private KeysMapManager dragLoader;
	private TipsDragViewContainer container;
	
	private boolean initialized = false;
	private boolean shown;
	private boolean hidden;
	
	private ParamsBean params = new ParamsBean();
	
	private float alpha = 0.5f;
	private int scrollX = 0;
	
	private Context context;
	
	/**
	 * Uses double-checked locking on the volatile field. It keeps the application context of the
	 * first caller, so contexts passed on later calls are ignored.
	 */
	public static FloatTipsManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatTipsManager.class) {
				if (instance == null) {
					instance = new FloatTipsManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public FloatTipsManager(Context context) {
		this.context = context;
		
		tipsEnabled = (boolean) PrefsManager.getInstance().getValue("FloatTipsManager_SP_SHOW_TIPS", false);
		
	}
	
	public void toggleHidden() {
		hidden = !hidden;
		postUpdate();
	}
	
	public void setFgFocused(boolean fgFocused) {
		this.fgFocused = fgFocused;
		postUpdate();
	}
	
	public void setTipsEnabled(boolean tipsEnabled) {
		this.tipsEnabled = tipsEnabled;
		postUpdate();
	}
	
	/**
	 * Gaining game focus clears a manual hide from toggleHidden, so the tips return each time the
	 * game is focused again.
	 */
	public void setGameFocused(boolean gameFocused) {
		this.gameFocused = gameFocused;
		if (gameFocused) {
			hidden = false;
		}
		postUpdate();
	}

	private void postUpdate() {
		ThreadUtils.runOnMain(this::updateTips);
	}
	
	private void updateTips() {
		if (shouldShow()) {
			show();
		} else {
			hide();
		}
	}
	
	/**
	 * All checks require tipsEnabled. When HjApp reports ready, foreground focus is ignored. For
	 * example, with tips enabled, gameFocused true, hidden false and fgFocused false, the tips
	 * show only while HjApp is ready.
	 */
	private boolean shouldShow() {
		if (!tipsEnabled) {
			return false;
		}
		if (HjApp.getInstance().isReady()) { // 此时不判断前台状态
			return gameFocused && !hidden;
		}
		return gameFocused && fgFocused && !hidden;
	}
	
	/**
	 * The shown flag stops a second addView of the same container while it is already attached.
	 */
	public void show() {
		if (!initialized) {
			initWindow();
			initialized = true;
		}
		if (shown) {
			return;
		}
		
		// 如果没有数据那么不显示图层
		if (params == null) {
			return;
		}
		
		ParamsFileBean loaderBean = new ParamsFileBean();
		loaderBean.params = params.toJson();
		
		dragLoader.setCurrentFile(loaderBean);
		container.onReady(dragLoader);
		
		//设置透明度
		container.setAlpha(alpha);
		//设置X轴偏移,针对异性屏手机
		container.scrollTo(scrollX, 0);
		
		try {
			windowManager.addView(container, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set whether or not addView threw, so the next hide still tries removeView.
		shown = true;
	}
	
	public void hide() {
		if (!shown) {
			return;
		}
		if (!initialized) {
			return;
		}
		try {
			windowManager.removeView(container);
		} catch (Exception e) {
			e.printStackTrace();
		}
		shown = false;
	}
	
	/**
	 * Runs once, from the first show. The window flags make the overlay non-focusable and
	 * non-touchable, so input goes to the app underneath.
	 */
	private void initWindow() {
		container = new TipsDragViewContainer(context);
		
		dragLoader = new KeysMapManager(context, true);
		
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		
		//异性屏手机，X轴距离屏幕左上角偏移量
		if (ScreenUtils2.hasNotch(context)) {
			int notchHeight = ScreenUtils2.getNotchHeight(context);
			// On a notch screen, the container is scrolled by the notch height in show, which
			// moves the hints along the X axis.
			scrollX = notchHeight;
		}
		
		layoutParams.type = WindowTypeUtils.getOverlayWindowType();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	}
	
	/**
	 * Passing null makes show return before adding the view.
	 */
	public void setParams(ParamsBean params) {
		this.params = params;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}

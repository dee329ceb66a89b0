/*
 * A display-only DragViewContainer that draws key-map hints, with every item sized by one radius
 * dimension. onReady takes the loader's current params, clears all existing children, and rebuilds
 * the views for keys, motions, the mouse and directions through the base-class add methods.
 * addKeys and item placement are overridden here. dispatchTouchEvent returns false, so this
 * container never consumes touches.
 */
package com.melvivan.utman.drag.floattips;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.DragViewFactory;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.drag.views.DragViewKey;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import app.touch.KeyConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TipsDragViewContainer extends DragViewContainer {
	public TipsDragViewContainer(@NonNull Context context) {
		super(context, ServiceConstants.currentPackage);
	}
	
	/**
	 * Uses the same radius for key, motion and direction sizes, and orientation-aware screen
	 * dimensions for the base-class layout.
	 */
	@Override
	protected void initViews(){
		dragViewItems = new ConcurrentHashMap<>();
		viewFactory = DragViewFactory.of(getContext());
		viewFactory.setEnabled(true);
		
		int radius = getResources().getDimensionPixelSize(R.dimen.keys_map_tips_radius);
		
		screenWidth = ScreenUtils2.getWidthWithOrientation(getContext(), true);
		screenHeight = ScreenUtils2.getHeightWithOrientation(getContext(),true);
		
		itemWidth = itemHeight = radius;
		motionWidth = motionHeight = radius;
		dorWidth = dorHeight = radius;
	}
	
	@Override
	public void onReady(KeysMapManager dragLoader) {
		// If the loader has no params, the existing views are left as they are.
		currentParams = dragLoader.getCurrentParams();
		if (currentParams != null) {
			initCurrentView();
			initViewsByParams(currentParams, false);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	// 根据参数初始化视图
	// 参数：param-数据， reuse-是否可以使用当前已经存在的视图
	private void initViewsByParams(ParamsBean param, boolean reuse) {
		MelvivanLog.info("SimpleDragViewContainer", "initViewsByParamsBean:%s ", param);
		List<KeyBean> keys = param.getKeys();
		if (keys != null && !keys.isEmpty()) {
			addKeys(keys, reuse);
		}
		
		ArrayList<MotionBean> motions = param.getMotions();
		ArrayList<MotionBean> motionDeviceList = new ArrayList<>();
		if (motions != null && !motions.isEmpty()) {
			for (MotionBean motion : motions) {
				// Motions with fromDevice 1 are drawn as touches and the rest as motions.
				// removeAll changes the list held by the params object itself.
				if (motion.getFromDevice() == 1) {
					motionDeviceList.add(motion);
				}
			}
			motions.removeAll(motionDeviceList);
			addMotions(motions, reuse);
			addTouches(motionDeviceList);
		}
		
		MouseBean mouse = param.getMouse();
		if (mouse != null){
			// A mouse with fromDevice 1 is drawn as a touch, and any other mouse as a mouse view.
			if (mouse.getFromDevice() != 1){
				addMouse(mouse);
			}else {
				addTouchFromMouse(mouse);
			}
		}
		
		//多种方向盘可配置
		ArrayList<DirectionBean> directions = new ArrayList<>();
		
		DirectionBean direction = param.getDirection();
		if (direction != null) {
			directions.add(direction);
		}
		DirectionBean mousedir = param.getMousedir();
		if (mousedir != null) {
			directions.add(mousedir);
		}
		DirectionBean prodir = param.getProdir();
		if (prodir != null) {
			directions.add(prodir);
		}
		// Passes up to three wheels, in the order direction, mousedir, prodir. It is called even
		// when the list is empty.
		addDirections(directions, reuse);
	}
	
	/**
	 * Clearing both the map and the children is needed because addKeys skips any key whose map
	 * entry already exists.
	 */
	public void initCurrentView() {
		dragViewItems.clear();
		removeAllViews();
	}
	
	@Override
	protected void placeItemOnScreen(DragViewItem item, int win_w, int win_h, int left, int top) {
		if (item == null) {
			return;
		}
		
		// Centres the item on (left, top). For example, win_w 60 and left 200 give leftMargin 170.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(win_w, win_h);
		lp.leftMargin = left - win_w / 2;
		lp.topMargin = top - win_h / 2;
		addView(item, lp);
	}
	
	@Override
	protected void addKeys(List<KeyBean> data, boolean reuse) {
		for (KeyBean key : data) {
			DragViewKey item = null;
			// Keys whose own keycode is a unite key get no view of their own.
			if (KeyConfigHelper.isUniteKey(key.getKeycode())) {
				continue;
			}
			int shift = key.getShiftkey();
			int keyResId = key.getKeycode();
			
			String k = String.valueOf(keyResId);
			if (KeyConfigHelper.isUniteKey(shift)) {
				// The map key combines keycode and shift only when the shift is a unite key, so
				// the same keycode with different unite shifts gets separate views.
				k = keyResId + combSeparator + shift;
			}
			
			if (!dragViewItems.containsKey(k)) {
				// A type-8 key needs at least two points; with none or one it is converted to type
				// 1 before its view is built.
				if (key.getType() == 8 &&
						(key.getPoints() == null || key.getPoints().size() < 2)) {
					// 坐标点不足两个时按类型1处理
					key.setType(1);
				}
				
				item = (DragViewKey) viewFactory.create(DragViewFactory.DragViewType.DRAG_VIEW_KEY);
				switch (key.getType()) {
					// For these types the item is created and given its data, but it is neither
					// added to the layout nor put in the map.
					case 14:
					case 24:
					case 15:
					case 18:
						break;
					default:
						addView(item, new FrameLayout.LayoutParams(itemWidth, itemHeight));
						dragViewItems.put(k, item);
						break;
				}
			} else if (reuse) {
				item = (DragViewKey) dragViewItems.get(k);
			}
			if (item != null) {
				item.setData(key);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	protected void release2() {
	
	}
}

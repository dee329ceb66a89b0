/*
 * An accessibility service that reports which package holds the foreground on devices where
 * FloatBallManager reports a version below Lollipop. On each window-state change there, it
 * remembers the event's package and broadcasts it as "on_game_focus_change". On newer versions
 * events are only logged.
 */
package com.melvivan.utman.drag.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.melvivan.base.utils.MelvivanLog;

import app.touch.FloatBallManager;

public class FgPkgAssitDetectService extends AccessibilityService {
	private static final String TAG = "FgPkgAssitDetectService";
	
	/**
	 * Static, so it keeps the last non-null package across events.
	 */
	private static String focusedPackage;
	private static FgPkgAssitDetectService instance;
	
	
	
	public FgPkgAssitDetectService() {
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		MelvivanLog.verbose(TAG, "onAccessEvent > event:%d; content change:%d; pkg:%s.", event.getEventType(),
			event.getContentChangeTypes(), event.getPackageName());
		
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
			!FloatBallManager.isLollipopOrAbove()) {
			CharSequence bsPkgName = event.getPackageName();
			// When the event has no package, the broadcast still goes out with the previously
			// stored value.
			if (bsPkgName != null) {
				focusedPackage = bsPkgName.toString();
			}
			
			Intent intent = new Intent("on_game_focus_change");
			intent.putExtra("extra_focused_pkg", focusedPackage);
			sendBroadcast(intent);
			
			MelvivanLog.verbose(TAG, "onAccessibilityEvent, broadcast sent, %s on fore.", focusedPackage);
		}
	}
	
	@Override
	public void onInterrupt() {
	}
	
}

/*
 * Each start re-arms a one-shot alarm 2.5 s ahead that starts this service again with the same
 * package. This forms a polling loop that ends when stopped is set or the package is empty. When a
 * check is due, the intent is handed to IntentService, so checkTopPackage runs on its worker
 * thread.
 */
package com.melvivan.utman.drag.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.TopPackageDetector;

import app.touch.FloatBallManager;

/**
 * 定时检查目标应用的前台状态并广播结果
 */
public class ProcessPollingService extends IntentService {
	
	private static final String TAG = "ProcessPollingService";
	/**
	 * Static flag. Once true, the next start stops the service without arming a new alarm, which
	 * ends the loop.
	 */
	public static boolean stopped = false;
	
	/**
	 * Kept across starts and replaced only by a non-empty extra, so alarm-driven starts keep
	 * checking the same package.
	 */
	private String checkPackage;
	
	public ProcessPollingService() {
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		checkTopPackage();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MelvivanLog.info(TAG, "onStartCommand, stop:%s.", stopped);
		if (!stopped) {
			if (intent == null) {
				MelvivanLog.error(TAG, "onStartCommand, intent is null, just return");
				return START_NOT_STICKY;
			}
			
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			if (am == null) {
				MelvivanLog.error(TAG, "AlarmManager not exists!");
				return START_NOT_STICKY;
			}
			
			String packageName = intent.getStringExtra("extra_check_package");
			if (!TextUtils.isEmpty(packageName)) {
				checkPackage = packageName;
			}
			
			long time = SystemClock.elapsedRealtime() + 2500;
			Intent intent2 = new Intent(this, ProcessPollingService.class);
			intent2.putExtra("extra_check_package", checkPackage);
			// FLAG_CANCEL_CURRENT with the fixed request code cancels the previously issued
			// pending intent, so an alarm armed earlier no longer fires alongside the new one.
			PendingIntent pi = PendingIntent.getService(this, 713, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi);
			
			// With no package to check, the detector flags are reset, the alarm just armed is
			// cancelled, and the service stops.
			if (TextUtils.isEmpty(checkPackage)) {
				MelvivanLog.warn(TAG, "the package for check is empty, dismiss this check request.");
				TopPackageDetector.accessibilityOpened = false;
				TopPackageDetector.permissionSent = false;
				am.cancel(pi);
				stopSelf();
				return START_NOT_STICKY;
			}
		} else {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Queues the intent for onHandleIntent on the worker thread. This line is reached only
		// when a check is due.
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}
	
	private void checkTopPackage() {
		// On Lollipop and above it broadcasts the package's recent-task index from
		// TopPackageDetector. Below Lollipop it defers to the accessibility-permission check.
		if (FloatBallManager.isLollipopOrAbove()) {
			int index = TopPackageDetector.getTopPackageIndex(this, checkPackage);
			Intent intent = new Intent("action_update_game_pkg_index");
			intent.putExtra("extra_game_index_in_recent", index);
			sendBroadcast(intent);
			
			MelvivanLog.info(TAG, "checkTopPkg, broadcast sent, pkg:%s index:%s.", checkPackage, index);
		} else {
			// 判断授权状态
			TopPackageDetector.checkAccessibilityPermission(this, checkPackage);
		}
	}
	
	@Override
	public void onCreate() {
		MelvivanLog.info(TAG, "onCreate()");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		MelvivanLog.info(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

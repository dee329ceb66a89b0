package com.melvivan.utman.drag.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The polling behind the overlays: every 2.5 s the game's place among the recently used apps is
 * broadcast, 0 when it is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessPollingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pollsTheGamesPlaceAmongRecentApps() {
        long now = System.currentTimeMillis();
        used("com.example.game", now - 2000);
        used("com.example.chat", now - 1000);
        Intent start = new Intent(app, ProcessPollingService.class).putExtra("extra_check_package", "com.example.game");
        ProcessPollingService.stopped = false;
        ProcessPollingService service = Robolectric.buildService(ProcessPollingService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 2500, alarm.triggerAtTime);
        assertEquals("com.example.game", shadowOf(alarm.operation).getSavedIntent().getStringExtra("extra_check_package"));

        service.onHandleIntent(start);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent index = sent.get(sent.size() - 1);
        assertEquals("action_update_game_pkg_index", index.getAction());
        assertEquals(1, index.getIntExtra("extra_game_index_in_recent", -1));
    }

    @Test
    public void stoppedOrEmptyPollingArmsNoAlarm() {
        ProcessPollingService.stopped = true;
        Intent start = new Intent(app, ProcessPollingService.class).putExtra("extra_check_package", "com.example.game");
        Robolectric.buildService(ProcessPollingService.class, start).create().startCommand(0, 1);
        assertNull(alarms().getNextScheduledAlarm());

        ProcessPollingService.stopped = false;
        Robolectric.buildService(ProcessPollingService.class, new Intent(app, ProcessPollingService.class)).create().startCommand(0, 2);
        assertNull(alarms().getNextScheduledAlarm());
    }

    private void used(String pkg, long lastUsed) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(lastUsed).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}

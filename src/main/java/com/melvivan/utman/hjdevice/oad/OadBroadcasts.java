/*
 * Connects OAD local broadcasts to listener interfaces. Each register method creates its receiver
 * in a static field on the first call and registers it with LocalBroadcastManager for its actions.
 * Later calls only replace the listener. ProgressReceiver turns error broadcasts and progress
 * broadcasts into OadEventListener callbacks, and reads negative progress values as state codes.
 * LogReceiver passes level and message to OadLogListener. Both receivers call a single global
 * listener and a per-address listener looked up in their own map, each only when present.
 */
package com.melvivan.utman.hjdevice.oad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvivan.utman.hjdevice.HjErrorCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to help setup oad broadcast receivers.
 */
public class OadBroadcasts {

    /**
     * Static, so one receiver of each kind serves every caller in the process.
     */
    private static ProgressReceiver progressReceiver;
    private static LogReceiver logReceiver;

    /**
     * Register oad event receiver listener eg. update progress.
     *
     * @param context  a service context.
     * @param receiver a oad event listener.
     */
    public static void registerProgressListener(Context context, OadEventListener receiver) {
        // Only the first call registers, using that call's context; later calls ignore the context
        // argument.
        if (progressReceiver == null) {
            progressReceiver = new ProgressReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("melvivan.android.oad.broadcast.BROADCAST_PROGRESS");
            filter.addAction("melvivan.android.oad.broadcast.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, filter);
        }
        // Replaces any earlier listener, so only the most recently registered one receives events.
        progressReceiver.setListener(receiver);
    }

    /**
     * Register oad log receiver listener.
     *
     * @param context  a service context.
     * @param receiver a oad log listener.
     */
    public static void registerLogListener(Context context, OadLogListener receiver) {
        // As with progress, registration happens once and later calls only swap the listener.
        if (logReceiver == null) {
            logReceiver = new LogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("melvivan.android.oad.broadcast.BROADCAST_LOG");
            LocalBroadcastManager.getInstance(context).registerReceiver(logReceiver, filter);
        }
        logReceiver.setListener(receiver);
    }

    private static class ProgressReceiver extends BroadcastReceiver {

        private OadEventListener listener;
        /**
         * Looked up by the device address extra; HashMap accepts a null address and then simply
         * finds nothing.
         */
        private Map<String, OadEventListener> listenersByAddress = new HashMap<>();

        private void setListener(OadEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String deviceAddress = intent.getStringExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS");
            final OadEventListener globalListener = listener;
            final OadEventListener deviceListener = listenersByAddress.get(deviceAddress);
            final String action = intent.getAction();

            // Because && binds tighter than ||, this returns when both listeners are absent or
            // when the action is empty.
            if (globalListener == null && deviceListener == null || TextUtils.isEmpty(action))
                return;

            switch (action) {
                // Missing extras default to 0. Each present listener receives onFinish before
                // onError.
                case "melvivan.android.oad.broadcast.BROADCAST_ERROR": {
                    final int error = intent.getIntExtra("hanjoy.android.oad.extra.EXTRA_DATA", 0);
                    final int errorType = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_ERROR_TYPE", 0);

                    if (globalListener != null) {
                        globalListener.onFinish(deviceAddress);
                    }
                    if (deviceListener != null) {
                        deviceListener.onFinish(deviceAddress);
                    }

                    // Type 1 takes its message from parseConnectionError; every other type,
                    // including the default 0, uses parseGattError.
                    if (errorType == 1) {
                        if (globalListener != null) {
                            globalListener.onError(deviceAddress, error, errorType, HjErrorCodes.parseConnectionError(error));
                        }

                        if (deviceListener != null) {
                            deviceListener.onError(deviceAddress, error, errorType, HjErrorCodes.parseConnectionError(error));
                        }
                    } else {
                        if (globalListener != null) {
                            globalListener.onError(deviceAddress, error, errorType, HjErrorCodes.parseGattError(error));
                        }

                        if (deviceListener != null) {
                            deviceListener.onError(deviceAddress, error, errorType, HjErrorCodes.parseGattError(error));
                        }
                    }
                    break;
                }

                // The progress extra carries either a percent or a state code. -1, -3, -5, -4, -6,
                // -7 and -2 each fire their own callbacks and then stop.
                case "melvivan.android.oad.broadcast.BROADCAST_PROGRESS": {
                    final int progress = intent.getIntExtra("hanjoy.android.oad.extra.EXTRA_DATA", 0);
                    final float speed = intent.getFloatExtra("melvivan.android.oad.extra.EXTRA_SPEED_B_PER_MS", 0.0F);
                    final float avgSpeed = intent.getFloatExtra("melvivan.android.oad.extra.EXTRA_AVG_SPEED_B_PER_MS", 0.0F);
                    final int part = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PART_CURRENT", 0);
                    final int totalParts = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PARTS_TOTAL", 0);

                    final int secondaryProgress = intent.getIntExtra("melvivan.android.oad.extra.SECONDARY_PROGRESS", 0);
                    final int sentBytes = intent.getIntExtra("melvivan.android.oad.extra.SENT_BTYES", 0);

                    // -1 reports idle and stops without any progress callbacks.
                    if (progress == -1) {
                        if (globalListener != null)
                            globalListener.onIdle(deviceAddress);
                        if (deviceListener != null)
                            deviceListener.onIdle(deviceAddress);
                        break;
                    } else if (progress == 0) {
                        if (globalListener != null)
                            globalListener.onPreparing(deviceAddress);
                        if (deviceListener != null)
                            deviceListener.onPreparing(deviceAddress);
                    } else if (progress == -3) {
                        if (globalListener != null)
                            globalListener.onDisconnected(deviceAddress);
                        if (deviceListener != null)
                            deviceListener.onDisconnected(deviceAddress);
                        break;
                    } else if (progress == -5) {
                        if (globalListener != null)
                            globalListener.onConnecting(deviceAddress);
                        if (deviceListener != null)
                            deviceListener.onConnecting(deviceAddress);
                        break;
                    } else if (progress == -4) {
                        if (globalListener != null)
                            globalListener.onConnected(deviceAddress);
                        if (deviceListener != null)
                            deviceListener.onConnected(deviceAddress);
                        break;
                    } else if (progress == -6) {
                        if (globalListener != null) {
                            globalListener.onFinish(deviceAddress);
                            globalListener.onDone(deviceAddress);
                        }
                        if (deviceListener != null) {
                            deviceListener.onFinish(deviceAddress);
                            deviceListener.onDone(deviceAddress);
                        }
                        break;
                    } else if (progress == -7) {
                        if (globalListener != null) {
                            globalListener.onFinish(deviceAddress);
                            globalListener.onFailed(deviceAddress);
                        }
                        if (deviceListener != null) {
                            deviceListener.onFinish(deviceAddress);
                            deviceListener.onFailed(deviceAddress);
                        }
                        break;
                    } else if (progress == -2) {
                        // -2 fires both onIapEntered and onIdentified together.
                        if (globalListener != null) {
                            globalListener.onIapEntered(deviceAddress);
                            globalListener.onIdentified(deviceAddress);
                        }
                        if (deviceListener != null) {
                            deviceListener.onIapEntered(deviceAddress);
                            deviceListener.onIdentified(deviceAddress);
                        }
                        break;
                    }

                    // Reached by 0, positive percents and any negative value not handled above.
                    // Each present listener gets onProgress, then onSecondaryProgress.
                    if (globalListener != null) {
                        globalListener.onProgress(deviceAddress, progress, speed, avgSpeed, part, totalParts);
                        globalListener.onSecondaryProgress(deviceAddress, secondaryProgress, sentBytes);
                    }
                    if (deviceListener != null) {
                        deviceListener.onProgress(deviceAddress, progress, speed, avgSpeed, part, totalParts);
                        deviceListener.onSecondaryProgress(deviceAddress, secondaryProgress, sentBytes);
                    }
                    break;
                }

                // The filter admits only the two actions above, so this branch only ignores
                // anything else.
                default:
                    break;
            }
        }
    }

    /**
     * Forwards log broadcasts to a global listener and an optional per-address listener.
     */
    private static class LogReceiver extends BroadcastReceiver {
        private OadLogListener listener;
        private Map<String, OadLogListener> listenersByAddress = new HashMap<>();

        private void setListener(OadLogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String deviceAddress = intent.getStringExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS");
            final OadLogListener globalListener = listener;
            final OadLogListener deviceListener = listenersByAddress.get(deviceAddress);

            // Log broadcasts are dropped when no listener is present.
            if (globalListener == null && deviceListener == null)
                return;

            // A missing level defaults to 0 and a missing message arrives as null.
            final int level = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_LOG_LEVEL", 0);
            final String message = intent.getStringExtra("melvivan.android.oad.extra.EXTRA_LOG_INFO");

            if (globalListener != null)
                globalListener.onLog(deviceAddress, level, message);
            if (deviceListener != null)
                deviceListener.onLog(deviceAddress, level, message);
        }
    }

}

/*
 * Runs one over-the-air firmware update for each start intent, on the IntentService worker thread.
 * onHandleIntent reads the extras and checks the firmware image, then waits and takes the GATT
 * connection of the selected HJDevice. It installs gattCallback on that device and hands the
 * upload to an OadProcedure chosen by createUploader. The callback runs on another thread and
 * shares gattState, gattError and oadController with the worker thread; the two threads meet
 * through notify and wait on gattLock. Progress and errors go out as local broadcasts, and unless
 * silentMode is set they also replace a single status notification; user actions come back through
 * broadcast receivers.
 */
package com.melvivan.utman.hjdevice.oad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.OADAndroidService;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjErrorCodes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public abstract class OadBaseService extends IntentService implements OadProgressTracker.ProgressListener {
    private final static String TAG = "OADBaseAndroidService";
    /**
     * Only logDebug and logInfo check this flag; logError and logException always write.
     */
    static boolean logEnabled = true;

    /**
     * The bluetooth device address you want to update
     */
    private String deviceAddress;
    /**
     * The bluetooth device name you want to update
     */
    private String deviceName;
    /**
     * If true, notifications will not be displayed
     */
    private boolean silentMode;

    /**
     * The running firmware upgrade procedure
     */
    private OadProcess oadController;
    /**
     * Set by initBluetooth while the service is created; it stays null if the system gives no
     * manager or adapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created in onHandleIntent only after the initial two waits; disconnectGatt and
     * onProgressChanged read it, so neither may run before that point.
     */
    OadProgressTracker uploadProgress;
    /**
     * Takes the values -2 connected, -3 services discovered, -4 disconnecting, -5 closed, or
     * BluetoothProfile.STATE_DISCONNECTED; the GATT callback thread and the worker thread both
     * write it.
     */
    protected int gattState;
    /**
     * Zero means no error; the callback stores 0x8000 | status for connection failures and 0x4000
     * | status for service discovery failures, so bit 15 or bit 14 tells which parser reads the
     * low bits.
     */
    private int gattError;
    /**
     * Set to true when user aborts the uploading
     */
    private boolean aborted;

    /**
     * This is to save the last progress in order to notify only when progress changed
     */
    private int lastProgress = -1;
    /**
     * Elapsed-realtime stamp of the last notification update, used by onProgressChanged to skip
     * updates closer than 250 ms apart.
     */
    private long lastNotifyTime;
    /**
     * Random value attached to the notification actions of this service instance
     */
    private final String actionToken = UUID.randomUUID().toString();

    /**
     * IntentService uses the TAG string as the name of its worker thread.
     */
    public OadBaseService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The boolean result is ignored, so a missing Bluetooth manager or adapter is only logged
        // here.
        initBluetooth();

        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final IntentFilter actionFilter = createBroadcastFilter();
        // The same action filter is registered twice: once for in-app local broadcasts and once
        // for system broadcasts, which is how the notification's abort PendingIntent arrives.
        manager.registerReceiver(userActionReceiver, actionFilter);
        registerReceiver(notificationActionReceiver, actionFilter);

        final IntentFilter aclFilter = new IntentFilter();
        aclFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // ACL connect and disconnect events for every device arrive here; aclReceiver drops those
        // whose address differs from deviceAddress.
        registerReceiver(aclReceiver, aclFilter);

        final IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, bondFilter);

    }


    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        //取消服务的通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 528 is the id that onProgressChanged and showErrorNotification post under, so this
        // removes whichever status notification is showing.
        notificationManager.cancel(528);
        stopSelf();

    }

    /**
     * Unregisters the broadcast receivers.
     */
    @Override
    public void onDestroy() {
        MelvivanLog.info(TAG, "jdoe, onDestroy-----------------");
        super.onDestroy();

        // Each of the four receivers registered in onCreate is removed here, with each one
        // unregistered from the manager it was registered on.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userActionReceiver);
        unregisterReceiver(notificationActionReceiver);
        unregisterReceiver(aclReceiver);
        unregisterReceiver(bondStateReceiver);
    }

    /**
     * Creates the intent filter for notification actions.
     *
     * @return the filter
     */
    private IntentFilter createBroadcastFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("melvivan.android.oad.broadcast.BROADCAST_ACTION");
        return filter;
    }


    /**
     * Initializes Bluetooth adapter.
     */
    private boolean initBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            logError("Unable to initialize BluetoothManager.");
            return false;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            logError("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Starts the OAD service
     *
     * @param context       the context
     * @param deviceAddress the address of the device to update
     * @param deviceName    the name of the device to update
     * @param filePath      the path of the firmware file
     * @param is559         non-zero for a 559 chip device
     */
    public static void startUpdate(final Context context, final String deviceAddress, final String deviceName,
                                   String filePath,int is559) {
        // The intent targets OADAndroidService explicitly and sets no notification-disable extra,
        // so onHandleIntent reads its default of true and a service started this way runs without
        // notifications.
        final Intent intent = new Intent(context, OADAndroidService.class);
        intent.putExtra("hanjoy.android.oad.extra.EXTRA_FILE_PATH", filePath);
        intent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_NAME", deviceName);
        intent.putExtra("com.melvivan.utman.oad.IS_CHIP559", is559);
        context.startService(intent);
    }

    /**
     * Returns the activity class opened from the notification
     *
     * @return the activity class
     */
    abstract protected Class<? extends Activity> getActivityClass();

    /**
     * IntentService calls this once per queued intent, one at a time. A failure is reported
     * through sendLog plus showErrorNotification or handleFailure, and the method returns early at
     * each failure point.
     */
    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        assert intent != null;
        // get the device address
        final String deviceAddress = intent.getStringExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS");
        // and the silent mode flag
        final boolean silentMode = intent.getBooleanExtra("hanjoy.android.oad.extra.EXTRA_DISABLE_NOTIFICATION", true);
        final String deviceName = intent.getStringExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_NAME");
        String strFilePath = intent.getStringExtra("hanjoy.android.oad.extra.EXTRA_FILE_PATH");
        // An is559 of 0 selects the OriginOadImpl path in createUploader and skips both
        // connect-type switches.
        final int is559 = intent.getIntExtra("com.melvivan.utman.oad.IS_CHIP559", 0);

        // assign global values
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.silentMode = silentMode;

        // Reset before the waits below because the GATT callback can set gattError while they run,
        // and the check after them must see only errors raised during this intent.
        gattError = 0;

        sendLog(1, "OAD service started");

        InputStream is = null;
        OadImage image = null;

        try {
            MelvivanLog.warn(TAG, "file path:%s; 559:%d.", strFilePath, is559);
            // A 559 device may be updated without a file: no stream is opened and image stays
            // null, which later changes how a failed createUploader and prepareWithImage are
            // handled.
            if(is559 != 0 && null == strFilePath) {
                is = null;
            }else{
                is = openFile(strFilePath);
                image = new OadImage(is, is559);
                // For example, an image length of 1026 leaves remainder 2 and is rejected with
                // code 4108 through the SizeValidationException branch.
                if (image.getLength() % 4 != 0) {
                    throw new SizeValidationException("The new firmware is not word-aligned.");
                }

                MelvivanLog.info(TAG, "initialize, bin size:%d; read len:%d.", image.getLength(), image.getBlockTotal());
                // The length must be four times the block total: 1024 bytes with 256 blocks
                // passes, while 1024 with 512 gives 2 and fails; a block total of 0 throws
                // ArithmeticException and ends in the generic branch with 4113.
                if (image.getLength() / image.getBlockTotal() != 4) {
                    throw new SizeValidationException(String.format(Locale.getDefault(), "bin size invalid:%d-%d.",
                          image.getLength(),   image.getBlockTotal()));
                }
            }

        } catch (final SecurityException e) {
            logException("A security exception occurred while opening file", e);
            sendLog(20, "Opening file failed: Permission required");
            showErrorNotification(4112);
            return;
        } catch (final FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass, or Java
            // rejects the later catch as unreachable.
            logException("An exception occurred while opening file", e);
            sendLog(20, "Opening file failed: File not found");
            showErrorNotification(4097);
            return;
        } catch (final SizeValidationException e) {
            sendLog(20, e.getMessage());
            showErrorNotification(4108);
            return;
        } catch (final IOException e) {
            logException("An exception occurred while calculating file size", e);

            sendLog(20, "Opening file failed: " + e.getLocalizedMessage());
            showErrorNotification(4098);
            return;
        } catch (final Exception e) {
            // Catches anything else the opening raised, for instance the NullPointerException
            // FileInputStream throws when a non-559 intent carries no file path.
            logException("An exception occurred while opening files. Did you set the firmware file?", e);

            sendLog(20, "Opening file failed: " + e.getLocalizedMessage());
            showErrorNotification(4113);
            return;
        } finally {
            // The stream is closed before the upload starts, so anything the update needs from the
            // file must already be read out of it at this point.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    // do nothing
                }
            }
        }

        // wait(1000ms) twice
        waitMillis(1000);
        // Each wait can end early, because a GATT callback calling notifyAll on gattLock wakes it.
        waitMillis(1000);

        // initialize progress tracker
        uploadProgress = new OadProgressTracker(this);

        // case: the user has aborted the transfer while the service was waiting
        if (aborted) {
            logDebug("update aborted");
            sendLog(15, "update aborted");
            // -7 is the aborted value that onProgressChanged shows as the finished "aborted"
            // notification without an abort button.
            uploadProgress.setSecondaryPercent(-7);
            return;
        }

        // get connection
        sendLog(1, "Connecting to OAD target...");
        // -1 makes onProgressChanged show the connecting notification with an indeterminate bar.
        uploadProgress.setSecondaryPercent(-1);

        // No new connection is made: the selected device's existing GATT is used, and swapping in
        // gattCallback routes its events to this service until the finally block clears it.
        final HJDevice oadDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        BluetoothGatt gatt = null;
        if(oadDevice != null) {
            oadDevice.setGattCallback(gattCallback);
            gatt = oadDevice.getGatt();
        }
        // gatt is null both when no device is selected and when the device has no GATT; both are
        // reported with code 4106.
        if(gatt == null){
            logError("Bluetooth adapter disabled");
            sendLog(20, "Bluetooth adapter disabled");
            showErrorNotification(4106);
            return;
        }

        // connected
        gattState = -2;

        // an error was reported by the GATT callback
        if (gattError > 0) {
            // A gattError of 0x8008 has bit 15 set, so error becomes 0x08 and is parsed as a
            // connection error; anything else goes to the GATT error parser.
            if ((gattError & (1 << 15)) > 0) {
                final int error = gattError & ~(1 << 15);
                logError("An error occurred while connecting to the connection:" + error);
                sendLog(20, String.format("Connection failed (0x%02X): %s", error, HjErrorCodes.parseConnectionError(error)));
            } else {
                // Clearing bit 14 of 0x4085 gives 0x85. The 0x1005 set when discoverServices fails
                // has neither flag bit, so it passes unchanged to parseGattError.
                final int error = gattError & ~(1 << 14);
                logError("An error occurred during discovering services:" + error);
                sendLog(20, String.format("Connection failed (0x%02X): %s", error, HjErrorCodes.parseGattError(error)));
            }

            // The attempt counter allows one retry: attempt 0 tears the connection down with a
            // forced refresh and queues a new intent, and any later attempt gives up through
            // handleFailure with the stored error.
            int retryCount = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_ATTEMPT", 0);
            if (retryCount == 0) {
                sendLog(15, "Retrying...");
                if (gattState != BluetoothProfile.STATE_DISCONNECTED)
                    disconnectGatt(gatt);
                refreshGatt(gatt, true);
                closeGatt(gatt);
                logInfo("Restarting the service");
                final Intent newIntent = new Intent();
                // fillIn copies the action, data and extras of the original intent, and the flags
                // also copy its component and package, so the restart reaches this service with
                // the same file and device extras.
                newIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
                newIntent.putExtra("melvivan.android.oad.extra.EXTRA_ATTEMPT", retryCount + 1);
                // IntentService queues the new intent, so it runs only after this call returns.
                startService(newIntent);
            } else {
                handleFailure(gatt, gattError);
            }
            return;
        }

        // case: user aborted upload
        if (aborted) {
            logDebug("Upload aborted");
            sendLog(15, "Upload aborted");
            // Passing 0 makes handleFailure skip the error notification, since the abort is shown
            // through the -7 progress value instead.
            handleFailure(gatt, 0);
            uploadProgress.setSecondaryPercent(-7);
            return;
        }

        OadProcedure oadProcedure = null;

        try {
            // createUploader returns null when the chosen implementation's prepareDevice fails.
            // The result is stored in oadController so the GATT callback and the user action
            // receiver can reach it.
            oadProcedure = createUploader(intent, gatt, is559);

            // remember the procedure so that callbacks and user actions reach it
            oadController = oadProcedure;
            if (oadController == null){
                MelvivanLog.warn(TAG, "OAD Service not found.");
                // Without an image (a 559 device with no file) a failed preparation only logs a
                // warning and no failure is reported.
                if(image != null) {
                    sendLog(15, "OAD Service not found");
                    handleFailure(gatt, 4102);
                }
                return;
            }

            if(is559 != 0) {
                // Blocks until a GATT callback notifies gattLock; see setConnectType.
                setConnectType(oadDevice, 4);
            }

            sendLog(5, "oad service fetched");
            // wait before writing to the OAD characteristics
            waitMillis(120);

            // upload the image; without an image only 559 devices continue
            if(!oadProcedure.prepareWithImage(intent, gatt, image) && is559 == 0) {
                // The upload is skipped only when prepareWithImage returns false and the device is
                // not a 559; a 559 device always continues into performDfu, even with a null
                // image.
                sendLog(15, "image file empty.");
            }else {
                oadProcedure.performDfu(intent);
            }

            if(is559 != 0) {
                // Puts back the connect type recorded in the app's runtime state after a 559
                // update, whether or not performDfu succeeded.
                setConnectType(oadDevice, HjApp.getInstance().getRuntimeState().getConnectType());
            }

        } catch (final UploadAbortedException e) {
            logDebug("Upload aborted");
            sendLog(15, "Upload aborted");
            handleFailure(gatt, 0);
            uploadProgress.setSecondaryPercent(-7);
        } catch (final DeviceDisconnectedException e) {
            // The device is already gone here, so only close is called, without the disconnect and
            // refresh steps of handleFailure.
            sendLog(20, "Device has disconnected");
            logError(e.getMessage());
            closeGatt(gatt);
            showErrorNotification(4096);
        } catch (final OADException e) {
            final int error = e.getErrorNumber();
            // Same flag decoding as the connection check above: bit 15 marks a connection error,
            // otherwise bit 14 is cleared and the rest is parsed as a GATT error.
            if ((error & (1 << 15)) > 0) {
                final int errorNumber = error & ~(1 << 15);
                sendLog(20, String.format("Error (0x%02X): %s", errorNumber, HjErrorCodes.parseConnectionError(errorNumber)));
            } else {
                final int errorNumber = error & ~(1 << 14);
                sendLog(20, String.format("Error (0x%02X): %s", errorNumber, HjErrorCodes.parseGattError(errorNumber)));
            }

            logError(e.getMessage());
            handleFailure(gatt, e.getErrorNumber());
        } finally {
            // oadDevice cannot be null here, since a null device leaves gatt null and returns
            // earlier; clearing its callback stops later events from reaching this service.
            oadDevice.setGattCallback(null);
            if (oadProcedure != null) {
                oadProcedure.finish();
            }
        }
        MelvivanLog.info(TAG, "jdoe, --------------------end ----------------------");
    }

    /**
     * Changes the device connection mode, then waits with no timeout on gattLock. The wait ends
     * only when some callback calls notifyAll, for example a connection state change, a service
     * discovery or a write to the HID input characteristic; an interrupt is logged and the method
     * returns.
     */
    private void setConnectType(final HJDevice oadDevice, final int type){
        try {
            synchronized (gattLock) {
                oadDevice.getConnection().setMode(type);
                MelvivanLog.info(TAG, "after set connect type, wait.");
                gattLock.wait();
            }
        } catch (final InterruptedException e) {
            logException("after set connect type, wait", e);
        }
    }

    /**
     * Subclasses may override this to choose another procedure. The base picks Chip559OadImpl for
     * a non-zero is559, otherwise OriginOadImpl, and returns it only if its prepareDevice
     * succeeds.
     */
    protected OadProcedure createUploader(Intent intent, BluetoothGatt gatt, int is559) {
        AbstractOad abstractOad;
        if(is559 != 0){
            abstractOad = new Chip559OadImpl(this);
        } else{
            abstractOad = new OriginOadImpl(this);
        }

        if(abstractOad.prepareDevice(intent, gatt))
            return abstractOad;
        return null;
    }

    /**
     * Handles the upload procedure failure. This method disconnects from device, closes the gatt and reports failure.
     *
     * @param gatt         the GATT device
     * @param errorMessage the error code
     */
    protected void handleFailure(final BluetoothGatt gatt, final int errorMessage) {
        // Disconnect waits for the disconnect callback unless the callback thread has already
        // marked the link down. Refresh is not forced, so it runs only for unbonded devices.
        if (gattState != BluetoothProfile.STATE_DISCONNECTED)
            disconnectGatt(gatt);
        refreshGatt(gatt, false);
        closeGatt(gatt);

        // The pause ends early if a callback notifies gattLock.
        waitMillis(600);

        if (errorMessage != 0) {
            showErrorNotification(errorMessage);
        }
    }

    /**
     * Closes the gatt.
     *
     * @param gatt the GATT
     */
    protected void closeGatt(final BluetoothGatt gatt) {
        logInfo("Cleaning up...");
        sendLog(5, "gatt.close");

        // After close the GATT object must not be reused; gattState -5 marks it closed.
        gatt.close();
        // closed
        gattState = -5;
    }

    protected void refreshGatt(final BluetoothGatt gatt, final boolean byForce) {
        final BluetoothDevice device = gatt.getDevice();
        // Runs when forced, as on the retry path, or when the device has no bond, so a bonded
        // device keeps its service cache on ordinary failures.
        if (byForce || device.getBondState() == BluetoothDevice.BOND_NONE) {
            sendLog(0, "gatt.refresh() (hidden)");
            /*
             * There is a refresh() method in BluetoothGatt class but for now it's hidden. We will call it using reflections. If it finally fails we don't want the action to stop.
             */
            try {
                // getMethod throws if the hidden method is absent, and invoke can throw too; both
                // are caught below, so a failed refresh only logs and the teardown goes on.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (Boolean) refresh.invoke(gatt);
                    logInfo("Refreshing result: " + success);
                }
            } catch (final Exception e) {
                logException("An exception occurred while refreshing connection", e);
                sendLog(15, "Refreshing failed");
            }
        }
    }

    /**
     * Disconnects from the device.
     *
     * @param gatt the GATT device
     */
    protected void disconnectGatt(final BluetoothGatt gatt) {
        // Returns at once when the callback has already reported the disconnect. Otherwise it
        // shows the -5 progress state, marks gattState -4 and blocks in waitForDisconnect.
        if (gattState == BluetoothProfile.STATE_DISCONNECTED) {
            return;
        }
        sendLog(1, "Disconnecting...");
        uploadProgress.setSecondaryPercent(-5);
        // disconnecting
        gattState = -4;
        logInfo("Disconnecting from the connection...");
        sendLog(0, "gatt.disconnect()");
        gatt.disconnect();
        // We have to wait until device gets disconnected or an error occur
        waitForDisconnect();
        sendLog(5, "Disconnected");
    }

    /**
     * This method is not much more than just opening the input stream.
     *
     * @param filePath the path to the file
     * @return the input stream for the file
     * @throws FileNotFoundException
     */
    private InputStream openFile(final String filePath) throws FileNotFoundException {
        // A null path makes FileInputStream throw NullPointerException, which onHandleIntent
        // reports through its generic branch.
        return new FileInputStream(filePath);
    }

    /**
     * Runs on the Bluetooth callback thread. It writes gattState and gattError, wakes the worker
     * thread through gattLock, and forwards GATT events to the active procedure when one is set.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            MelvivanLog.debug(TAG, "onConnectionStateChange, st:%d; new st:%d; char:%s.", status, newState, gatt.getDevice().getName());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    logInfo("Connected to GATT server");
                    sendLog(5, "Connected to " + deviceAddress);
                    // connected
                    gattState = -2;
                    // A bonded device is given 1600 ms before discovery; this wait on gattLock can
                    // be cut short by another notify.
                    if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        logInfo("Waiting 1600 ms for a possible Service Changed indication...");
                        // A bonded device may send a Service Changed indication after connecting.
                        waitMillis(1600);
                    }
                    // On success the method returns without notifying, leaving the wake-up to
                    // onServicesDiscovered. On failure gattError is set and the code falls through
                    // to the notify below.
                    final boolean result = gatt.discoverServices();
                    MelvivanLog.info(TAG, "discover services:%b(%d).", result, Thread.currentThread().getId());

                    // the waiting thread is notified once the services are discovered
                    if (result)
                        return;
                    // 0x1005 carries neither flag bit, so onHandleIntent and broadcastError treat
                    // it as a plain code.
                    gattError = 0x1005;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    sendLog(15, "Disconnected from GATT server");
                    gattState = BluetoothProfile.STATE_DISCONNECTED;
                    // The disconnect is passed to the procedure's callback as onReady.
                    if(oadController != null)
                        oadController.getGattCallback().onReady();
                }
            } else {

                // A non-success status always sets gattError with bit 15, whatever the new state;
                // status 8 becomes 0x8008. The disconnected state is also recorded so
                // waitForDisconnect can end.
                sendLog(15, "Connection state change error: " + status + " newState: " + newState);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gattState = BluetoothProfile.STATE_DISCONNECTED;
                    if(oadController != null)
                        oadController.getGattCallback().onReady();
                }
                // 设置错误码，位15置为1
                gattError = 0x8000 | status;
            }

            // 异常或者断开连接，全部上报
            synchronized (gattLock) {
                // Every path that reaches here wakes all waiters, which ends waitForDisconnect,
                // waitMillis or setConnectType on the worker thread.
                gattLock.notifyAll();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            MelvivanLog.info(TAG, "onServicesDiscovered, status:%d.", status);
            // Success marks gattState -3; any other status stores 0x4000 | status, so status 0x85
            // becomes 0x4085.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // connected and services discovered
                gattState = -3;
            } else {
                // 设置错误码，位14置为1
                gattError = 0x4000 | status;
            }
            synchronized (gattLock) {
                gattLock.notifyAll(); // wake up the waiting thread, services discovered or an error occurred
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (oadController != null) {
                oadController.getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
            }
            synchronized (gattLock) {
                // Every write is forwarded, but the waiters are woken only for writes to the HID
                // input characteristic.
                if (characteristic.getUuid().compareTo(BleUuids.hidInputCharacteristic) == 0) {
                    gattLock.notifyAll(); // wake up the thread waiting for this write
                }
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Reads, notifications, descriptor events and MTU changes are passed straight to the
            // active procedure and ignored when none is set.
            if (oadController != null) {
                oadController.getGattCallback().onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (oadController != null) {
                oadController.getGattCallback().onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (oadController != null) {
                oadController.getGattCallback().onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (oadController != null) {
                oadController.getGattCallback().onDescriptorRead(gatt, descriptor, status);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            if (oadController != null) {
                oadController.getGattCallback().onMtuChanged(gatt, mtu, status);
            }
        }
    };

    /**
     * The synchronization lock is used to wait for callbacks send asynchronously to this thread.
     */
    private final Object gattLock = new Object();

    /**
     * Waits until the device is disconnected or an error occurred.
     */
    protected void waitForDisconnect() {
        try {
            synchronized (gattLock) {
                // Loops because the notify can come from any callback: it exits only on a recorded
                // disconnect or a non-zero gattError, so a stored error also ends the wait.
                while (gattState != BluetoothProfile.STATE_DISCONNECTED && gattError == 0) {
                    MelvivanLog.debug(TAG, "waitUntilDisconnect, wait.");
                    gattLock.wait();
                }
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /**
     * wait releases gattLock and returns after millis or on the first notifyAll, whichever comes
     * first, so the given time is an upper bound.
     */
    protected void waitMillis(final int millis) {
        synchronized (gattLock) {
            try {
                sendLog(0, "wait(" + millis + ")");
                gattLock.wait(millis);
            } catch (final InterruptedException e) {
                logException("Sleeping interrupted", e);
            }
        }
    }

    /**
     * Interface for progress listener
     */
    @Override
    public void onProgressChanged() {
        // Only the secondary percent decides whether anything is reported; values from -1 to -7
        // are states, others are a 0 to 100 percentage.
        final OadProgressTracker tracker = this.uploadProgress;
        final int progress = tracker.getSecondaryPercent();

        // Repeated values are dropped before the broadcast, so listeners also see each value only
        // once in a row.
        if (lastProgress == progress)
            return;
        lastProgress = progress;

        sendProgress(tracker);

        // Notifications are disabled, only the broadcast is sent.
        if (silentMode) {
            return;
        }

        // Don't update the notification more often than every 250 ms.
        final long now = SystemClock.elapsedRealtime();
        // Updates closer than 250 ms are skipped, except the final states -6 and -7: 42 percent
        // arriving 100 ms after the last update is broadcast but not shown, while -6 always is.
        if (now - lastNotifyTime < 250 && progress != -6 && progress != -7)
            return;
        lastNotifyTime = now;

        final String address = deviceAddress;
        final String name = deviceName != null ? deviceName : getString(R.string.oad_unknown_name);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload).setOnlyAlertOnce(true);

        // Notification progress: the notification must have setOnlyAlertOnce( true ) set, if not here may be many notification with a progress bar (one for each progress change).
        builder.setColor(Color.GRAY);

        // Only the listed state values get their own notification; any other value, including
        // states such as -3, falls to the default and is drawn as an upload percentage.
        switch (progress) {
            case -6: // completed
                builder.setOngoing(false)
                        .setContentTitle(getString(R.string.oad_status_completed))
                        .setSmallIcon(android.R.drawable.stat_sys_upload_done).setContentText(getString(R.string.oad_status_completed_msg)).setAutoCancel(true).setColor(0xFF00B81A);
                break;
            case -7: // aborted
                builder.setOngoing(false)
                        .setContentTitle(getString(R.string.oad_status_aborted))
                        .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                        .setContentText(getString(R.string.oad_status_aborted_msg)).setAutoCancel(true);
                break;
            case -1: // connecting
                builder.setOngoing(true).setContentTitle(getString(R.string.oad_status_connecting))
                        .setContentText(getString(R.string.oad_status_connecting_msg, name)).setProgress(100, 0, true);
                break;
            case -2: // starting
                builder.setOngoing(true).setContentTitle(getString(R.string.oad_status_starting))
                        .setContentText(getString(R.string.oad_status_starting_msg)).setProgress(100, 0, true);
                break;
            case -4: // validating
                builder.setOngoing(true).setContentTitle(getString(R.string.oad_status_validating))
                        .setContentText(getString(R.string.oad_status_validating_msg)).setProgress(100, 0, true);
                break;
            case -5: // disconnecting
                builder.setOngoing(true).setContentTitle(getString(R.string.oad_status_disconnecting))
                        .setContentText(getString(R.string.oad_status_disconnecting_msg, name)).setProgress(100, 0, true);
                break;
            default:
                // With one part the plain uploading title is used; with parts 2 of 3 the title is
                // formatted with current part 2 and total 3.
                final String title = tracker.getPartsTotal() == 1 ? getString(R.string.oad_status_uploading) : getString(R.string.oad_status_uploading_part, tracker.getPartCurrent(), tracker.getPartsTotal());
                final String text = getString(R.string.oad_status_uploading_msg, name);
                builder.setOngoing(true).setContentTitle(title).setContentText(text).setProgress(100, progress, false);
                break;
        }

        // When user press the notification, open the activity returned by getActivityClass().
        final Intent resultIntent = new Intent(this, getActivityClass());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", address);
        resultIntent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_NAME", name);
        resultIntent.putExtra("melvivan.android.oad.extra.EXTRA_PROGRESS", progress);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the activity always receives the latest progress.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // If the transfer is still in progress the "ABORT" action will be shown
        if (progress != -7 && progress != -6) {
            // The abort button sends a system broadcast limited to this package, with action 2 and
            // this instance's token; notificationActionReceiver accepts it only when the token
            // matches.
            final Intent pauseIntent = new Intent("melvivan.android.oad.broadcast.BROADCAST_ACTION");
            pauseIntent.setPackage(getPackageName());
            pauseIntent.putExtra("melvivan.android.oad.extra.EXTRA_ACTION", 2);
            pauseIntent.putExtra("melvivan.android.oad.extra.EXTRA_TOKEN", actionToken);
            final PendingIntent pauseButtonIntent = PendingIntent.getBroadcast(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_action_notify_cancel, getString(R.string.oad_action_abort), pauseButtonIntent);
        }

        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert manager != null;
        // Posting under the fixed id 528 replaces the previous status notification instead of
        // adding one.
        manager.notify(528, builder.build());
    }

    /**
     * The error is always broadcast; the notification is skipped in silent mode.
     */
    private void showErrorNotification(final int message) {
        broadcastError(message);

        // Notifications are disabled, only the broadcast is sent.
        if (silentMode) {
            return;
        }

        final String address = deviceAddress;
        final String name = deviceName != null ? deviceName : getString(R.string.oad_unknown_name);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload).setOnlyAlertOnce(true);

        // Notification progress: the notification must have setOnlyAlertOnce( true ) set, if not here may be many notification with a progress bar (one for each progress change).
        builder.setColor(Color.RED);

        builder.setOngoing(false)
                .setContentTitle(getString(R.string.oad_status_error))
                .setSmallIcon(android.R.drawable.stat_sys_upload_done).setContentText(getString(R.string.oad_status_error_msg)).setAutoCancel(true);

        // When user press the notification, open the activity returned by getActivityClass().
        final Intent resultIntent = new Intent(this, getActivityClass());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", address);
        resultIntent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_NAME", name);
        // The progress extra carries the raw error code here, not a percentage.
        resultIntent.putExtra("melvivan.android.oad.extra.EXTRA_PROGRESS", message);
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(528, builder.build());
    }

    /**
     * The data extra carries getSecondaryPercent, the value that drives the notification, while
     * the secondary-progress extra carries getPercent.
     */
    private void sendProgress(final OadProgressTracker progress) {
        final Intent intent = new Intent("melvivan.android.oad.broadcast.BROADCAST_PROGRESS");
        intent.putExtra("hanjoy.android.oad.extra.EXTRA_DATA", progress.getSecondaryPercent());
        intent.putExtra("melvivan.android.oad.extra.SECONDARY_PROGRESS", progress.getPercent());
        intent.putExtra("melvivan.android.oad.extra.SENT_BTYES", progress.getSentBytes());
        intent.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("melvivan.android.oad.extra.EXTRA_PART_CURRENT", progress.getPartCurrent());
        intent.putExtra("melvivan.android.oad.extra.EXTRA_PARTS_TOTAL", progress.getPartsTotal());
        intent.putExtra("melvivan.android.oad.extra.EXTRA_SPEED_B_PER_MS", progress.getRecentSpeed());
        intent.putExtra("melvivan.android.oad.extra.EXTRA_AVG_SPEED_B_PER_MS", progress.getAverageSpeed());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends the log broadcast.
     */
    void sendLog(final int level, final String message) {
        // Messages get an "[OAD] " prefix and carry the level unchanged, along with the device
        // address.
        final String fullMessage = "[OAD] " + message;
        final Intent broadcast = new Intent("melvivan.android.oad.broadcast.BROADCAST_LOG");
        broadcast.putExtra("melvivan.android.oad.extra.EXTRA_LOG_INFO", fullMessage);
        broadcast.putExtra("melvivan.android.oad.extra.EXTRA_LOG_LEVEL", level);
        broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Bit 14 is tested first, then 15, then 13. 0x4085 is sent as 0x85 with type 2, 0x8008 as 0x08
     * with type 1, and 0x1010 (4112) keeps its full value with type 0 because none of the three
     * bits is set.
     */
    private void broadcastError(final int error) {
        final Intent broadcast = new Intent("melvivan.android.oad.broadcast.BROADCAST_ERROR");

        if ((error & (1 << 14)) > 0) {
            final int errorNumber = error & ~(1 << 14);
            broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DATA", errorNumber);
            broadcast.putExtra("melvivan.android.oad.extra.EXTRA_ERROR_TYPE", 2);
        } else if ((error & (1 << 15)) > 0) {
            final int errorNumber = error & ~(1 << 15);
            broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DATA", errorNumber);
            broadcast.putExtra("melvivan.android.oad.extra.EXTRA_ERROR_TYPE", 1);
        } else if ((error & (1 << 13)) > 0) {
            broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DATA", error);
            broadcast.putExtra("melvivan.android.oad.extra.EXTRA_ERROR_TYPE", 3);
        } else {
            broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DATA", error);
            broadcast.putExtra("melvivan.android.oad.extra.EXTRA_ERROR_TYPE", 0);
        }

        broadcast.putExtra("hanjoy.android.oad.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * 用户操作，广播接收器
     */
    private BroadcastReceiver userActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing action extra reads as 0 and is handled as pause.
            final int action = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_ACTION", 0);
            logInfo("User action received: " + action);

            switch (action) {
                case 0: // pause
                    sendLog(15, "[Broadcast] Pause action received");
                    if(oadController != null)
                        oadController.onIapStarted();
                    break;
                case 1: // resume
                    sendLog(15, "[Broadcast] Resume action received");
                    if(oadController != null)
                        oadController.onIapFinished();
                    break;
                case 2: // abort
                    sendLog(15, "[Broadcast] Abort action received");
                    // aborted is set before the procedure is told, so the two abort checks in
                    // onHandleIntent see it even when no procedure exists yet.
                    aborted = true;
                    if(oadController != null)
                        oadController.onIapFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes notification actions carrying this instance's token to the user action receiver.
     */
    private final BroadcastReceiver notificationActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A different service instance has a different random token, so an abort button left
            // over from it is ignored here.
            if (actionToken.equals(intent.getStringExtra("melvivan.android.oad.extra.EXTRA_TOKEN")))
                userActionReceiver.onReceive(context, intent);
        }
    };

    /**
     * Receives the ACL events of the updated device and passes its bond state to the running procedure.
     */
    private BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Bond state is read from the device when the ACL event arrives. A state of
            // BOND_BONDING is not passed on, so the procedure sees only settled states.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (!device.getAddress().equals(deviceAddress)) {
                return;
            }

            final int bondState = device.getBondState();
            if (bondState == BluetoothDevice.BOND_BONDING) {
                return;
            }
            if (oadController != null) {
                oadController.onBondStateChanged(bondState);
            }
        }
    };

    /**
     * Logs the bond state changes of the updated device.
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Bond changes of the updated device are only logged and broadcast at level 0; they do
            // not reach the procedure through this receiver.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (!device.getAddress().equals(deviceAddress)) {
                return;
            }

            final String action = intent.getAction();
            logInfo("Action received: " + action);

            sendLog(0, "[Broadcast] Action received: " + action);
        }
    };

    /**
     * Logs the message as an error.
     *
     * @param message the message to be logged
     */
    private void logError(final String message) {
        MelvivanLog.error(TAG, message);
    }

    /**
     * Logs the message together with the exception.
     *
     * @param message the message to be logged
     */
    private void logException(final String message, final Throwable e) {
        // Written at debug level together with the throwable, whatever the value of logEnabled.
        MelvivanLog.debug(TAG, message, e);
    }

    /**
     * Logs the message as a warning. This is ignored if logging is disabled.
     *
     * @param message the message to be logged
     */
    private void logDebug(final String message) {
        if (logEnabled){
            MelvivanLog.warn(TAG, message);
        }
    }

    /**
     * Logs the message as info. This is ignored if logging is disabled.
     *
     * @param message the message to be logged
     */
    private void logInfo(final String message) {
        if (logEnabled){
            MelvivanLog.info(TAG, message);
        }
    }
}

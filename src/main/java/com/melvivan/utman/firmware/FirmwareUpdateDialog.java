/*
 * Pushes a firmware image file to the selected device over Bluetooth LE in numbered 16-byte blocks
 * and shows progress in a dialog. onCreateDialog resolves the image path and calls startProcedure,
 * which wraps the device's GATT in a queue and calls initServices. After a 3-second delay,
 * locateOadCharacteristics runs on a worker thread: it finds the update service, queries the
 * target's image info, writes connection parameters, loads the file, then calls startProgramming
 * on the handler. The device then notifies which block it wants, and
 * ProgramListener.onValueChanged answers through programBlock. FirmwareHandler's one-second
 * watchdog, ProgressPoller and StatsTimerTask share the programming flag and blockState across the
 * main, worker and timer threads.
 */
package com.melvivan.utman.firmware;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.common.FirmAlertDialogBuilder;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.widget.FloatingNumProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.touch.BytesFormatter;
import app.touch.SettingStore;

/**
 * Create it through newInstance, because onCreate reads its version and flag from the argument
 * bundle without a null check.
 */
public class FirmwareUpdateDialog extends DialogFragment {
  private static final String TAG = "FirmwareUpdateDialog";
  private TextView alertTv;
  private TextView titleTv;
  private TextView messageTv;
  private FloatingNumProgressBar progressBar;
  private Button interactButton;
  private View bottomPlaceHolder;
  private TextView extraMsgView;

  /**
   * Set in onCreateDialog; when resolveFirmwarePath returns null, startProcedure is never called.
   */
  private String firmwarePath;
  /**
   * The procedure field picks which of these two queues carries writes; onCreate fixes it at 2,
   * which selects gattQueue.
   */
  private BleGattQueue leService;
  private BleGattQueue gattQueue;
  /**
   * Filled once in initServices, then scanned by locateOadCharacteristics on its worker thread.
   */
  private List<BluetoothGattService> services;
  /**
   * Both hold the characteristics of the same matched service. Primary index 0 is the image-info
   * characteristic and index 1 the block characteristic; secondary index 1 receives the connection
   * parameters.
   */
  private List<BluetoothGattCharacteristic> oadCharsPrimary;
  private List<BluetoothGattCharacteristic> oadCharsSecondary;
  // 1: programming through leService, 2: programming through gattQueue
  private int procedure = 0;
  private BroadcastReceiver receiver;
  private ButtonListener buttonListener;
  private HJDevice device;
  /**
   * Set in initServices. The 4-second connect countdown and the 30-minute cap in updateStats both
   * measure from it.
   */
  private long procedureStartTime;

  /**
   * Holds the fragment weakly, so pending delayed messages do not keep it reachable. Messages that
   * arrive after the fragment is removed or detached are dropped.
   */
  private static class FirmwareHandler extends Handler {
    private WeakReference<FirmwareUpdateDialog> reference;
    /**
     * Counts consecutive stalled watchdog ticks; it lives on the handler, so it carries across a
     * characteristic-lookup restart.
     */
    private int retryCount = 0;

    FirmwareHandler(FirmwareUpdateDialog t) {
      reference = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
      FirmwareUpdateDialog t = reference.get();
      if (t == null || !t.isAdded() || t.isRemoving()) {
        return;
      }
      switch (msg.what) {
        // scan / connect countdown
        case 49168:
          if (msg.arg1 == 1) {
            int dmsec = (int) (DateUtils.currentTimeMillis() - t.procedureStartTime);
            if (dmsec > 4000) {
              t.showStatus("cannot connect to ble service", true, false);
              break;
            }
            t.setTitle(
                String.format(
                    Locale.getDefault(),
                    "try to connect ble service(%ds)",
                    (4000 - dmsec) / 1000),
                0);
            Message mDelay = Message.obtain();
            mDelay.what = 49168;
            mDelay.arg1 = 1;
            sendMessageDelayed(mDelay, 450);
            break;
          }
          // Once scanTimeoutMs has passed, the scan countdown stops re-posting and leaves the last
          // title in place.
          int dmsec = (int) (DateUtils.currentTimeMillis() - t.scanStartTime);
          if (dmsec > t.scanTimeoutMs) {
            break;
          }
          t.setTitle(
              String.format(
                  Locale.getDefault(), "scanning:%ds", (t.scanTimeoutMs - dmsec) / 1000),
              0);
          sendEmptyMessageDelayed(49168, 450);
          break;
        // re-connect timeout
        case 49472:
          // startProcedure removes this message if it is still pending, so this runs only if
          // nothing started in time.
          t.unregisterReceiverSafely();
          t.showStatus("re-connect timeout", true, false);
          break;
        // block acknowledge watchdog
        case 49169:
          // Returning here, instead of re-posting, is what ends the watchdog after programming
          // stops.
          if (!t.programming) {
            MelvivanLog.info(TAG, "programming is finished.");
            return;
          }
          // A stall means the block index has not moved since the previous one-second tick.
          if (t.lastAckBlock == t.blockState.blockIndex) {
            MelvivanLog.info(
                TAG,
                "detect, retry %d times, block:%d;",
                retryCount + 1,
                t.blockState.blockIndex);
            // While no block has advanced (lastAckBlock 0), up to three stalled ticks restart
            // characteristic lookup instead of resending. Once blocks have advanced, up to three
            // stalled ticks resend the current block. After that the watchdog stops programming
            // and shows the timeout failure.
            if (retryCount++ < 3) {
              // programming is cleared before the lookup restarts so that the lookup's own
              // startProgramming call runs again and re-arms this watchdog. Nothing is re-posted
              // here.
              if (t.lastAckBlock == 0) {
                t.programming = false;
                if (t.timer != null) {
                  t.timer.cancel();
                }
                if (t.statsTask != null) {
                  t.statsTask.cancel();
                }
                t.locateOadCharacteristics();
                break;
              }
            }
            // retryCount was already incremented above, so resend ticks see 1, 2 and 3, and the
            // fourth stall sees 4 and fails.
            if (retryCount <= 3 && t.lastAckBlock > 0) {
              t.programBlock(t.blockState.blockIndex);
              sendEmptyMessageDelayed(49169, 1000);
            } else {
              t.stopProgramming();
              t.showStatusRes(R.string.fw_update_failed_for_timeout, true, false);
            }
            break;
          }
          // Progress was made, so record the new index, clear the stall count and re-arm.
          t.lastAckBlock = t.blockState.blockIndex;
          retryCount = 0;
          sendEmptyMessageDelayed(49169, 1000);
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  }

  /**
   * Worker threads (the lookup thread, ProgressPoller) post UI work through this handler so it
   * runs on the looper the handler was bound to when the fragment was constructed.
   */
  private FirmwareHandler handler = new FirmwareHandler(this);

  private BluetoothGattCallback gattCallback =
      new BluetoothGattCallback() {
        // On success, builds a fresh queue around the discovered GATT; initServices receives the
        // status in either case.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
          MelvivanLog.info(TAG, "onServiceDiscovered, gatt:%s; status:%d.", status);
          if (status == BluetoothGatt.GATT_SUCCESS) {
            gattQueue = new BleGattQueue(getContext(), gatt);
          }
          initServices(status);
        }

        @Override
        public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
          super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(
            final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
          super.onCharacteristicChanged(gatt, characteristic);
          // Notifications are forwarded with error 0; ProgramListener decides by UUID what they
          // mean.
          if (charListener != null) {
            charListener.onValueChanged(
                characteristic.getUuid().toString(), characteristic.getValue(), 0);
          }
        }

        @Override
        public void onDescriptorWrite(
            BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
          super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
          MelvivanLog.info(
              TAG,
              "onConnectionStateChange, status:%d; new state:%d.",
              status,
              newState);

          if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
              // A bonded device gets discovery 1600 ms later through the handler. An unbonded one
              // blocks this callback thread for 600 ms and then discovers directly.
              if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                handler.postDelayed(() -> retryDiscovery(gatt), 1600);
              } else {
                sleepQuietly(600);
                discoverServices(gatt);
              }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              // A clean disconnect with success status is still reported as a failed update.
              showStatusRes(R.string.fw_update_failed_for_gatt_disconnected, true, false);
            }
          } else {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              showStatus(
                  String.format(Locale.getDefault(), "gatt failed(%d), disconnected.", status),
                  true,
                  false);
            }
          }
        }

        private void retryDiscovery(BluetoothGatt gatt) {
          discoverServices(gatt);
        }
      };

  private void discoverServices(BluetoothGatt gatt) {
    gatt.discoverServices();
  }

  /**
   * The catch only logs, so an interrupted sleep returns early and the caller goes on as if the
   * full delay had passed.
   */
  private void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      MelvivanLog.error(TAG, e, "sleep:%d ms; interrupted.", millis);
    }
  }

  /**
   * Chosen by the interact button's current label after the dialog is dismissed.
   */
  public interface ButtonListener {

    void onConfirm();

    void onCancel();
  }

  /**
   * Receives characteristic notifications and write outcomes; startProcedure hands this dialog's
   * instance to the device.
   */
  public interface FirmwareListener {
    void onValueChanged(String uuid, byte[] value, int error);

    void onDisconnected(String uuid, int reason);

    void onWriteResult(BluetoothGattCharacteristic characteristic, int status);

    void onStatus(String uuid, int status);
  }

  private FirmwareListener charListener = new ProgramListener();

  private String fwVersion;
  private boolean forceOfficial;
  private BluetoothGattCharacteristic imageInfoChar = null;
  private BluetoothGattCharacteristic blockChar = null;
  private BluetoothGattCharacteristic connParamChar = null;
  /**
   * Holds up to 262144 bytes of image. Each block is a 16-byte slice, so block indices up to 16383
   * stay inside it.
   */
  private final byte[] imageBuffer = new byte[262144];
  // 2 bytes block index + 16 bytes payload
  private final byte[] blockBuffer = new byte[18];
  /**
   * fileImage is parsed from the file header in loadImageFile; targetImage is filled from the
   * device's image-info notifications.
   */
  private ImageInfo fileImage = new ImageInfo();
  private ImageInfo targetImage = new ImageInfo();
  private Timer timer = null;
  private BlockState blockState = new BlockState();
  private TimerTask statsTask = null;
  private boolean oadReady = false;
  /**
   * Gates programBlock, the watchdog and the poller loop. startProgramming sets it;
   * stopProgramming and the watchdog's lookup restart clear it.
   */
  private boolean programming = false;
  /**
   * The block index at the last stats post, used by ProgressPoller to throttle refreshes;
   * BlockState.reset zeroes it.
   */
  private int lastStatsBlock = -1;
  /**
   * Stays -1 until the delayed init sets it to 0. onDisconnected treats a negative value as "not
   * started yet" and still reports the disconnect.
   */
  private int lastAckBlock = -1;
  /**
   * Only affects the "(n/m)" indicator and the finish branch in programBlock; onCreate sets it to
   * 1.
   */
  private int imageCount;
  private long scanStartTime;
  private int scanTimeoutMs;
  /**
   * Written on whichever thread runs programBlock and read by the runnable posted to the handler.
   */
  private int progressPercent = 0;

  public static FirmwareUpdateDialog newInstance(String version, boolean forceOfficial) {
    FirmwareUpdateDialog dlg = new FirmwareUpdateDialog();

    Bundle bundle = new Bundle();
    bundle.putString("fw_version", version);
    bundle.putBoolean("force_official", forceOfficial);
    dlg.setArguments(bundle);

    return dlg;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Fixed before super.onCreate so every later branch on procedure sees 2.
    procedure = 2;
    imageCount = 1;
    forceOfficial = getArguments().getBoolean("force_official");
    fwVersion = getArguments().getString("fw_version");
    MelvivanLog.info(TAG, "onCreate, procedure:%d.", procedure);
    super.onCreate(savedInstanceState);
  }

  /**
   * Hides the button and cancels any pending re-connect timeout. It then wraps the device's
   * current GATT in a new queue and enters initServices as if discovery had just succeeded.
   */
  private void startProcedure() {
    setButtonState(false, -1);
    if (device != null) {
      if (handler.hasMessages(49472)) {
        handler.removeMessages(49472);
      }
      device.setCharChangeListener(charListener);
      gattQueue = new BleGattQueue(getContext(), device.getGatt());
      initServices(BluetoothGatt.GATT_SUCCESS);
    } else {
      showStatusRes(R.string.oad_status_disconnecting, true, false);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MelvivanLog.info(TAG, "onCreateDialog");
    FirmAlertDialogBuilder builder = new FirmAlertDialogBuilder(getContext());
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.flexible_progress_dialog2, null, false);
    titleTv = (TextView) view.findViewById(R.id.fp_dialog_title);
    messageTv = (TextView) view.findViewById(R.id.fp_dialog_message);
    progressBar = (FloatingNumProgressBar) view.findViewById(R.id.fp_dialog_progressbar);
    interactButton = (Button) view.findViewById(R.id.fp_dialog_interact_btn);
    bottomPlaceHolder = view.findViewById(R.id.bottom_place_holder);
    extraMsgView = (TextView) view.findViewById(R.id.extra_msg);
    alertTv = (TextView) view.findViewById(R.id.fp_dialog_alert);

    alertTv.setVisibility(View.VISIBLE);
    titleTv.setVisibility(View.VISIBLE);
    progressBar.setIndeterminate(true);
    setTitle("Preparing...", 0);

    HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
    if (dev != null) {
      device = dev;
      // isCompat is false, so the file name is chosen by the device's current slot.
      firmwarePath = resolveFirmwarePath(getContext(), dev, fwVersion, false);
      if (firmwarePath != null) {
        startProcedure();
      }
    } else {
      showStatusRes(R.string.oad_status_disconnecting, true, false);
    }

    interactButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is dismissed before dispatch; the label decides which callback runs, and
            // every status update sets it to confirm.
            dismiss();
            if (interactButton.getText().equals(getString(R.string.confirm))
                && buttonListener != null) {
              buttonListener.onConfirm();
            } else if (interactButton.getText().equals(getString(R.string.cancel))
                && buttonListener != null) {
              buttonListener.onCancel();
            }
          }
        });
    AlertDialog dlg = builder.setView(view).create();
    dlg.setOnKeyListener(
        new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Both the down and up events of a single back press have repeat count 0 and are
            // consumed, so back does not close the dialog; the button is the way out.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
              return true;
            }
            return false;
          }
        });
    return dlg;
  }

  /**
   * Joins the firmware directory (with "P" appended when the firmware_debug setting is on), the
   * module's hex version and a file name, then appends fwVersion. A device on slot A gets
   * dataImgB.bin and any other slot gets dataImgA.bin, unless isCompat forces dataCompatImg.bin.
   * Returns null, after showing a failure, when the device has no firmware info.
   */
  public String resolveFirmwarePath(
      Context context, HJDevice hjDevice, String fwVersion, boolean isCompat) {
    FirmwareInfo info = hjDevice.getFirmwareInfo();
    if (info == null) {
      MelvivanLog.warn(TAG, "dev info fetch failed.");
      showStatusRes(R.string.fw_update_failed_cannot_get_fw_info, true, false);
      return null;
    }
    String serverPath = ServerConfig.firmwareDir;
    if ((boolean) SettingStore.getInstance(context).get("firmware_debug", false)) {
      serverPath += "P";
    }
    String moduleVersion = FirmwareUtils.getHexVersion(hjDevice);
    String firmwarePath =
        FileUtils.appendVersion(
            FileUtils.joinPaths(
                new String[] {
                  serverPath,
                  moduleVersion,
                  isCompat
                      ? "dataCompatImg.bin"
                      : (info.image == FirmwareInfo.ImageSlot.A
                          ? "dataImgB.bin"
                          : "dataImgA.bin")
                }),
            fwVersion);
    return firmwarePath;
  }

  /**
   * The button and the placeholder/extra-message row are shown as alternatives; resId is only
   * applied when showing.
   */
  private void setButtonState(boolean show, int resId) {
    interactButton.setVisibility(show ? View.VISIBLE : View.GONE);
    bottomPlaceHolder.setVisibility(show ? View.GONE : View.VISIBLE);
    extraMsgView.setVisibility(show ? View.GONE : View.VISIBLE);
    if (show) {
      interactButton.setText(resId);
    }
  }

  /**
   * Handles two notifications. Image-info replies fill targetImage; block notifications from the
   * device name the next block it wants while programming.
   */
  class ProgramListener implements FirmwareListener {

    @Override
    public void onValueChanged(final String uuid, byte[] value, int err) {
      if (isRemoving() || !isAdded()) {
        return;
      }
      if (imageInfoChar == null) {
        return;
      }
      if (uuid.equals(imageInfoChar.getUuid().toString())) {
        if (value == null || value.length < 4) {
          MelvivanLog.warn(TAG, "data change callback, value ERROR for %s.", uuid);
          return;
        }
        // The value is little-endian: value[1] is the high byte. For {0x03, 0x00, 0x00, 0x10},
        // versionBits is 3, which is odd and so type B, and blockUnits is 0x1000 = 4096.
        targetImage.versionBits =
            (short) bytesToInt(value[1], value[0]);
        targetImage.imageType = (targetImage.versionBits & 0x01) == 1 ? 'B' : 'A';
        targetImage.blockUnits = bytesToInt(value[3], value[2]);
        // With a null view this updates nothing on screen; targetImage has already been stored
        // above.
        showImageInfo(null, targetImage);
      }
      // blockChar is set together with imageInfoChar, so the null check above covers it. Example:
      // bytes {0x2A, 0x01} request block 0x012A = 298.
      if (uuid.equals(blockChar.getUuid().toString()) && programming) {
        int nextBlock =
            (((value[1] << 8) & 0xff00) + ((int) value[0] & 0xff));
        programBlock(nextBlock);
      }
    }

    @Override
    public void onDisconnected(String uuid, int cause) {
      MelvivanLog.info(TAG, "onDisconnected.");
      // The watchdog is cancelled first, so a disconnect is never also reported as a timeout.
      if (handler.hasMessages(49169)) {
        handler.removeMessages(49169);
      }
      if (programming || lastAckBlock < 0) {
        handleDisconnect(cause);
      }
    }

    @Override
    public void onWriteResult(BluetoothGattCharacteristic characteristic, int status) {
      // The queue is told the status first so it can continue; a non-success status also raises a
      // toast.
      if (gattQueue != null) {
        gattQueue.onWriteResult(status);
      }
      if (status != BluetoothGatt.GATT_SUCCESS) {
        Toast.makeText(getContext(), "GATT error: status=" + status, Toast.LENGTH_SHORT)
            .show();
      }
    }

    @Override
    public void onStatus(String uuid, int status) {
    }
  }

  /**
   * The match is on the exact lowercase UUID string, as produced by UUID.toString.
   */
  public static boolean isOadService(BluetoothGattService service) {
    return service
            .getUuid()
            .toString()
            .compareTo("f000ffc0-0451-4000-b000-000000000000")
        == 0;
  }

  /**
   * Bit 0 of versionBits selects slot A or B, and the rest is the version shown by showImageInfo.
   * blockUnits counts 4-byte units.
   */
  private class ImageInfo {
    short versionBits;
    int blockUnits;
    Character imageType;
    byte[] revision = new byte[4];
  }

  /**
   * blockCount is the number of 16-byte blocks, blockUnits / 4. Example: 4096 units = 16384 bytes
   * = 1024 blocks.
   */
  private class BlockState {
    int offset = 0;
    short blockIndex = -1;
    short blockCount = 0;
    int elapsedMs = 0;

    /**
     * Also zeroes the outer lastStatsBlock. Call it only after fileImage is parsed, because
     * blockCount is derived from fileImage.
     */
    void reset() {
      offset = 0;
      blockIndex = 0;
      elapsedMs = 0;
      lastStatsBlock = 0;
      blockCount = (short) (fileImage.blockUnits / 4);
    }
  }

  /**
   * Runs on its own thread until programming clears. Every 450 ms it posts updateStats, but past
   * block 5 only after another 100 blocks. Example: last 200, now 250 gives 50 / 100 = 0, so skip;
   * at 300 it posts.
   */
  private class ProgressPoller implements Runnable {
    @Override
    public void run() {
      while (programming) {
        try {
          Thread.sleep(450);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if ((blockState.blockIndex - lastStatsBlock) / 100 <= 0 && blockState.blockIndex >= 5)
          continue;
        lastStatsBlock = blockState.blockIndex;
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                updateStats();
              }
            });
      }
    }
  }

  /**
   * elapsedMs counts timer ticks, not wall-clock time. With a zero initial delay the first second
   * is counted as soon as programming starts.
   */
  private class StatsTimerTask extends TimerTask {
    @Override
    public void run() {
      if (blockState != null) {
        blockState.elapsedMs += 1000;
      }
    }
  }

  /**
   * Clearing the field keeps a later call from unregistering the same receiver twice.
   */
  private void unregisterReceiverSafely() {
    if (receiver != null) {
      getContext().unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * The report goes through the handler because disconnect callbacks may arrive off the main
   * thread.
   */
  private void handleDisconnect(int cause) {
    stopProgramming();
    if (procedure == 2) {
      handler.post(() -> reportDisconnected(cause));
    }
  }

  private void reportDisconnected(int reason) {
    showFormattedStatus(false, R.string.fw_update_dev_disconnected, reason);
  }

  /**
   * Both resource helpers bail out without a context, since getString needs one.
   */
  private void showFormattedStatus(boolean showProgress, int resId, Object... args) {
    if (getContext() == null) {
      return;
    }
    showStatus(getString(resId, args), true, showProgress);
  }

  private void showStatusRes(int resId, boolean topAlert, boolean showProgress) {
    if (getContext() == null) {
      return;
    }
    showStatus(getString(resId), topAlert, showProgress);
  }

  /**
   * Hops to the UI thread because callers include GATT callbacks and the lookup thread.
   */
  private void showStatus(String text, boolean topAlert, boolean showProgress) {
    if (!isAdded() || isRemoving()) {
      return;
    }
    if (getActivity() != null) {
      getActivity()
          .runOnUiThread(() -> applyStatus(topAlert, text, showProgress));
    }
  }

  /**
   * topAlert shows the text as the title; otherwise it appears in the alert view and the title is
   * hidden. Either way the Confirm button appears.
   */
  private void applyStatus(boolean topAlert, String text, boolean showProgress) {
    if (topAlert) {
      setTitle(text, 0);
      alertTv.setVisibility(View.INVISIBLE);
      titleTv.setVisibility(View.VISIBLE);
    } else {
      alertTv.setText(text);
      alertTv.setVisibility(View.VISIBLE);
      titleTv.setVisibility(View.INVISIBLE);
    }
    setButtonState(true, R.string.confirm);
    progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
  }

  /**
   * first is the high byte: (0x12, 0x34) gives 0x1234 = 4660. The result always lies in 0..65535.
   */
  public static int bytesToInt(byte first, byte second) {
    return ((int) first & 0xff) << 8 | ((int) second & 0xff);
  }

  @Override
  public void onDetach() {
    MelvivanLog.info(TAG, "onDetach");
    unregisterReceiverSafely();
    // stopProgramming cancels the timer only while programming, so statsTask is cancelled again
    // here for the other case.
    stopProgramming();
    if (statsTask != null) {
      statsTask.cancel();
    }
    timer = null;
    super.onDetach();
  }

  /**
   * Clears the scan countdown, records procedureStartTime, and rejects the setup if any service
   * has no characteristics. It then runs the characteristic lookup after a 3000 ms delay.
   */
  private void initServices(int status) {
    if (handler.hasMessages(49168)) {
      handler.removeMessages(49168);
      setTitle("Bt Gatt init...", 0);
    }
    if (procedure == 2) {
      procedureStartTime = DateUtils.currentTimeMillis();
    }
    if (status == BluetoothGatt.GATT_SUCCESS) {
      if (procedure == 2) {
        services = gattQueue.getServices();
      } else {
        services = leService.getServices();
      }
      // An empty service list ends the procedure with only a log line and no status shown.
      if (services == null || services.size() == 0) {
        MelvivanLog.warn(TAG, "initBtGatt, NONE GATT service.");
        return;
      }
      for (int i = 0; i < services.size(); i++) {
        List<BluetoothGattCharacteristic> characters = services.get(i).getCharacteristics();
        if (characters.size() == 0) {
          showStatus("No characteristics found for this service !", true, false);
          return;
        }
      }
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || isRemoving() || isDetached()) {
                return;
              }
              setTitle("finding service...", 0);
              setProgressIndeterminate(false);
              // Starting both at 0 is what the watchdog reads as "no block has advanced yet".
              blockState.blockIndex = 0;
              lastAckBlock = 0;
              locateOadCharacteristics();
            }
          },
          3000);
    } else {
      Toast.makeText(getContext(), "gatt service discover failed", Toast.LENGTH_LONG)
          .show();
    }
  }

  private void setProgressIndeterminate(boolean indeterminate) {
    progressBar.setIndeterminate(indeterminate);
    if (!indeterminate) {
      progressBar.setMax(100);
    }
  }

  /**
   * Runs on a new thread because it sleeps and prepareOad may retry blocking writes. The first
   * service matching isOadService wins; if none matches, oadReady stays as it was and nothing
   * further happens.
   */
  private void locateOadCharacteristics() {
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                for (int i = 0; i < services.size(); i++) {
                  BluetoothGattService service = services.get(i);
                  if (isOadService(service)) {
                    oadCharsPrimary = service.getCharacteristics();
                    oadCharsSecondary = service.getCharacteristics();
                    MelvivanLog.info(
                        TAG, "Found TI OAD Service:%s.", service.getUuid().toString());
                    break;
                  } else {
                    MelvivanLog.info(TAG, "initService, uuid:" + service.getUuid().toString());
                  }
                }
                if (oadCharsPrimary != null && oadCharsSecondary != null) {
                  oadReady = oadCharsPrimary.size() >= 2 && oadCharsSecondary.size() >= 2;
                }
                if (oadReady) {
                  imageInfoChar = oadCharsPrimary.get(0);
                  blockChar = oadCharsPrimary.get(1);
                  // Block writes go without response; the device's block notifications pace the
                  // transfer instead.
                  blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                  if (procedure == 2) {
                    gattQueue.setNotification(blockChar, true);
                  } else if (procedure == 1) {
                    leService.setNotification(blockChar, true);
                  }
                  connParamChar = oadCharsSecondary.get(1);
                  try {
                    // Waits 120 ms before preparing and 880 ms after, about one second in all,
                    // before the file is loaded.
                    Thread.sleep(120);
                    prepareOad();
                    Thread.sleep(880);
                    if (!isDetached() && loadImageFile(firmwarePath, false)) {
                      handler.post(
                          new Runnable() {
                            @Override
                            public void run() {
                              displayFileInfo();
                              // After a watchdog restart programming is false, so this starts a
                              // new pass from the header write.
                              if (!programming) startProgramming();
                            }
                          });
                    }
                  } catch (InterruptedException e) {
                    MelvivanLog.debug(
                        TAG, "delay before build conn or load file, failed.", e);
                  }
                }
              }
            })
        .start();
  }

  private void prepareOad() {
    if (oadReady) {
      queryTargetImageInfo();
      writeConnectionParams();
    } else {
      showStatusRes(R.string.fw_update_failed_for_oad_init, true, false);
    }
    // The queue's timer is cancelled after both setup writes on either branch.
    if (procedure == 2) {
      gattQueue.cancelTimer();
    } else if (procedure == 1) {
      leService.cancelTimer();
    }
  }

  /**
   * Writes a 12-byte header: version and block units little-endian, 4 revision bytes, then 4 zero
   * bytes. It then arms the watchdog one second out, starts the poller thread and the per-second
   * stats timer.
   */
  private void startProgramming() {
    programming = true;
    byte[] value = new byte[12];
    value[0] = lowByte(fileImage.versionBits);
    value[1] = highByte(fileImage.versionBits);
    value[2] = lowByte((short) fileImage.blockUnits);
    value[3] = highByte((short) fileImage.blockUnits);
    System.arraycopy(fileImage.revision, 0, value, 4, 4);
    imageInfoChar.setValue(value);
    if (procedure == 2) {
      gattQueue.writeCharacteristic(imageInfoChar);
    } else {
      leService.writeCharacteristic(imageInfoChar);
    }
    handler.sendEmptyMessageDelayed(49169, 1000);
    new Thread(new ProgressPoller()).start();
    timer = new Timer();
    statsTask = new StatsTimerTask();
    timer.scheduleAtFixedRate(statsTask, 0, 1000);
  }

  /**
   * Returns at once unless programming, so repeated calls from the watchdog, disconnect and detach
   * are harmless.
   */
  private void stopProgramming() {
    if (!programming) {
      return;
    }
    timer.cancel();
    timer.purge();
    statsTask.cancel();
    statsTask = null;
    if (gattQueue != null) {
      gattQueue.stop();
    }
    programming = false;
  }

  /**
   * isOld reads from app assets instead of the file system. Header bytes 4-5 hold the version, 6-7
   * the block units and 8-11 the revision, all little-endian.
   */
  private boolean loadImageFile(String binPath, boolean isOld) {
    InputStream imageStream;
    try {
      if (isOld) {
        imageStream = getContext().getAssets().open(binPath);
      } else {
        File binFile = new File(binPath);
        imageStream = new FileInputStream(binFile);
      }
      imageStream.read(imageBuffer, 0, imageBuffer.length);
      imageStream.close();
    } catch (IOException e) {
      MelvivanLog.warn(TAG, "file:%s open failed.", binPath);
      showStatusRes(R.string.fw_bin_file_download_failed, true, false);
      return false;
    }

    fileImage.versionBits = (short) bytesToInt(imageBuffer[5], imageBuffer[4]);
    fileImage.blockUnits = bytesToInt(imageBuffer[7], imageBuffer[6]);
    fileImage.imageType = (fileImage.versionBits & 0x0001) == 1 ? 'B' : 'A';
    System.arraycopy(imageBuffer, 8, fileImage.revision, 0, 4);

    // Must follow the header parse because blockCount comes from fileImage.blockUnits.
    blockState.reset();
    return true;
  }

  private synchronized void displayFileInfo() {
    if (!isAdded() || isRemoving()) {
      return;
    }
    showImageInfo(null, fileImage);
    // The comparison only goes to the log; the transfer starts regardless.
    boolean isOK = fileImage.imageType != targetImage.imageType;
    MelvivanLog.info(
        TAG,
        "file:%s(len:%d); target:%s(len:%d) > %s.",
        fileImage.imageType,
        fileImage.blockUnits,
        targetImage.imageType,
        targetImage.blockUnits,
        isOK ? "check okay!" : "Incompatible image type!");
    setTitle("file loaded.", 0);
    SpannableString indicator;
    // With more than one image, slot A counts as the second. With imageCount 1 it is always
    // "(1/1)"; the span bolds the first digit.
    if (imageCount > 1) {
      indicator =
          new SpannableString(
              String.format(
                  Locale.getDefault(),
                  "(%d/%d)",
                  fileImage.imageType.equals('A') ? 2 : 1,
                  imageCount));
    } else {
      indicator = new SpannableString("(1/1)");
    }
    indicator.setSpan(new StyleSpan(Typeface.BOLD), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    extraMsgView.setText(indicator);
  }

  private void setTitle(String text, int minHeightDp) {
    if (titleTv == null || !isAdded() || isRemoving()) {
      return;
    }
    titleTv.setText(text);
    // Callers here pass 0, so padding is never touched.
    if (minHeightDp != 0) {
      titleTv.setPadding(0, 0, 0, DensityUtils.dpToPx(minHeightDp));
    }
  }

  /**
   * Example: versionBits 7 with blockUnits 4096 shows type B, version 3, size 16384. Callers here
   * pass null, so nothing is written.
   */
  private void showImageInfo(TextView tv, ImageInfo img) {
    if (tv != null) {
      int v = img.versionBits >> 1;
      int size = img.blockUnits * 4;
      tv.setText(
          Html.fromHtml(
              String.format(
                  Locale.getDefault(),
                  "Type: %c Ver.: %d Size: %d",
                  img.imageType,
                  v,
                  size)));
    }
  }

  private void writeConnectionParams() {
    // min interval, max interval, latency, supervision timeout
    byte[] value = {
      lowByte((short) 8),
      highByte((short) 8),
      lowByte((short) 12),
      highByte((short) 12),
      0,
      0,
      lowByte((short) 0),
      highByte((short) 0)
    };
    // Each pair is a little-endian short: 8, 12, latency 0 (the two literal zeros), then 0.
    connParamChar.setValue(value);
    MelvivanLog.info(
        TAG, "set connection:%s(%s).", connParamChar.getUuid().toString(), Arrays.toString(value));
    if (procedure == 2) {
      gattQueue.writeCharacteristic(connParamChar);
    } else if (procedure == 1) {
      leService.writeCharacteristic(connParamChar);
    }
  }

  /**
   * Enables image-info notifications, then writes type byte 0 and then 1. A -1 result aborts with
   * a failure message; another failure on A retries, and B's result decides whether to loop.
   * Replies arrive through onValueChanged, so the last one received ends up in targetImage.
   */
  private void queryTargetImageInfo() {
    if (procedure == 2) {
      gattQueue.setNotification(imageInfoChar, true);
    } else if (procedure == 1) {
      leService.setNotification(imageInfoChar, true);
    }
    int result = 1;
    int count = 0;
    // retry until the image requests are accepted, at most 5 attempts
    while (result != BluetoothGatt.GATT_SUCCESS && count < 5) {
      count++;
      // image A
      byte type = 0;
      if (procedure == 2) {
        result = gattQueue.writeCharacteristicValue(imageInfoChar, type);
      } else if (procedure == 1) {
        result = leService.writeCharacteristicValue(imageInfoChar, type);
      }
      MelvivanLog.info(TAG, "getTargetImageInfo[%d], wr imgA:%d;", count, result);
      if (result == -1) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                showStatusRes(R.string.fw_updated_failed_for_target_img_fetching, true, false);
              }
            });
        break;
      } else if (result != BluetoothGatt.GATT_SUCCESS) {
        continue;
      }

      // image B
      type = 1;
      if (procedure == 2) {
        result = gattQueue.writeCharacteristicValue(imageInfoChar, type);
      } else if (procedure == 1) {
        result = leService.writeCharacteristicValue(imageInfoChar, type);
      }
      MelvivanLog.info(TAG, "getTargetImageInfo[%d], wr imgB:%d;", count, result);
      if (result == -1) {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                showStatusRes(R.string.fw_updated_failed_for_target_img_fetching, true, false);
              }
            });
        break;
      }
    }
  }

  private void programBlock(int blockNumber) {
    if (!programming) {
      return;
    }
    // The bound check uses the previously stored index, not blockNumber, so the request itself is
    // not range-checked here.
    if (blockState.blockIndex < blockState.blockCount) {
      programming = true;
      blockState.blockIndex = (short) blockNumber;
      // Example: block 298 starts at offset 298 * 16 = 4768.
      blockState.offset = blockNumber * 16;
      blockBuffer[0] = lowByte(blockState.blockIndex);
      blockBuffer[1] = highByte(blockState.blockIndex);
      boolean success = true;
      try {
        System.arraycopy(
            imageBuffer,
            blockState.offset,
            blockBuffer,
            2,
            16);
      } catch (ArrayIndexOutOfBoundsException aio) {
        aio.printStackTrace();
        success = false;
      }
      MelvivanLog.info(
          TAG,
          "programBlock, TX Block[%d][%d]: %s",
          blockNumber,
          blockState.offset,
          BytesFormatter.format(blockBuffer, true));
      blockChar.setValue(blockBuffer);
      if (procedure == 1) {
        success = leService.writeCharacteristicAsync(blockChar) && success;
      } else if (procedure == 2) {
        success = gattQueue.writeCharacteristicAsync(blockChar) && success;
      }
      if (success) {
        // Example: block 298 of 1024 gives 100 * 299 / 1024 = 29 percent.
        progressPercent = 100 * (blockState.blockIndex + 1) / (int) blockState.blockCount;
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                progressBar.setProgress(progressPercent);
              }
            });
        // The last block cancels the watchdog and finishes on the handler: final stats, stop, then
        // the result.
        if (blockState.blockIndex + 1 >= blockState.blockCount) {
          if (handler.hasMessages(49169)) {
            handler.removeMessages(49169);
          }
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  if (!isAdded() || isRemoving()) {
                    return;
                  }
                  updateStats();
                  stopProgramming();
                  if (procedure == 1
                      && imageCount > 1) {
                    setProgressIndeterminate(true);
                    setTitle("old procedure, finished.", 0);
                  } else {
                    // The success text goes to the alert view with the progress bar left visible.
                    showStatusRes(R.string.fw_update_success_for_new_proc, false, true);
                  }
                }
              });
        }
      } else {
        stopProgramming();
      }
    } else {
      MelvivanLog.warn(
          TAG, "programBlock, block:%d/%d.", blockState.blockIndex, blockState.blockCount);
      stopProgramming();
    }
  }

  private void updateStats() {
    if (!isAdded() || isRemoving()) {
      return;
    }
    // Checked before anything else, so a transfer past 30 minutes from procedureStartTime is
    // stopped even when the stats would not change.
    if (DateUtils.currentTimeMillis() - procedureStartTime > 30 * 60 * 1000) {
      stopProgramming();
      showStatusRes(R.string.fw_update_failed_for_timeout, true, false);
      return;
    }
    if (!programming || blockState.offset <= 0) {
      return;
    }
    // Nothing is shown until one block has been sent and at least one whole second has been
    // counted.
    final int eSec =
        (blockState.elapsedMs /
            1000);
    if (eSec <= 0) {
      return;
    }
    int avgSpeed =
        (blockState.offset /
            (eSec));
    // Scales elapsed time by total over sent bytes: 16384 total with 4096 sent after 8 s gives 32
    // s total and 24 s remaining.
    int wholeTime =
        (int)
            (((float) fileImage.blockUnits * 4)
                / blockState.offset
                * eSec);
    MelvivanLog.info(
        TAG, "displayStats, len:%d; iBytes:%d.", fileImage.blockUnits, blockState.offset);
    int remainTime = wholeTime < eSec ? 0 : wholeTime - eSec;
    String statsString =
        getString(R.string.fw_update_progress_desc, wholeTime, remainTime);
    messageTv.setText(statsString);
  }

  /**
   * Together these split a short little-endian: 0x012A gives low 0x2A and high 0x01. The cast
   * keeps bits 8-15 even though the shift carries the sign.
   */
  public static byte lowByte(short value) {
    return (byte) (value & 0xFF);
  }

  public static byte highByte(short value) {
    return (byte) (value >> 8);
  }
}

/*
 * Listens on loopback UDP port 16730 for status words, turns each into a sender status code, and
 * broadcasts the sender and HID statuses within the app. getInstance creates the single instance
 * on its first call, and the constructor starts the listening thread. setHidStatus lets other code
 * change the HID half, which is broadcast at once.
 */
package app.touch;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.sta.mz.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Listen receiver & sender status
 * Broadcast status change
 */
public class StatusReceiver {
    private Context context;
    /**
     * Sender codes set here: 0 before any message, 1 after the init message, 2 when connected, 3
     * when disconnected.
     */
    private volatile int senderStatus = 0;
    private volatile int hidStatus = 0;

    private static StatusReceiver instance;

    private StatusReceiver() {
        context = HjApp.getInstance().getApplicationContext();
        Thread th = new Thread("statusReceive") {
            @Override
            public void run() {
                listenLoop();
            }
        };
        th.start();
    }

    private void listenLoop() {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket(16730, InetAddress.getLoopbackAddress());
            // Datagrams longer than 100 bytes are cut short, so they match no case.
            byte[] b = new byte[100];
            DatagramPacket dp = new DatagramPacket(b, b.length);
            int rta = 0;
            while (true) {
                ds.receive(dp);
                String str = new String(dp.getData(), 0, dp.getLength());
                MelvivanLog.info("data Socket:" + str);
                // Each word maps to an internal code; unknown text gives -1, which the second
                // switch ignores.
                switch (str) {
                    case "TOUCHSERVER_CONNECTED":
                        rta = 4;
                        break;
                    case "TOUCHSERVER_DISCONNECTED":
                        rta = 5;
                        break;
                    case "BAD_COORD":
                        rta = 2;
                        break;
                    case "SYN_DROPPED":
                        rta = 1;
                        break;
                    case "COULD_NOT_GET_EVENT":
                        rta = 3;
                        break;
                    case "com.melvivan.action.HINIT_STATUS":
                        rta = 0;
                        break;
                    default:
                        rta = -1;
                        break;
                }
                switch (rta) {
                    case 0:
                        // The init message only moves 0 to 1, so it cannot undo a connected or
                        // disconnected state.
                        if (senderStatus == 0) {
                            senderStatus = 1;
                            broadcastStatus();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // Codes 1 to 3 pass the bad_coord string with the raw word appended to
                        // ToastUtil.showLong and leave the status unchanged.
                        ToastUtil.showLong(context, context.getString(R.string.bad_coord) + str);
                        break;
                    case 4:
                        senderStatus = 2;
                        broadcastStatus();
                        break;
                    case 5:
                        senderStatus = 3;
                        broadcastStatus();
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception ends listening for good: the socket is closed, and getInstance will
            // not build another listener.
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls start only one listening thread.
     */
    public static synchronized StatusReceiver getInstance() {
        if (instance == null) {
            instance = new StatusReceiver();
        }
        return instance;
    }

    private void broadcastStatus() {
        Intent i = new Intent("ACTION_STATUS_UPDATE");
        i.putExtra("EXTRA_EVENT_SENDER_STATUS", senderStatus);
        i.putExtra("EXTRA_HID_RECEIVER_STATUS", hidStatus);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public int getSenderStatus() {
        return senderStatus;
    }

    public int getHidStatus() {
        return hidStatus;
    }

    public void setHidStatus(int hidStatus) {
        this.hidStatus = hidStatus;
        broadcastStatus();
    }
}

package app.touch;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.ShellUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerStatus {
    public static String logTag = "zq";

    /**
     * Only state -1 (no reply, a timeout or an unparsable answer) leads to the fallback; any other
     * number counts as running. In the fallback the result is false when the binaries are missing,
     * otherwise it is whether running htouch exits with 0.
     */
    static boolean ensureServerRunning(Context context) {
        int port = readDataPort();
        int state = queryServerState(port);
        MelvivanLog.error(logTag, "s state = " + state);
        boolean bool = true;
        switch (state) {
            case -1:
                if (ServerInstaller.isInstalled()) {
                    MelvivanLog.error(logTag, "root?");
                    bool = isHtouchReady(context);
                } else {
                    bool = false;
                }
                break;
        }
        return bool;
    }

    /**
     * Falls back to port 7890 when the property is missing. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    static int readDataPort() {
        String path = ServerConfig.appDir + "/etc/touch.props";
        String dataPort = PropertiesReader.readProperty(path, "touch.service.data.port");
        if (dataPort == null)
            dataPort = String.valueOf(7890);
        return Integer.valueOf(dataPort);
    }

    private static boolean isHtouchReady(Context context) {
        boolean bool = true;
        String cmd = "/data/local/tmp/.melvivan/htouch";
        ShellUtils.CommandResult ret = ShellUtils.execCommand(cmd, true);
        if(ret.exitCode!=0) {
            bool = false;
        }
        MelvivanLog.error(logTag, "is ready? " + bool);
        return bool;
    }

    /**
     * Sends "Running?" and a newline, then reads one line as an integer. Connect and read each
     * time out after 3000 ms. Any failure, including a non-numeric reply, returns -1.
     */
    public static int queryServerState(int port) {
        Socket socket = null;
        int ret = -1;
        BufferedReader bis = null;
        OutputStreamWriter sos = null;
        try {
            socket = new Socket();
            InetSocketAddress addr = new InetSocketAddress(InetAddress.getLocalHost(), port);
            socket.setSoTimeout(3000);
            socket.connect(addr, 3000);
            bis = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            sos = new OutputStreamWriter(socket.getOutputStream());

            sos.write("Running?\n");
            sos.flush();
            String data = bis.readLine();
            if (data != null)
                ret = Integer.valueOf(data);
        } catch (Exception e) {
            e.printStackTrace();
            MelvivanLog.error(logTag, e.toString());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MelvivanLog.error(logTag, e.toString());
                }
            }

            if (sos != null) {
                try {
                    sos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MelvivanLog.error(logTag, e.toString());
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    MelvivanLog.error(logTag, e.toString());
                }
            }
        }
        return ret;
    }
}

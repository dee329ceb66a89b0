package app.touch;

import android.app.Application;

import com.melvivan.base.utils.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerInstallerTest {

    @Test
    public void withoutTheServerFilesTheInstallReportsAFileError() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        new ServerInstaller(app, new ServerCallback() {
            @Override
            public void onSuccessed(int errorCode, String message) {
                failures.add("success");
            }

            @Override
            public void onFailed(int errorCode, String message) {
                failures.add(errorCode + " " + message);
            }
        }).run();
        assertEquals("[-3 The touch service files could not be copied]", failures.toString());
    }

    /** A touch server on this machine that answers one state query with reply. */
    private static int serveOnce(String reply) throws Exception {
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket s = server; Socket client = s.accept()) {
                client.getInputStream().read(new byte[16]);
                OutputStream out = client.getOutputStream();
                out.write(reply.getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void serverCountsAsRunningOnlyWhenItAnswersWithANumber() throws Exception {
        assertEquals(1, ServerStatus.queryServerState(serveOnce("1\n")));
        assertEquals(-1, ServerStatus.queryServerState(serveOnce("busy\n")));

        int port = serveOnce("0\n");
        File props = new File(ServerConfig.appDir + "etc/touch.props");
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("touch.service.data.port=" + port + "\n");
        }
        assertTrue(ServerStatus.ensureServerRunning(RuntimeEnvironment.getApplication()));
        // the port is closed now and no server files are installed
        assertFalse(ServerStatus.ensureServerRunning(RuntimeEnvironment.getApplication()));
    }
}

package app.touch;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.TouchServer;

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
        assertEquals("[-3 The touch service files could not be copied.]", failures.toString());
    }

    /** Another program on a port of this machine, answering one state query with reply. */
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
        assertEquals(-1, ServerStatus.queryServerState(serveOnce("busy\n")));

        TouchServer touchServer = TouchServer.start(0);
        assertTrue(ServerStatus.ensureServerRunning(RuntimeEnvironment.getApplication()));
        touchServer.close();
        // the port is closed now and no server files are installed
        assertFalse(ServerStatus.ensureServerRunning(RuntimeEnvironment.getApplication()));
    }
}

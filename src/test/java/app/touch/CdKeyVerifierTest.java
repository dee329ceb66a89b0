package app.touch;

import android.app.Dialog;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.TestSupport;
import com.sta.mz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J23, the cd-key check of the staging edition: leaving the main screen asks the licence server about this
 * device; a refusal, a failed request or a refused key keeps the verify dialog up and the check unpassed. The
 * licence server is the stand-in app server's, reached through the proxy setting, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class CdKeyVerifierTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppServer server;
    private int staging;

    /** The calls to the licence server, as "path body". */
    private List<String> asked() {
        return server.calls.stream().filter(call -> call.startsWith("/user/cdkey/")).collect(Collectors.toList());
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // the main screen's other requests find nothing there, as offline
        server = AppServer.start(folder.getRoot());
        // a device has an id, which the check sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        // this build is the staging edition
        staging = ServerConfig.EnvType.envStaging;
        ServerConfig.EnvType.envStaging = ServerConfig.environment;
        // a new process: nothing checked yet, the resume count as a fresh install has it
        CdKeyVerifier.checkState = 1;
        CdKeyVerifier.passed = false;
        PrefsManager.getInstance().putValue("cdk_ckcount", 10);
    }

    @After
    public void tearDown() {
        ServerConfig.EnvType.envStaging = staging;
        AppServer.stop();
        RxJavaPlugins.reset();
    }

    /** The check's answer has come. */
    private static boolean checked() {
        return CdKeyVerifier.checkState != 2;
    }

    /** The dialog that offers to enter, scan or check the key again. */
    private static Dialog verifyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tv_cdk_check_again));
        return dialog;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void mainScreenOfTheStagingEditionStaysLockedWhenTheServerRefuses() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        TestSupport.settle(CdKeyVerifierTest::checked);
        assertEquals(main.getString(R.string.cdk_check_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(asked().get(0).startsWith("/user/cdkey/check "));
        assertTrue(asked().get(0).contains("deviceId=5e1f2a3b4c5d6e7f"));
        assertTrue(asked().get(0).contains("app=utman"));
        assertFalse(CdKeyVerifier.passed);

        Dialog verify = verifyDialog();
        verify.findViewById(R.id.tv_cdk_check_again).performClick();
        TestSupport.settle(CdKeyVerifierTest::checked);
        assertEquals(2, asked().size());
        assertFalse(CdKeyVerifier.passed);
        assertTrue(verify.isShowing());
    }

    @Test
    public void aKeyTheServerRefusesIsNotTaken() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        TestSupport.settle(CdKeyVerifierTest::checked);
        TestSupport.click(verifyDialog().findViewById(R.id.tv_cdk_edit));
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("ABCD-1234");
        TestSupport.click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.settle(() -> ShadowToast.showedToast(main.getString(R.string.cdk_verify_fail)));
        assertTrue(asked().get(1).startsWith("/user/cdkey/bind "));
        assertTrue(asked().get(1).contains("cdkey=ABCD-1234"));
        assertFalse(CdKeyVerifier.passed);
        verifyDialog();
    }

    @Test
    public void withoutAnAnswerTheCheckStaysOpenAndRunsAgain() throws InterruptedException {
        AppServer.stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        TestSupport.settle(CdKeyVerifierTest::checked);
        assertEquals(main.get().getString(R.string.cdk_check_net_fail) + "Network request error", ShadowToast.getTextOfLatestToast());
        assertFalse(CdKeyVerifier.passed);
        verifyDialog();

        main.resume().pause();
        assertEquals(2, CdKeyVerifier.checkState);
        TestSupport.settle(CdKeyVerifierTest::checked);
        assertFalse(CdKeyVerifier.passed);
    }
}

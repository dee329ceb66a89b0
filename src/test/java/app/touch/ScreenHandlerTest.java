package app.touch;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import standin.TouchServer;

import static com.melvivan.utman.TestSupport.withoutId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenHandlerTest {

    @Test
    public void screenTouchesFromTheServerGoBackTurnedWithTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDisplay display = shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        // a 1080 x 2340 phone held in landscape
        display.setRealWidth(2340);
        display.setRealHeight(1080);
        display.setRotation(Surface.ROTATION_90);
        TouchServer touchServer = TouchServer.start(0);
        ScreenHandler handler = new ScreenHandler(app);
        handler.eventSender = new TouchImitator();
        handler.eventSender.setServer(new UdpTouchInputClient());
        handler.eventSender.start();

        // the server reports a finger down and its move, at natural (portrait) points
        handler.handleEvent("0|sendevent touch 0 1 7 7 100 200".split(" "));
        handler.handleEvent("0|sendevent touch 2 1 7 7 150 200".split(" "));
        assertEquals("touch 0 200 980", withoutId(touchServer.next()));
        assertEquals("touch 2 200 930", withoutId(touchServer.next()));
        touchServer.close();
    }
}

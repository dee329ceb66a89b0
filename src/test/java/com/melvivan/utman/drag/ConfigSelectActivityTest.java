package com.melvivan.utman.drag;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.GameSession;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.mvp.presenter.ConfigSelectPresenter;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.ui.activity.LoginActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.touch.ApiClient;
import app.touch.ApiService;
import app.touch.JsonUtils;
import app.touch.TouchDataStore;
import standin.AppServer;
import standin.HostCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: choosing, applying and managing the key maps of the running game on /drag/config_select. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSelectActivityTest {
    private static final String MACROS = ServerConfig.baseDir + "touchdata/" + GameSession.PKG + "/macro/macro_touch.d";

    private static final String REPEAT_KEY = "{\"keys\":[{\"keyCode\":25,\"attribute\":{\"onDown\":{\"type\":7,\"x\":100,\"y\":200},\"freq\":5}}]}";

    @Rule
    public GameSession game = new GameSession(2, -1);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<ConfigSelectActivity> controller;

    private ConfigSelectActivity open(String customFile) {
        FileUtils.writeFile(TouchDataStore.getDataFilePath(GameSession.PKG, true, false), customFile, 1);
        controller = Robolectric.buildActivity(ConfigSelectActivity.class, new Intent()).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void menu(int row, String item) {
        RecyclerView rows = controller.get().findViewById(R.id.rv_mappings);
        rows.getChildAt(row).findViewById(R.id.ll_more).performClick();
        GameSession.clickInDialog(item);
    }

    private void rename(String title) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_mapname)).setText(title);
        GameSession.clickInDialog("OK");
    }

    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (ParamsFileBean bean : TouchDataStore.getParamsFiles(GameSession.PKG, true)) {
            titles.add(bean.title);
        }
        return titles;
    }

    /** After closing, stored map index is titled title, its macro key uses macroId, and that macro ends the macro file. */
    private void assertClosedWithMacroMoved(int index, String title, int macroId) {
        shadowOf(getMainLooper()).idle();
        controller.pause().stop().destroy();
        ParamsFileBean stored = TouchDataStore.getParamsFiles(GameSession.PKG, true).get(index);
        assertEquals(title, stored.title);
        assertArrayEquals(new int[]{macroId}, new Gson().fromJson(stored.params, ParamsBean.class).getKeys().get(0).getAttribute().getMacroIds());
        List<MacroUtmanBean> macros = JsonUtils.parseList(FileUtils.readFile(MACROS), MacroUtmanBean.class);
        assertEquals(macroId, macros.get(macros.size() - 1).getId());
    }

    @Test
    public void applyingAMapSendsItToThePadRemembersItAndCloses() throws Exception {
        DeviceLink link = new DeviceLink("HJ K3       ");
        link.discover(BleUuids.oadServiceControl, BleUuids.oadCharacteristic2006, new byte[1], BleUuids.oadCharacteristic2010, new byte[1]);
        HjStrategyHelper.getInstance().obtainStrategy(0, RuntimeEnvironment.getApplication(), link.hjDevice(), GameSession.PKG);
        ConfigSelectActivity activity = open(link.hjDevice().getDeviceType() + "/Mine/" + REPEAT_KEY + "\r\n");
        click(R.id.tv_define_title);
        // the write waits on io for the pad's answers, which come on the main thread
        RxJavaPlugins.reset();
        click(R.id.btn_apply);
        for (int i = 0; i < 300 && shadowOf(link.gatt).getLatestWrittenBytes().length != 4; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        DeviceLink.release();

        assertTrue(activity.isFinishing());
        LastUseBean last = TouchDataStore.loadLastUse(GameSession.PKG);
        assertEquals("Mine", last.getTitle());
        assertFalse(last.getOffical());
        // the header [-1, size, count], then each 16-byte chunk [-17, index, ...] is answered; the support bytes end it
        byte[] chunk = link.gatt.getService(BleUuids.oadServiceControl).getCharacteristic(BleUuids.oadCharacteristic2006).getValue();
        assertArrayEquals(new byte[]{-17, 3}, Arrays.copyOf(chunk, 2));
        assertArrayEquals(new byte[4], shadowOf(link.gatt).getLatestWrittenBytes());
    }

    @Test
    public void applyWithNothingSelectedAsksForAChoice() {
        ConfigSelectActivity activity = open("2/A/{}\r\n2/B/{}\r\n");
        click(R.id.tv_define_title);
        click(R.id.btn_apply);

        assertFalse(activity.isFinishing());
        assertEquals("Select a mapping first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listEditsAreWrittenWhenTheScreenCloses() {
        TouchDataStore.saveLastUse(GameSession.PKG, new LastUseBean(false, "Mine"));
        open("2/Mine/{}\r\n8/Other pad/{}\r\n");
        click(R.id.tv_define_title);
        menu(0, "Duplicate");
        menu(0, "Rename");
        rename("Mine(1)");
        assertEquals("This name is already used", ShadowToast.getTextOfLatestToast());
        rename("Main");
        menu(1, "Delete");
        controller.pause().stop().destroy();

        // the other controller's map stays, and the last-used entry follows the rename
        assertEquals(Arrays.asList("Main", "Other pad"), storedTitles());
        assertEquals("Main", TouchDataStore.loadLastUse(GameSession.PKG).getTitle());
    }

    @Test
    public void copyingAnOfficialMapMovesItsMacrosToFreeIds() {
        FileUtils.writeFile(MACROS, "[{\"id\":4}]", 1);
        FileUtils.writeFile(TouchDataStore.getDataFilePath(GameSession.PKG, false, false), "2/16:9/Pro/{\"keys\":[{\"keyCode\":96,"
                + "\"attribute\":{\"onDown\":{\"type\":23},\"macroAttribute\":{\"macroId\":9,\"officalBean\":{\"id\":9}}}}]}\r\n", 1);
        open("");
        click(R.id.tv_offical_title);
        ((RecyclerView) controller.get().findViewById(R.id.rv_mappings)).getChildAt(0)
                .findViewById(R.id.ll_copy_to_local).performClick();
        assertClosedWithMacroMoved(0, "Pro(1)", 5);
    }

    @Test
    public void receivedMapTakesFreeMacroIds() {
        FileUtils.writeFile(MACROS, "[{\"id\":5},{\"id\":1},{\"id\":2}]", 1);
        open("2/Mine/{}\r\n");
        ExchangeDataResultBean received = new ExchangeDataResultBean();
        received.setTitle("Mine");
        received.setMapData("{\"keys\":[{\"keyCode\":96,\"attribute\":{\"onDown\":{\"type\":23},\"macroAttribute\":{\"macroId\":2}}}]}");
        received.setMacroData("[{\"id\":2}]");
        ((ConfigSelectPresenter) controller.get().getPresenter()).importExchangeData(received);
        assertClosedWithMacroMoved(1, "Mine(1)", 6);
    }

    /** Registers and signs in the number on the stand-in server, as the login screen does. */
    private static void signIn(String phone) {
        ApiService api = ApiClient.getInstance().getApiService();
        api.sendSms(phone, 1, 86).blockingFirst();
        HjApp.getInstance().setRegisterUser(api.registerByPhone(phone, "secret1", phone.substring(7), 86).blockingFirst().getData());
    }

    @Test
    public void aMapSharedByCodeIsReceivedByCodeOrByScanningItsPictureIntoAnotherAccountsList() throws Exception {
        AppServer.start(folder.getRoot());
        signIn("13800001111");
        ConfigSelectActivity sharer = open("2/Mine/{\"keys\":[{\"keyCode\":96}]}\r\n");
        click(R.id.tv_define_title);
        menu(0, "Share by code");
        GameSession.clickInDialog("Copy code");
        String code = ((ClipboardManager) sharer.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        controller.pause().stop().destroy();

        signIn("13800002222");
        open("2/Theirs/{}\r\n");
        for (String typed : new String[]{"000000", code}) {
            GameSession.clickText(controller.get().getWindow().getDecorView(), "Receive");
            GameSession.clickInDialog("By code");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_code)).setText(typed);
            GameSession.clickInDialog("Receive");
        }
        assertEquals("This share code does not exist", ShadowToast.getTextOfLatestToast());
        // the server's picture of the code, held up to the camera; a picture without code from the album adds nothing
        Bitmap picture;
        try (InputStream in = new URL(ServerConfig.apiBaseUrl + "share/" + code + ".png").openStream()) {
            picture = BitmapFactory.decodeStream(in);
        }
        File blank = folder.newFile("blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        receiveScanned("From album", null, Uri.fromFile(blank));
        receiveScanned("Scan", picture, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("Theirs", "Mine(1)", "Mine(2)"), storedTitles());
        assertEquals(96, new Gson().fromJson(TouchDataStore.getParamsFiles(GameSession.PKG, true).get(1).params, ParamsBean.class).getKeys().get(0).getKeycode());
        AppServer.stop();
    }

    /** Receives through the scanner that the list opens for "Scan" or "From album", as the scanner answers. */
    private void receiveScanned(String item, Bitmap camera, Uri album) throws Exception {
        GameSession.clickText(controller.get().getWindow().getDecorView(), "Receive");
        GameSession.clickInDialog(item);
        HostCamera.show(camera);
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        if (album != null) {
            shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(album));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle(scanner::isFinishing);
        HostCamera.show(null);
        shadowOf(controller.get()).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sharingNeedsASignedInUser() {
        ConfigSelectActivity activity = open("2/Mine/{}\r\n");
        click(R.id.tv_define_title);
        menu(0, "Share by QR code");

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAControllerOnlyExitIsOffered() {
        game.device = null;
        ConfigSelectActivity activity = open("2/Mine/{}\r\n");
        click(R.id.keys_map_dev_disconn_exit);

        assertTrue(activity.isFinishing());
    }
}

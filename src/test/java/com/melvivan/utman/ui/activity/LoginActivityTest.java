package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.RegisterUserBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.melvivan.utman.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: signing in, registering, changing the password and signing out against a local stand-in
 * of the account server, which the app reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;
    /** Each request as "path?form body". */
    private final List<String> requests = new ArrayList<>();
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(body, "UTF-8"));
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // the request runs on the test thread, its answer is handled when the main loop runs
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // the preferences live as long as the process, so a user of an earlier test is still there
        HjApp.getInstance().setRegisterUser(null);
        answer = "{\"ret\":1,\"msg\":\"ok\",\"data\":{\"user\":{\"name\":\"Li\"},\"tokenInfo\":{\"accessToken\":\"t1\"}}}";
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        RxJavaPlugins.reset();
        server.stop(0);
    }

    @Test
    public void signInWithThePickedCountryStoresTheUserAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, "password_sign_in");
        click(page.findViewById(R.id.tv_country_code));
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, picker).setup().get();
        RecyclerView list = countries.findViewById(R.id.rv_codes);
        click(list.getChildAt(1));
        ShadowActivity shadowCountries = shadowOf(countries);
        shadowOf(login).receiveResult(picker, shadowCountries.getResultCode(), shadowCountries.getResultIntent());
        assertEquals("+852", ((TextView) page.findViewById(R.id.tv_country_code)).getText().toString());

        type(page, R.id.phone_num_edit, "13800000000");
        type(page, R.id.password_edit, "secret1");
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals("/user/mobile/login?mobile=13800000000&password=secret1&country_code=852", requests.get(0));
        assertTrue(login.isFinishing());
        assertEquals("t1", HjApp.getInstance().getRegisterUser().getTokenInfo().getAccessToken());
    }

    @Test
    public void missingFieldsServerRefusalAndNoServerKeepTheScreenOpen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, "password_sign_in");
        type(page, R.id.phone_num_edit, "13800000000");
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals(login.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());

        answer = "{\"ret\":0,\"msg\":\"wrong password\"}";
        type(page, R.id.password_edit, "secret1");
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        server.stop(0);
        click(page.findViewById(R.id.sigin_in_by_password));
        assertFalse(login.isFinishing());
        assertNull(HjApp.getInstance().getRegisterUser());
    }

    @Test
    public void registerSendsTheCodeThenRegistersTheUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(page(login, "password_sign_in").findViewById(R.id.register_by_password));
        View page = page(login, "password_register");
        type(page, R.id.phone_num_edit, "13800000000");
        click(page.findViewById(R.id.send_sms_code_button));
        assertEquals("/user/mobile/send-sms?mobile=13800000000&type=1&country_code=86", requests.get(0));
        assertFalse(page.findViewById(R.id.send_sms_code_button).isClickable());

        type(page, R.id.sms_code_edit, "1234");
        type(page, R.id.password_edit, "secret1");
        click(page.findViewById(R.id.register_by_password));
        assertEquals("/user/mobile/register?mobile=13800000000&password=secret1&sms_code=1234&country_code=86",
                requests.get(1));
        assertTrue(login.isFinishing());
        assertEquals("Li", HjApp.getInstance().getRegisterUser().getUser().getName());
    }

    @Test
    public void passwordChangeSendsTheUsersTokenAndLogoutForgetsTheUser() {
        HjApp.getInstance().setRegisterUser(new Gson().fromJson("{\"tokenInfo\":{\"accessToken\":\"t9\"}}",
                RegisterUserBean.class));
        LoginActivity modify = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_page", "password_modify")).setup().get();
        View page = page(modify, "password_modify");
        type(page, R.id.old_password_edit, "secret1");
        type(page, R.id.new_password_edit, "secret2");
        click(page.findViewById(R.id.modify_password_button));
        assertEquals("/user/mobile/modify-password?old_password=secret1&password=secret2&access_token=t9",
                requests.get(0));
        assertTrue(modify.isFinishing());

        LoginActivity more = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_page", "set_more")).setup().get();
        click(page(more, "set_more").findViewById(R.id.logout));
        assertNull(HjApp.getInstance().getRegisterUser());
        assertTrue(more.isFinishing());
    }

    private static View page(LoginActivity login, String tag) {
        return login.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }
}

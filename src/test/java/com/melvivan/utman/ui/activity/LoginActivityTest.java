package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.AppServer;

import static com.melvivan.utman.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: registering, signing in, changing the password and nickname and signing out against the stand-in app
 * server, which the app reaches through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppServer.start(folder.getRoot());
        // the request runs on the test thread, its answer is handled when the main loop runs
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // the preferences live as long as the process, so a user of an earlier test is still there
        HjApp.getInstance().setRegisterUser(null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        AppServer.stop();
    }

    /** Registers the number with the code the server sends (its last four digits) and the password. */
    private static void register(String phone, String password) {
        LoginActivity login = open("password_sign_in");
        click(page(login, "password_sign_in").findViewById(R.id.register_by_password));
        View page = page(login, "password_register");
        type(page, R.id.phone_num_edit, phone);
        click(page.findViewById(R.id.send_sms_code_button));
        assertFalse(page.findViewById(R.id.send_sms_code_button).isClickable());
        type(page, R.id.sms_code_edit, phone.substring(phone.length() - 4));
        type(page, R.id.password_edit, password);
        click(page.findViewById(R.id.register_by_password));
        assertTrue(login.isFinishing());
    }

    private static LoginActivity signIn(String phone, String password) {
        LoginActivity login = open("password_sign_in");
        View page = page(login, "password_sign_in");
        type(page, R.id.phone_num_edit, phone);
        type(page, R.id.password_edit, password);
        click(page.findViewById(R.id.sigin_in_by_password));
        return login;
    }

    @Test
    public void aRegisteredUserSignsOutAndInAgain() {
        register("13800001234", "secret1");
        assertEquals("User1234", HjApp.getInstance().getRegisterUser().getUser().getName());

        click(page(open("set_more"), "set_more").findViewById(R.id.logout));
        assertNull(HjApp.getInstance().getRegisterUser());

        assertTrue(signIn("13800001234", "secret1").isFinishing());
        assertEquals("User1234", HjApp.getInstance().getRegisterUser().getUser().getName());
    }

    @Test
    public void emptyFieldsWrongPasswordOtherCountryAndNoServerKeepTheScreenOpen() throws Exception {
        register("13800001234", "secret1");
        HjApp.getInstance().setRegisterUser(null);
        LoginActivity login = signIn("13800001234", "");
        assertEquals(login.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        View page = page(login, "password_sign_in");
        type(page, R.id.phone_num_edit, "");
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals(login.getString(R.string.phone_number_required), ShadowToast.getTextOfLatestToast());

        type(page, R.id.phone_num_edit, "13800001234");
        type(page, R.id.password_edit, "secret2");
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());

        // the number is registered under +86: under the code picked from the list it is another account
        click(page.findViewById(R.id.tv_country_code));
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, picker).setup().get();
        click(((RecyclerView) countries.findViewById(R.id.rv_codes)).getChildAt(1));
        ShadowActivity shadowCountries = shadowOf(countries);
        shadowOf(login).receiveResult(picker, shadowCountries.getResultCode(), shadowCountries.getResultIntent());
        assertEquals("+852", ((TextView) page.findViewById(R.id.tv_country_code)).getText().toString());
        type(page, R.id.password_edit, "secret1");
        ShadowToast.reset();
        click(page.findViewById(R.id.sigin_in_by_password));
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());

        AppServer.stop();
        click(page.findViewById(R.id.sigin_in_by_password));
        assertFalse(login.isFinishing());
        assertNull(HjApp.getInstance().getRegisterUser());
    }

    @Test
    public void passwordAndNicknameChangesTakeTheSignedInUsersToken() {
        register("13800001234", "secret1");
        LoginActivity modify = open("password_modify");
        View page = page(modify, "password_modify");
        type(page, R.id.old_password_edit, "wrong1");
        type(page, R.id.new_password_edit, "secret2");
        click(page.findViewById(R.id.modify_password_button));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        type(page, R.id.old_password_edit, "secret1");
        click(page.findViewById(R.id.modify_password_button));
        assertTrue(modify.isFinishing());

        LoginActivity name = open("name_modify");
        type(page(name, "name_modify"), R.id.name_edit, "Li Wei");
        click(page(name, "name_modify").findViewById(R.id.modify_name_button));
        assertTrue(name.isFinishing());
        assertEquals("Li Wei", HjApp.getInstance().getRegisterUser().getUser().getName());

        assertTrue(signIn("13800001234", "secret2").isFinishing());
        assertEquals("Li Wei", HjApp.getInstance().getRegisterUser().getUser().getName());
    }

    private static LoginActivity open(String page) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login_page", page)).setup().get();
    }

    private static View page(LoginActivity login, String tag) {
        return login.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }
}

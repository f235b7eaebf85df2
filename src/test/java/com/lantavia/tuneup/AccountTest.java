/*
 * Robolectric tests that drive the account screens against a local PortalServer started before
 * each test. They cover creating an account with its input checks, the account screen and log-out,
 * and logging in again. They also cover an address that already exists, sign-in through a Google
 * account on the shadow AccountManager, continuing without an account, and the forgotten-password
 * form. Each step is judged by the toast shown, by whether the screen finishes, by the bd.mail and
 * bd.token preference values, or by the accounts the server holds.
 */
package com.lantavia.tuneup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantavia.tuneup.host.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void portal() throws IOException {
        // PortalServer.ACCOUNTS is a static map that tests fill directly before acting on the
        // screens.
        PortalServer.start();
    }

    /** The login screen, from the dashboard's My account item. */
    static LoginActivity loginScreen() {
        // false leaves the anonymous-data box unticked; App.open then asserts that the menu item
        // started LoginActivity.
        DashboardActivity dashboard = App.dashboard(false);
        shadowOf(dashboard).clickMenuItem(3);
        return App.open(dashboard, LoginActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast or the close that answers it. */
    static String answer(Activity activity, int button) {
        // Cleared first so that a toast left from an earlier click is not taken as this answer.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // The answer is posted from background work, so the main looper is run until a toast
        // appears or the screen finishes.
        App.until(() -> ShadowToast.getLatestToast() != null || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    static void login(LoginActivity login, String user, String password) {
        type(login, R.id.login_edit_user_name, user);
        type(login, R.id.login_edit_password, password);
    }

    @Test
    public void createLogOutAndLogIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.create_submit).performClick();
        CreateAccountActivity create = App.open(login, CreateAccountActivity.class);
        type(create, R.id.create_username, "someone");
        // A name that is not a mail address is refused first.
        assertEquals(create.getString(R.string.create_invalid_username), answer(create, R.id.create_register));
        type(create, R.id.create_username, "ana@mail.example");
        type(create, R.id.create_password, "secret11");
        // The confirmation differs from the password, so the passwords error answers.
        type(create, R.id.create_confirm, "secret2");
        assertEquals(create.getString(R.string.create_invalid_passwords), answer(create, R.id.create_register));
        type(create, R.id.create_confirm, "secret11");
        assertEquals(create.getString(R.string.create_account_successfully), answer(create, R.id.create_register));
        // Success closes the screen and stores the address as the account mail.
        assertTrue(create.isFinishing());
        assertEquals("ana@mail.example", App.prefs().getString("bd.mail"));
        // the portal gets the whole digest, its leading zero included, in the form body
        assertEquals("0674c1c09d2f8de4bab7cd4fcb3640cb", PortalServer.ACCOUNTS.get("ana@mail.example"));

        // the account screen, then log out
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(3);
        RegistrationActivity account = App.open(dashboard, RegistrationActivity.class);
        assertEquals("Account: ana@mail.example", ((TextView) account.findViewById(R.id.accountEmail)).getText().toString());
        assertEquals("Device: " + android.os.Build.MODEL, ((TextView) account.findViewById(R.id.deviceName)).getText().toString());
        account.findViewById(R.id.helpButton).performClick();
        // The help button hands the screen's help string to HelpActivity as the "help" extra.
        assertEquals(account.getString(R.string.registration_help), App.started(HelpActivity.class).getStringExtra("help"));
        account.findViewById(R.id.logout).performClick();
        assertTrue(account.isFinishing());
        // Log-out closes the screen, and the stored token then reads empty.
        assertEquals("", App.prefs().getString("bd.token"));

        // log in: empty fields, a wrong password, then the right one
        shadowOf(dashboard).clickMenuItem(3);
        login = App.open(dashboard, LoginActivity.class);
        // With both fields empty, the user name is asked for first; with only the user filled in,
        // the password is.
        assertEquals(login.getString(R.string.login_enter_user), answer(login, R.id.login_submit));
        login(login, "ana@mail.example", "");
        assertEquals(login.getString(R.string.login_enter_pass), answer(login, R.id.login_submit));
        login(login, "ana@mail.example", "wrong11");
        // A password the server does not hold for this address gives the wrong-login error.
        assertEquals(login.getString(R.string.login_error_wrong_login), answer(login, R.id.login_submit));
        login(login, "ana@mail.example", "secret11");
        // Success may close the screen without a toast, so only the finish and a stored token are
        // checked.
        answer(login, R.id.login_submit);
        assertTrue(login.isFinishing());
        assertFalse(App.prefs().getString("bd.token").isEmpty());
    }

    @Test
    public void createAnswersAlreadyExists() {
        // The server already holds this address, so registering it again is answered as existing
        // and the screen stays open.
        PortalServer.ACCOUNTS.put("bo@mail.example", "x");
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.create_username, "bo@mail.example");
        type(create, R.id.create_password, "secret1");
        type(create, R.id.create_confirm, "secret1");
        assertEquals(create.getString(R.string.create_account_already_exists), answer(create, R.id.create_register));
        assertFalse(create.isFinishing());
    }

    @Test
    public void googleSignIn() {
        LoginActivity login = loginScreen();
        // No Google account is registered on the shadow AccountManager yet.
        assertEquals(login.getString(R.string.login_no_google), answer(login, R.id.login_google));

        Account google = new Account("ana@gmail.example", "com.google");
        AccountManager accounts = AccountManager.get(login);
        shadowOf(accounts).addAccount(google);
        // no token to be had: the login error
        assertEquals(login.getString(R.string.login_error_on_login), answer(login, R.id.login_google));
        assertFalse(login.isFinishing());

        // With a token registered for the scope the screen asks for, sign-in succeeds and stores
        // the Google address as the mail.
        accounts.setAuthToken(google, "oauth2:https://www.google.com/m8/feeds/", "g-token");
        answer(login, R.id.login_google);
        assertTrue(login.isFinishing());
        assertEquals("ana@gmail.example", App.prefs().getString("bd.mail"));
        assertFalse(App.prefs().getString("bd.token").isEmpty());
    }

    @Test
    public void continueAndAnOpenLoginClose() {
        LoginActivity login = loginScreen();
        // Continuing closes the login screen without any account.
        login.findViewById(R.id.continue_submit).performClick();
        assertTrue(login.isFinishing());
        App.prefs().putString("bd.token", "t0k");
        // A fresh login screen finishes at once when a token is already stored.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void forgotPassword() {
        PortalServer.ACCOUNTS.put("cy@mail.example", "x");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = App.open(login, ForgotPasswordActivity.class);
        // A name with no @ is refused as an invalid email, and an unknown address is refused as an
        // unknown user.
        type(forgot, R.id.forgot_password_username, "cy");
        assertEquals(forgot.getString(R.string.forgot_password_invalid_email), answer(forgot, R.id.forgot_password_submit));
        type(forgot, R.id.forgot_password_username, "nobody@mail.example");
        assertEquals(forgot.getString(R.string.forgot_password_invalid_user), answer(forgot, R.id.forgot_password_submit));
        type(forgot, R.id.forgot_password_username, "cy@mail.example");
        assertEquals(forgot.getString(R.string.forgot_password_success), answer(forgot, R.id.forgot_password_submit));
        assertTrue(forgot.isFinishing());
    }
}

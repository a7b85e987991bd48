/*
 * Robolectric tests that drive the account screens through their views and then check the dialogs,
 * the local database rows and the CitizenServer state that each flow leaves. Several activities
 * keep state in static fields, so freshStatics clears those fields before every test. Some tests
 * point CommonUtilities endpoints at a broken path, and restoreServer puts the endpoints back.
 * Checks on server.citizens run only when a server object is present, so the same tests also run
 * without one. Each screen is reached with nextStarted from the intent the previous screen
 * started, so the real navigation is what gets tested.
 */
package ir.zalnetia.shahrvandi.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import citizenservice.CitizenServer;
import ir.zalnetia.shahrvandi.CommonUtilities;
import ir.zalnetia.shahrvandi.R;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The citizen's account: log in, recover a password, register, profile, password change, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * These values come back unchanged on the profile screen and in the user table. PASS contains
     * a space, so a password that is more than one token is covered too.
     */
    static final String MOBILE = "09120000001", CODE = "0012345678", PASS = "pass 1";
    /**
     * Copies of the endpoint strings, taken at class load before any test changes them, so that
     * restoreServer can put them back.
     */
    static final String PERSON = CommonUtilities.SetPeronInfo, LOGIN = CommonUtilities.LoginCitizen,
            PROFILE = CommonUtilities.SetProfileCitizen;

    @Before
    public void freshStatics() {
        SplashActivity.deviceId = null;
        EditRegisterActivity.gender = 0;
        EditePassActivity.passUser = null;
    }

    @After
    public void restoreServer() {
        CommonUtilities.SetPeronInfo = PERSON;
        CommonUtilities.LoginCitizen = LOGIN;
        CommonUtilities.SetProfileCitizen = PROFILE;
    }

    static AlertDialog register(RegisterActivity r, String first, String mobile, String code, String pass1, String pass2) {
        // Returns the dialog that the save press leads to, and leaves asserting its text to the
        // caller.
        fill(r, first, mobile, code, pass1, pass2);
        return dialogAfter(r, R.id.buttonSave);
    }

    static void fill(RegisterActivity r, String first, String mobile, String code, String pass1, String pass2) {
        type(r, R.id.textFirstName, first);
        type(r, R.id.textLastName, "احمدی");
        type(r, R.id.textNationalCode, code);
        type(r, R.id.textMobile, mobile);
        type(r, R.id.textEmail, "s@example.com");
        type(r, R.id.textPass1, pass1);
        type(r, R.id.textPass2, pass2);
    }

    static AlertDialog logIn(LoginActivity login, String user, String pass) {
        // Leaves the login screen open, so a test can type another password into the same screen
        // and log in again.
        type(login, R.id.userName, user);
        type(login, R.id.userPass, pass);
        return dialogAfter(login, R.id.log);
    }

    /** A registered citizen signed in through the screens; returns the profile screen opened from Home. */
    static UserActivity profile() {
        register(open(RegisterActivity.class), "سارا", MOBILE, CODE, PASS, PASS);
        device();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userName, MOBILE);
        type(login, R.id.userPass, PASS);
        click(login, R.id.log);
        // The home screen is the activity that the login click started, not one opened directly,
        // so this proves that logging in leads to Home.
        MyActivity home = open(nextStarted(login));
        click(home, R.id.image_user);
        return open(nextStarted(home));
    }

    @Test
    public void logInFromStartStoresTheCitizenAndHomeShowsTheName() {
        register(open(RegisterActivity.class), "سارا", MOBILE, CODE, PASS, PASS);
        // Splash is opened first, so StartActivity is reached the same way it is on a real launch.
        StartActivity start = open(nextStarted(open(SplashActivity.class)));
        click(start, R.id.txt_login);
        LoginActivity login = open(nextStarted(start));
        type(login, R.id.userName, MOBILE);
        type(login, R.id.userPass, PASS);
        click(login, R.id.log);
        MyActivity home = open(nextStarted(login));
        // The login flag is "1" after a successful login. The profile edit, password change and
        // logout tests expect "0".
        assertEquals("1", flag());
        assertEquals(1, count("SELECT * FROM pass WHERE pass=?", PASS));
        // AgentId<>'' checks that the server's id reached the local user row alongside the typed
        // name, phone and code.
        assertEquals(1, count("SELECT * FROM user WHERE FirstName='سارا' AND CellPhone=? AND NationalCode=? AND AgentId<>''",
                MOBILE, CODE));
        // The full name is the first name and the last name joined by one space.
        assertEquals("سارا احمدی", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsT15AndStaysSignedOut() {
        register(open(RegisterActivity.class), "سارا", MOBILE, CODE, PASS, PASS);
        device();
        LoginActivity login = open(LoginActivity.class);
        AlertDialog d = logIn(login, MOBILE, "wrong");
        // Dialog texts start with a space, so every expected string here starts with one too. A
        // wrong password gives t15.
        assertEquals(" " + login.getString(R.string.t15), message(d));
        // No next activity and no row with flag '1' together show the user stays on the login
        // screen, signed out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, count("SELECT * FROM login WHERE flag='1'"));
    }

    @Test
    public void recoveryShowsTheServersTextForKnownAndUnknownPhones() {
        register(open(RegisterActivity.class), "سارا", MOBILE, CODE, PASS, PASS);
        device();
        LoginActivity login = open(LoginActivity.class);
        // One known phone and one unknown phone are tried on the same screen, so the recovery
        // prompt must open again after the first answer.
        for (String phone : new String[]{MOBILE, "09990000000"}) {
            click(login, R.id.recoveryPass);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(phone);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until the latest dialog is neither the prompt nor a progress dialog, so the
            // text read is the server's answer.
            waitFor("the recovery text", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            String text = message(ShadowAlertDialog.getLatestAlertDialog());
            // The actual text is passed as the failure message, so a failed check shows what
            // arrived.
            assertTrue(text, phone.equals(MOBILE) ? text.contains("sent to " + MOBILE) : text.contains("not registered"));
        }
    }

    @Test
    public void persianDigitsReachTheServerAsTypedAndLogIn() {
        // Persian digits in both the mobile and the code. The server must receive them exactly as
        // typed, and logging in with the same digits must still succeed.
        String mobile = "۰۹۱۲۰۰۰۰۰۰۱", code = "۰۰۱۲۳۴۵۶۷۸";
        register(open(RegisterActivity.class), "سارا", mobile, code, PASS, PASS);
        if (server != null) {
            CitizenServer.Citizen c = server.citizens.values().iterator().next();
            // The two fields are joined into one string, so a single assertion compares both.
            assertEquals(mobile + " " + code, c.CellPhone + " " + c.NationalCode);
        }
        device();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userName, mobile);
        type(login, R.id.userPass, PASS);
        click(login, R.id.log);
        assertStarts(login, MyActivity.class);
    }

    @Test
    public void registerAndLogInCheckTheConnectionWhenPressed() {
        // The network is off while both screens are created and is back on before any button is
        // pressed. A connection check made only in onCreate would therefore fail this test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same NetworkInfo can be set back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RegisterActivity r = open(RegisterActivity.class);
        device();
        LoginActivity login = open(LoginActivity.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        AlertDialog d = register(r, "سارا", MOBILE, CODE, PASS, PASS);
        // t9 and t11, each led by a space and separated by a blank line, form the success text
        // that the other register tests also expect.
        assertEquals(" " + r.getString(R.string.t9) + "\n\n " + r.getString(R.string.t11), message(d));
        type(login, R.id.userName, MOBILE);
        type(login, R.id.userPass, PASS);
        click(login, R.id.log);
        assertStarts(login, MyActivity.class);
    }

    @Test
    public void registerFromStartCreatesTheCitizen() {
        StartActivity start = open(nextStarted(open(SplashActivity.class)));
        click(start, R.id.txt_regidter);
        RegisterActivity r = open(nextStarted(start));
        AlertDialog d = register(r, "سارا", MOBILE, CODE, PASS, PASS);
        assertEquals(" " + r.getString(R.string.t9) + "\n\n " + r.getString(R.string.t11), message(d));
        if (server != null) {
            CitizenServer.Citizen c = server.citizens.values().iterator().next();
            // GenderName is Male although no gender was chosen on the form. AgentUsername carries
            // the mobile number.
            assertEquals("سارا " + MOBILE + " " + PASS + " Male", c.FirstName + " " + c.AgentUsername + " " + c.Password + " " + c.GenderName);
        }
    }

    @Test
    public void registerShowsItsResultOnTheScreenAfterItTurns() {
        // setup takes the activity through create, start and resume, so it can receive a
        // configuration change.
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity r = c.get();
        fill(r, "سارا", MOBILE, CODE, PASS, PASS);
        // Copies the configuration and swaps width and height to turn it to landscape. The old
        // width is read from the live configuration, because turned's width has just been
        // overwritten with the height.
        Configuration turned = new Configuration(r.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = r.getResources().getConfiguration().screenWidthDp;
        // The click and the turn happen in one step, so the server's answer arrives after the
        // activity has been recreated.
        AlertDialog d = dialogAfter(() -> {
            r.findViewById(R.id.buttonSave).performClick();
            c.configurationChange(turned);
        });
        // The dialog must belong to the activity that exists after the change, not to the one the
        // change destroyed.
        assertSame(c.get(), ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals(" " + r.getString(R.string.t9) + "\n\n " + r.getString(R.string.t11), message(d));
    }

    @Test
    public void registerRefusesATakenMobileOrNationalCode() {
        // The first citizen holds MOBILE and CODE. The second form reuses one of them at a time.
        register(open(RegisterActivity.class), "سارا", MOBILE, CODE, PASS, PASS);
        RegisterActivity r = open(RegisterActivity.class);
        AlertDialog d = register(r, "Ali", MOBILE, "0099999999", PASS, PASS);
        assertEquals(" " + r.getString(R.string.t1), title(d));
        // A taken mobile gets a t1 title and t12 followed by t13. A taken national code gets t14
        // alone.
        assertEquals(" " + r.getString(R.string.t12) + "\n\n " + r.getString(R.string.t13), message(d));
        d = register(r, "Ali", "09120000002", CODE, PASS, PASS);
        assertEquals(" " + r.getString(R.string.t14), message(d));
        if (server != null) {
            // Still one citizen, so neither refused form reached the store.
            assertEquals(1, server.citizens.size());
        }
    }

    @Test
    public void registerNamesEmptyFieldsAndDifferentPasswords() {
        RegisterActivity r = open(RegisterActivity.class);
        // An empty first name and an empty repeat make the message list d1 and d7 inside
        // parentheses, joined by t, between td1 and td2.
        AlertDialog d = register(r, "", MOBILE, CODE, PASS, "");
        assertEquals(" " + r.getString(R.string.td1) + " (" + r.getString(R.string.d1) + r.getString(R.string.t)
                + r.getString(R.string.d7) + " )" + r.getString(R.string.td2), message(d));
        // With every field filled but the two passwords different, the answer is t10 instead.
        d = register(r, "سارا", MOBILE, CODE, PASS, "other");
        assertEquals(" " + r.getString(R.string.t10), message(d));
        if (server != null) {
            assertTrue(server.citizens.isEmpty());
        }
    }

    @Test
    public void profileShowsTheUserRow() {
        UserActivity u = profile();
        // ids and shown are read in pairs. CODE appears twice, at text2 and at text6.
        int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7};
        String[] shown = {"سارا احمدی", CODE, "Citizen", MOBILE, "Male", CODE, "s@example.com"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) u.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void editProfileChangesTheCitizenAndLogsInAgain() {
        UserActivity u = profile();
        click(u, R.id.text_edit);
        EditRegisterActivity e = open(nextStarted(u));
        // The edit screen opens with the stored values, so only the first name is changed here.
        assertEquals(MOBILE, ((EditText) e.findViewById(R.id.textMobile)).getText().toString());
        type(e, R.id.textFirstName, "Sara");
        AlertDialog d = dialogAfter(e, R.id.buttonSave);
        assertEquals(" " + e.getString(R.string.t16) + "\n\n " + e.getString(R.string.t11), message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK signs the user out: the flag turns to "0" and login opens. The new first
        // name shows on Home only after logging in again.
        idle();
        assertEquals("0", flag());
        LoginActivity login = open(nextStarted(e));
        type(login, R.id.userName, MOBILE);
        type(login, R.id.userPass, PASS);
        click(login, R.id.log);
        MyActivity home = open(nextStarted(login));
        assertEquals("Sara احمدی", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void changePasswordLetsOnlyTheNewOneLogIn() {
        UserActivity u = profile();
        click(u, R.id.text_edit_pass);
        EditePassActivity p = open(nextStarted(u));
        type(p, R.id.pass, PASS);
        type(p, R.id.newPass1, "new 2");
        type(p, R.id.newPass2, "new 2");
        AlertDialog d = dialogAfter(p, R.id.ok);
        assertEquals(" " + p.getString(R.string.t18), message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", flag());
        LoginActivity login = open(nextStarted(p));
        // The old password now gets t15, the same answer as any wrong password.
        assertEquals(" " + login.getString(R.string.t15), message(logIn(login, MOBILE, PASS)));
        type(login, R.id.userPass, "new 2");
        click(login, R.id.log);
        assertStarts(login, MyActivity.class);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeat() {
        UserActivity u = profile();
        click(u, R.id.text_edit_pass);
        EditePassActivity p = open(nextStarted(u));
        type(p, R.id.pass, "wrong");
        // A wrong old password gets t17 even though both new fields are still empty.
        assertEquals(" " + p.getString(R.string.t17), message(dialogAfter(p, R.id.ok)));
        type(p, R.id.pass, PASS);
        type(p, R.id.newPass1, "new 2");
        type(p, R.id.newPass2, "new 3");
        // With the right old password, two different new passwords get t10, the same text as a
        // mismatch on the register form.
        assertEquals(" " + p.getString(R.string.t10), message(dialogAfter(p, R.id.ok)));
        if (server != null) {
            // Neither refused change reached the server, so the stored password is still PASS.
            assertEquals(PASS, server.citizens.values().iterator().next().Password);
        }
    }

    @Test
    public void aFailedRegistrationOrLogInIsShown() {
        // Adding "Missing" breaks this endpoint so that the failure handling runs. restoreServer
        // puts the endpoint back afterwards.
        CommonUtilities.SetPeronInfo = PERSON + "Missing";
        RegisterActivity r = open(RegisterActivity.class);
        fill(r, "سارا", MOBILE, CODE, PASS, PASS);
        click(r, R.id.buttonSave);
        // A failed registration shows only the toast " error!". A failed login shows
        // dialog_connection in a dialog titled t1 and starts no activity.
        waitFor("the error toast", () -> " error!".equals(ShadowToast.getTextOfLatestToast()));
        device();
        CommonUtilities.LoginCitizen = LOGIN + "Missing";
        LoginActivity login = open(LoginActivity.class);
        AlertDialog d = logIn(login, MOBILE, PASS);
        assertEquals(" " + login.getString(R.string.t1), title(d));
        assertEquals(" " + login.getString(R.string.dialog_connection), message(d));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedProfileOrPasswordChangeIsShown() {
        UserActivity u = profile();
        CommonUtilities.SetProfileCitizen = PROFILE + "Missing";
        click(u, R.id.text_edit);
        EditRegisterActivity e = open(nextStarted(u));
        click(e, R.id.buttonSave);
        waitFor("the error toast", () -> " error!".equals(ShadowToast.getTextOfLatestToast()));
        click(u, R.id.text_edit_pass);
        EditePassActivity p = open(nextStarted(u));
        type(p, R.id.pass, PASS);
        type(p, R.id.newPass1, "new 2");
        type(p, R.id.newPass2, "new 2");
        // While SetProfileCitizen is still broken, the password change also answers
        // dialog_connection.
        assertEquals(" " + p.getString(R.string.dialog_connection), message(dialogAfter(p, R.id.ok)));
        if (server != null) {
            CommonUtilities.SetProfileCitizen = PROFILE;
            // With the endpoint restored but no citizen left on the server, the same change
            // answers t6.
            server.citizens.clear();
            assertEquals(" " + p.getString(R.string.t6), message(dialogAfter(p, R.id.ok)));
        }
    }

    @Test
    public void logOutClearsTheFlagAndOpensStart() {
        UserActivity u = profile();
        click(u, R.id.text_logOut);
        assertStarts(u, StartActivity.class);
        assertEquals("0", flag());
        // Logging out starts StartActivity and also finishes the profile screen.
        assertTrue(u.isFinishing());
    }
}

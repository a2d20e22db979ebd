/*
 * Robolectric tests that drive the app's start path against a stub server started before each
 * test. Each test builds Login through startLogin, types a password and presses the button through
 * clickLogin, then reads the intent Login queued instead of following a real transition. The main
 * looper is idled after every start and click, so work posted to it finishes before the assertions
 * run. setUp fixes the device id and grants the login permissions ahead of every test, and
 * tearDown stops the server. The language test builds a locale-specific configuration context to
 * resolve each expected string.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.shownDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.SplashScreen;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * The start path (launcher, Login, Dashboard, language picker, exit) and the rules
 * Login rests on (agent password, demo mode of a fresh install); the languages through the
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started in setUp and stopped in tearDown; freshInstall reads the request paths it recorded
     * through calls().
     */
    private ErpServerStub server;
    private Context context;
    /**
     * The same "settings_preferences" file Login writes demo_version and prefered_language to,
     * read directly to check what Login stored.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // a device has an id; the licence is bound to it
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TestServer.grantLoginPermissions();
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the server is stopped either way.
        server.stop();
    }

    @Test
    public void launcherOpensLogin() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();

        // the animation's end opens Login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity only returns the intent the splash queued; Robolectric does not
        // launch Login from it.
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshInstallStartsInDemoModeAndLogsIn() throws Exception {
        // Precondition: a fresh install has no demo_version key at all; the check after startLogin
        // shows Login creating it as true.
        assertFalse(settings.contains("demo_version"));
        Login login = startLogin(new Intent(context, Login.class));
        assertTrue(settings.getBoolean("demo_version", false));

        // With no agent chosen, an empty password reaches the Dashboard, and the intent carries
        // the fromLogin and checkAutoSync flags the Dashboard is then built with.
        Intent intent = clickLogin(login, "");
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromLogin", false));
        assertTrue(intent.getBooleanExtra("checkAutoSync", false));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // Idling lets the drawer's adapter fill before its items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        assertTrue(drawer.getAdapter().getItemCount() > 0);
        // Login asked the company server for its date
        TestServer.waitFor(() -> server.calls().stream().anyMatch(call -> call.startsWith("/B1_API.svc/ServerDate")));
    }

    @Test
    public void activeAgentMustGiveItsPassword() throws Exception {
        // the agent and its password as the agent settings save them
        TestServer.chooseAgent(TestServer.logIn(), "Sarah Agent", "4321");
        Login login = startLogin(new Intent(context, Login.class));
        assertEquals("Sarah Agent", ((TextView) login.findViewById(R.id.textView_agent_name)).getText().toString());

        // A wrong password starts nothing, so clickLogin returns null and Login shows the failure
        // toast.
        assertNull(clickLogin(login, "1111"));
        assertEquals(login.getString(R.string.login_activity_login_attempt_fail_user_name_or_password),
                ShadowToast.getTextOfLatestToast());

        // The same Login instance then accepts the right password, so a failed attempt does not
        // block a later one.
        assertEquals(DashboardActivity.class.getName(), clickLogin(login, "4321").getComponent().getClassName());
    }

    @Test
    public void pickedLanguageShowsOnLoginAndDashboard() {
        // the picker's order: English, then these
        String[] languages = {"iw", "ar", "de", "nl", "hu", "sk"};
        Login login = startLogin(new Intent(context, Login.class));
        // Row 0 is English and is skipped, so pass i picks row i + 1; for example, i = 0 picks row
        // 1 and expects "iw". Each pass continues from the Login restarted in the previous pass.
        for (int i = 0; i < languages.length; i++) {
            login.findViewById(R.id.login_select_language).performClick();
            clickRow(ShadowDialog.getLatestDialog(), i + 1);
            assertEquals(languages[i], settings.getString("prefered_language", null));
            // Login finishes itself and starts a new Login, so the new instance builds its views
            // in the chosen locale.
            assertTrue(login.isFinishing());

            Intent restart = shadowOf(login).getNextStartedActivity();
            assertEquals(Login.class.getName(), restart.getComponent().getClassName());
            login = startLogin(restart);
            assertShowsInLanguage(languages[i], R.string.la_edittext_login_pass,
                    ((EditText) login.findViewById(R.id.editText_login_pass)).getHint());
            assertShowsInLanguage(languages[i], R.string.common_hint_agent_not_selected,
                    ((TextView) login.findViewById(R.id.textView_agent_name)).getText());

            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, clickLogin(login, "")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // If findText finds no visible view with the translated label it returns null;
            // String.valueOf then yields "null" and the assert fails.
            assertShowsInLanguage(languages[i], R.string.navigation_DRAWER_ITEM_NAME_Customers,
                    findText(dashboard.findViewById(R.id.drawer_recycler_global), stringIn(languages[i], R.string.navigation_DRAWER_ITEM_NAME_Customers)));
        }
    }

    @Test
    public void exitFromTheDrawerLeavesTheApp() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                clickLogin(startLogin(new Intent(context, Login.class)), "")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Exit);
        Dialog dialog = shownDialogWith(R.id.button_exit_dialog_exit);
        dialog.findViewById(R.id.button_exit_dialog_exit).performClick();

        assertFalse(dialog.isShowing());
        Intent toLogin = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        // The exit_app extra makes the Login started from it leave the app: it starts the home
        // screen (ACTION_MAIN with CATEGORY_HOME) rather than staying on the login form.
        assertTrue(toLogin.getBooleanExtra("exit_app", false));
        Login login = startLogin(toLogin);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Idling after setup lets work Login posted during start, such as storing the demo flag or
     * showing the agent's name, finish before the caller asserts.
     */
    private Login startLogin(Intent intent) {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Types the password, presses the login button and returns what Login started (null: nothing). */
    private static Intent clickLogin(Login login, String password) {
        ((EditText) login.findViewById(R.id.editText_login_pass)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the oldest queued intent off the activity's list, so repeated logins on
        // one Login read their own results; null means nothing was started.
        return shadowOf(login).getNextStartedActivity();
    }

    private static void clickRow(Dialog dialog, int position) {
        // Position counts from 0 in the first RecyclerView that find locates in the dialog's view
        // tree.
        row(find(dialog.getWindow().getDecorView(), RecyclerView.class), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text equal to the given one, or null. */
    private static CharSequence findText(View view, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only text
        // actually on screen can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so a styled label still matches the plain expected
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void assertShowsInLanguage(String language, int id, CharSequence shown) {
        // If a language's string equals the English one, a pass would prove nothing, so such a
        // string fails here first.
        assertNotEquals(stringIn("en", id), stringIn(language, id));
        assertEquals(stringIn(language, id), String.valueOf(shown));
    }

    private String stringIn(String language, int id) {
        // The current configuration is copied so that only the locale differs; the app's own
        // resources keep their configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(id);
    }
}

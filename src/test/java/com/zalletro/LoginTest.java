/*
 * Checks the login and registration screens against the stub server: launch routing, field
 * validation, good and bad logins, a saved session, cancellation, logout and registration. The
 * tests inspect the app's preferences, its login session and its Track table. They rely on Host
 * starting a fresh stub server for each test and pointing the app at it.
 */
package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.zalletro.activity.LoginActivity;
import com.zalletro.activity.RegisterActivity;
import com.zalletro.activity.TracksActivity;
import com.zalletro.worker.IWorkerJob;
import com.zalletro.worker.WorkerBinding;
import com.zalletro.worker.http.RequestJob;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {

    @Test
    public void theLauncherShowsTheLoginScreen() throws Exception {
        // The launcher intent must resolve to the login activity, which shows the manifest's
        // launcher entry is right.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalletro");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Confirms the manifest names the app's own Application subclass.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        for (int id : new int[] {R.id.usernameField, R.id.passwordField, R.id.loginButton}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anEmptyFieldShowsADialogAndSendsNothing() throws Exception {
        // An empty password is caught on the device. The Track table staying empty shows that no
        // login response stored any tracks.
        LoginActivity login = logIn("demo", "");
        dialogSaying("Vul a.u.b. een gebruikersnaam en wachtwoord in");
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertEquals(0, DatabaseUtils.queryNumEntries(App.databaseHelper().getReadableDatabase(), "Track"));
    }

    @Test
    public void aGoodPairLogsIn() throws Exception {
        LoginActivity login = logIn("demo", "geheim");
        // The button is disabled right after the click, before the background login has finished.
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        waitFor(login::isFinishing);
        // A good login stores the user's three tracks from the stub data and saves the password in
        // preferences.
        assertEquals(3, DatabaseUtils.queryNumEntries(App.databaseHelper().getReadableDatabase(), "Track"));
        assertEquals("geheim", App.preferences().getString(Constants.PREF_PASSWORD, null));
        next(login, TracksActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheLoginFailure() throws Exception {
        LoginActivity login = logIn("demo", "fout");
        // A refused login shows the failure dialog, re-enables the button, leaves the session
        // unauthenticated, and saves no username.
        dialogSaying("Niet gelukt om in te loggen. Controleer uw gebruikersnaam en wachtwoord");
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertFalse(App.loginSession().isAuthenticated());
        assertNull(App.preferences().getString(Constants.PREF_USERNAME, null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSavedSessionSkipsTheLoginScreen() throws Exception {
        // With credentials already stored, the login activity finishes during setup and starts the
        // tracks screen at once.
        App.preferences().edit().putString(Constants.PREF_USERNAME, "demo")
                .putString(Constants.PREF_PASSWORD, "geheim").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        next(login, TracksActivity.class);
    }

    @Test
    public void aTrackThatFailsToParseEndsTheLoginTransaction() throws Exception {
        // The one-slot array lets the anonymous binding hand the enqueued job back to the test
        // instead of running it.
        IWorkerJob[] sent = new IWorkerJob[1];
        App.loginSession().login(new WorkerBinding() {
            @Override
            public synchronized int enqueueJob(IWorkerJob job) {
                sent[0] = job;
                return 1;
            }
        }, "demo", "geheim", null);
        // The response mixes a valid track object with a bare number, so the callback must throw
        // JSONException on the second entry.
        try {
            ((RequestJob) sent[0]).getCallback().onResponseInThreadContext(
                    new JSONObject("{\"results\": [{\"title_id\": \"1001\"}, 7]}"));
            fail();
        } catch (JSONException expected) {
        }
        // Even after the parse error, the database must not be left inside a transaction.
        assertFalse(App.databaseHelper().getWritableDatabase().inTransaction());
    }

    @Test
    public void aCancelledLoginDropsItsResult() throws Exception {
        LoginActivity login = logIn("demo", "geheim");
        // Cancelling right after the click re-enables the button at once.
        login.onLoginCancel();
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // There is no success to wait for, so the looper runs for up to 1.5 seconds to let a late
        // result arrive. The checks that follow show it was dropped.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> login.isFinishing() || System.currentTimeMillis() > end);
        assertFalse(login.isFinishing());
        assertFalse(App.loginSession().isAuthenticated());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registeringSendsTheFormAndConfirms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registration is reached through the login screen's button.
        click(login, "Registreren");
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.firstName, "Anna");
        type(register, R.id.lastName, "de Vries");
        type(register, R.id.email, "anna@example.org");
        type(register, R.id.reasonForRequest, "Platenlabel");
        click(register, "Versturen");
        AlertDialog confirmed = dialogSaying(register.getString(R.string.registration_confirmed));
        // The four form fields map to the parameters firstname, surname, email and company of the
        // first recorded request.
        JSONObject params = server.getRequests().get(0).getJSONObject("params");
        assertEquals("requestRegistration", server.getRequests().get(0).getString("method"));
        assertEquals("Anna/de Vries/anna@example.org/Platenlabel", params.getString("firstname") + "/"
                + params.getString("surname") + "/" + params.getString("email") + "/" + params.getString("company"));
        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
    }

    @Test
    public void registeringWithAnEmptyFieldShowsADialog() throws Exception {
        // The reason field is left empty, so validation fails before any request is sent and the
        // server records nothing.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.firstName, "Anna");
        type(register, R.id.lastName, "de Vries");
        type(register, R.id.email, "anna@example.org");
        click(register, "Versturen");
        dialogSaying("Vul a.u.b. alle velden in.");
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void loggingOutForgetsTheCredentials() throws Exception {
        TracksActivity tracks = tracksScreen();
        // Logging out clears the session and the saved password, finishes the tracks screen and
        // starts the login screen.
        clickMenu(tracks, "Uitloggen");
        assertFalse(App.loginSession().isAuthenticated());
        assertNull(App.preferences().getString(Constants.PREF_PASSWORD, null));
        assertTrue(tracks.isFinishing());
        next(tracks, LoginActivity.class);
    }
}

package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.zalletro.activity.LoginActivity;
import com.zalletro.activity.TracksActivity;
import com.zalletro.model.access.Tracks;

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
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalletro");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        for (int id : new int[] {R.id.usernameField, R.id.passwordField, R.id.loginButton}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anEmptyFieldShowsADialogAndSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameField, "demo");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Vul a.u.b. een gebruikersnaam en wachtwoord in", message(newDialog(null)));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertEquals(0, Tracks.getTable().queryAllOrderedBy(null).getCount());
    }

    @Test
    public void aGoodPairLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameField, "demo");
        type(login, R.id.passwordField, "geheim");
        login.findViewById(R.id.loginButton).performClick();
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        waitFor(login::isFinishing);
        assertEquals(3, Tracks.getTable().queryAllOrderedBy(null).getCount());
        assertEquals("geheim", App.preferences().getString(Constants.PREF_PASSWORD, null));
        next(login, TracksActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheLoginFailure() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameField, "demo");
        type(login, R.id.passwordField, "fout");
        login.findViewById(R.id.loginButton).performClick();
        AlertDialog dialog = newDialog(null);
        assertTrue(message(dialog).startsWith("Niet gelukt om in te loggen"));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertFalse(App.loginSession().isAuthenticated());
        assertNull(App.preferences().getString(Constants.PREF_USERNAME, null));
        assertFalse(login.isFinishing());
    }
}

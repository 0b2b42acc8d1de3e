/*
 * Lets the app be tried from a console. main runs the one JUnit test under Robolectric. The test
 * launches whatever activity the launcher intent names and prints its screen. It then reads a
 * username and password from standard input, logs in, and prints either the tracks screen or the
 * error dialog's message. Screens are printed by walking the view tree into one line per visible
 * field, button or non-empty label.
 */
package com.zalletro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletro.activity.TracksActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): runs the app in its host, Robolectric, against the stub server with the
 * shipped data. It launches the launcher activity and prints what the screen shows; given a
 * username and password on standard input, it logs in and prints the tracks screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status follows the test result, 0 on success and 1 otherwise, so a calling
        // script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is loaded by the class name in the intent, so it is whatever the
        // manifest declares.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        print(login);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Gebruikersnaam:");
        String username = in.readLine();
        System.out.println("Wachtwoord:");
        String password = in.readLine();
        // If input ends before both lines are read, the run stops after printing the first screen.
        if (username == null || password == null) {
            return;
        }
        type(login, R.id.usernameField, username);
        type(login, R.id.passwordField, password);
        login.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome: the login activity finishing on success, or a dialog appearing
        // on failure.
        waitFor(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (!login.isFinishing()) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Dialoog: " + message(dialog));
            return;
        }
        TracksActivity tracks = next(login, TracksActivity.class);
        // Rows may still show a loading placeholder, so the wait ends only when at least one row
        // exists and none reads Loading...
        waitFor(() -> tracks.getListView().getChildCount() > 0 && !text(tracks.getListView()).contains("Loading..."));
        print(tracks);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.print(text(activity.findViewById(android.R.id.content)));
    }

    /** The texts that the view shows, a line each: [hint] for an empty field, (label) for a button. */
    private static String text(View view) {
        // Views that are not visible, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // EditText and Button both extend TextView, so they are tested first to get their own
        // formats; an empty field prints its hint in brackets.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            return field.length() > 0 ? field.getText() + "\n" : "[" + field.getHint() + "]\n";
        }
        if (view instanceof Button) {
            return "(" + ((Button) view).getText() + ")\n";
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            return shown.length() > 0 ? shown + "\n" : "";
        }
        // A view that is not a TextView adds only its children's text, in child order; a plain
        // leaf View gives an empty string.
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}

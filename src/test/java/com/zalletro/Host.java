package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalletro.activity.LoginActivity;
import com.zalletro.activity.TracksActivity;
import com.zalletro.model.Feature;
import com.zalletro.worker.WorkerService;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, which the system does on a phone: creates WorkerService and
 * registers its binder for bindService, starts the stub server with the shipped data and points the
 * app at it, runs the main looper and builds the activities that the app starts.
 */
public abstract class Host {

    protected StubServer server;
    private ServiceController<WorkerService> mService;

    @Before
    public void startHost() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(WorkerService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, WorkerService.class), mService.get().onBind(null));
        server = new StubServer("stubs/server/data.json", 0);
        App.preferences().edit().putString(Constants.PREF_SERVER_URL, server.getUrl()).commit();
    }

    @After
    public void stopHost() {
        mService.destroy();
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Builds the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** The same, with its controller, to take it through its lifecycle. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Waits until the latest alert dialog shows the message, and gives it. */
    public static AlertDialog dialogSaying(String message) throws InterruptedException {
        try {
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && message.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        } catch (AssertionError e) {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(message, latest == null ? null : message(latest));
            throw e;
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button with the label, as the user does. */
    public static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    /** Clicks the options menu item with the title, as the menu does. */
    public static void clickMenu(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the list row, as the user does. */
    public static void tap(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Opens the login screen, fills it in and taps the login button. */
    public static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameField, username);
        type(login, R.id.passwordField, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Logs in and gives the tracks screen once its tracks and features show. */
    public static TracksActivity tracksScreen() throws InterruptedException {
        LoginActivity login = logIn("demo", "geheim");
        waitFor(login::isFinishing);
        TracksActivity tracks = next(login, TracksActivity.class);
        waitFor(() -> tracks.getListView().getCount() == 6
                && tracks.getListView().getItemAtPosition(0) instanceof Feature
                && !"-1".equals(((Feature) tracks.getListView().getItemAtPosition(0)).getId()));
        return tracks;
    }
}

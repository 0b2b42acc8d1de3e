package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalletro.worker.WorkerService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for a new alert dialog and gives it. */
    public static AlertDialog newDialog(AlertDialog before) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}

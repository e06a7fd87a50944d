package com.melvizo.wifiattendance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import gpsam.GpsamServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Starts the gpsam stand-in (the test run proxies the app's HTTP to it) and the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ASHA = "asha+office@northwind.example";
    protected GpsamServer server;
    protected ActivityController<DashboardActivity> controller;
    protected DashboardActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new GpsamServer(Integer.getInteger("http.proxyPort"), Paths.get("stubs/gpsam/data.txt"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Writes the preferences a signed-in user's app holds (key, value, ...), then starts the app. */
    protected DashboardActivity start(String... prefs) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ConstantsValues.MyPrefs, 0).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        editor.commit();
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Chooses the options menu's item with this title and returns the screen it shows. */
    protected Fragment open(String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs the main looper until the condition holds: the app's HTTP calls run on real threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the snackbar shown now, or null. */
    protected String snackbar() {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected void waitForSnackbar(String message) throws InterruptedException {
        waitFor(() -> message.equals(snackbar()));
    }

    /** Turns the screen while the gpsam stand-in holds the app's request; the wait dialog must close with it. */
    protected void turnScreenWhileLoading(Runnable load) {
        synchronized (server) {
            load.run();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog wait = ShadowDialog.getLatestDialog();
            activity = controller.recreate().get();
            assertFalse(wait.isShowing());
        }
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

package com.melvizo.wifiattendance;

import static java.time.format.DateTimeFormatter.ISO_LOCAL_TIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.melvizo.wifiattendance.fragments.DashboardFragment;
import com.melvizo.wifiattendance.utility.PreferenceHelper;

import gpsam.GpsamServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@Config(shadows = CheckOutTest.GeocoderShadow.class)
public class CheckOutTest extends AppTest {
    static final String OFFICE_AP = "00:11:22:33:44:55";

    /** The geocoder, a device: its address names the location asked for. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, String.format(Locale.ENGLISH, "Gate #2 & %.2f, %.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    private void startCheckedIn(String email, String percent) {
        start("email", email, "intime", "09:00:00", "timenow", "13:00:00", "targetlogouttime", "18:30:00",
                "totaltargethour", "09:30:00", "currenttotaltime", "04:00:00", "percent", percent);
        open("Swipe Out");
    }

    /** Moves Asha's check-in today to at most four hours ago, so that her day stays in the red band. */
    private GpsamServer.Day checkedInToday() {
        GpsamServer.Day today = server.days.get(ASHA).get(LocalDate.now());
        LocalTime now = LocalTime.now();
        today.intime = (now.getHour() < 4 ? LocalTime.MIDNIGHT : now.minusHours(4)).withNano(0).format(ISO_LOCAL_TIME);
        return today;
    }

    private void connectTo(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private CircleProgress circle() {
        return activity.findViewById(R.id.circle_progress);
    }

    /** Slides the slide button from its start to its end. */
    private void slide() {
        View view = activity.findViewById(R.id.slide_button);
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 10; x <= view.getWidth(); x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the layout does at the end of a pull, whose spinner animation Robolectric doesn't draw. */
    private void pullToRefresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.svRefresh))).onRefresh();
    }

    @Test
    public void showsTheStoredFiguresWithTheCircleColouredByBand() {
        startCheckedIn(ASHA, "47.36");
        assertEquals("Time Now - 13:00:00", text(R.id.tvTimeNow));
        assertEquals("Swipe IN - 09:00:00", text(R.id.tvLogin));
        assertEquals("Target Swipe OUT - 18:30:00", text(R.id.tvLogout));
        assertEquals("Target Hour - 09:30:00", text(R.id.tvTotalTime));
        assertEquals("Current Total Time - 04:00:00", text(R.id.CTotalTime));
        assertEquals(47, circle().getProgress());
        assertEquals(Color.parseColor("#ff0000"), circle().getFinishedColor());
        startCheckedIn(ASHA, "78.94");
        assertEquals(Color.parseColor("#3A3EC1"), circle().getFinishedColor());
        startCheckedIn(ASHA, "78.95");
        assertEquals(Color.parseColor("#388E3C"), circle().getFinishedColor());
    }

    @Test
    public void pullToRefreshSavesAndShowsTheServersFigures() throws Exception {
        GpsamServer.Day today = checkedInToday();
        startCheckedIn(ASHA, "90");
        pullToRefresh();
        PreferenceHelper prefs = PreferenceHelper.getHelper();
        waitFor(() -> prefs.getString("intime").equals(today.intime));
        assertEquals("y", prefs.getString("logged_in"));
        assertEquals("Asha Rao", prefs.getString("name"));
        assertEquals("Time Now - " + prefs.getString("timenow"), text(R.id.tvTimeNow));
        assertEquals("Swipe IN - " + today.intime, text(R.id.tvLogin));
        assertEquals("Target Swipe OUT - " + LocalTime.parse(today.intime).plusMinutes(570).format(ISO_LOCAL_TIME), text(R.id.tvLogout));
        assertEquals("Target Hour - 09:30:00", text(R.id.tvTotalTime));
        assertEquals("Current Total Time - " + prefs.getString("currenttotaltime"), text(R.id.CTotalTime));
        double percent = Double.parseDouble(prefs.getString("percent"));
        long worked = Duration.between(LocalTime.MIDNIGHT, LocalTime.parse(prefs.getString("currenttotaltime"))).getSeconds();
        assertEquals(worked * 100.0 / (570 * 60), percent, 0.01);
        assertEquals((int) percent, circle().getProgress());
        assertEquals(Color.RED, circle().getFinishedColor());

        server.stop();
        pullToRefresh();
        waitForSnackbar("Connection Problem, Please check your connection.");
    }

    private AlertDialog confirm() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to SWIPE OUT?", shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    @Test
    public void swipeOutOnTheOfficeWifiChecksOutWithTheAddressAndReturnsToDashboard() throws Exception {
        GpsamServer.Day today = checkedInToday();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startCheckedIn(ASHA, "40");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        connectTo(OFFICE_AP);
        slide();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppCompatDialog);
        Dialog summary = ShadowDialog.getLatestDialog();

        assertEquals("Gate #2 & 12.97, 77.59", today.outlocation);
        assertFalse(today.outtime.isEmpty());
        Duration total = Duration.between(LocalTime.parse(today.intime), LocalTime.parse(today.outtime));
        assertEquals(String.format("%02d:%02d:%02d", total.toHours(), total.toMinutesPart(), total.toSecondsPart()),
                ((TextView) summary.findViewById(R.id.tvTotalTime)).getText().toString());
        assertEquals(today.outtime, ((TextView) summary.findViewById(R.id.tvPunchOut)).getText().toString());
        assertEquals("Gate #2 & 12.97, 77.59", ((TextView) summary.findViewById(R.id.tvOutLocation)).getText().toString());
        assertEquals("Tower A, Gate 2", ((TextView) summary.findViewById(R.id.tvInLocation)).getText().toString());
        assertEquals(total.getSeconds() * 100 / (570 * 60), ((CircleProgress) summary.findViewById(R.id.tvPercentage)).getProgress());

        summary.findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(summary.isShowing());
        assertEquals(DashboardFragment.class, activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void turningTheScreenDuringASwipeOutLeavesTheSwipeOutWorking() throws Exception {
        checkedInToday();
        startCheckedIn(ASHA, "40");
        connectTo(OFFICE_AP);
        turnScreenWhileLoading(() -> {
            activity.findViewById(R.id.btnCheckout).performClick();
            confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        activity.findViewById(R.id.btnCheckout).performClick();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppCompatDialog);
    }

    @Test
    public void swipeOutErrorsEndInASnackbarAndNoSendsNothing() throws Exception {
        GpsamServer.Day today = checkedInToday();
        startCheckedIn(ASHA, "40");
        connectTo("66:77:88:99:aa:bb");
        activity.findViewById(R.id.btnCheckout).performClick();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSnackbar("You are not connected to Northwind WiFi. Please connect and retry!");
        assertTrue(today.outtime.isEmpty());

        startCheckedIn("ravi@northwind.example", "40");
        connectTo(OFFICE_AP);
        activity.findViewById(R.id.btnCheckout).performClick();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSnackbar("No swipe in on " + LocalDate.now().format(GpsamServer.DATE));

        server.stop();
        activity.findViewById(R.id.btnCheckout).performClick();
        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        activity.findViewById(R.id.btnCheckout).performClick();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSnackbar("Connection Problem, Please check your connection.");
    }
}

/*
 * Checks that the app starts on the dashboard and that choosing each of three menu entries shows
 * that entry's fragment.
 */
package com.melvizo.wifiattendance;

import static org.junit.Assert.assertEquals;

import com.melvizo.wifiattendance.fragments.CalendarFragment;
import com.melvizo.wifiattendance.fragments.CheckOutFragment;
import com.melvizo.wifiattendance.fragments.DashboardFragment;
import com.melvizo.wifiattendance.fragments.EditProfileFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void opensOnDashboardAndItsMenuOpensEachScreen() {
        start("email", ASHA, "name", "Asha Rao", "gender", "Female", "percent", "50");
        // The screen on show is taken to be the fragment held in android.R.id.content, the
        // activity's root content view.
        assertEquals(DashboardFragment.class, activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        assertEquals(CheckOutFragment.class, open("Swipe Out").getClass());
        assertEquals(CalendarFragment.class, open("Attendance").getClass());
        assertEquals(EditProfileFragment.class, open("Edit Profile").getClass());
    }
}

/*
 * Launches MainActivity under Robolectric after arranging the device through AppTestCase helpers,
 * then reads its views to check the title, the battery gauge, the three switches and the apps
 * count. Setup such as setBattery, installApp and ExceptionAppDB.add comes before launch so that
 * the first reading already reflects it.
 */
package com.privenex.batmax.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.db.AppEntity;
import com.privenex.batmax.db.ExceptionAppDB;
import com.privenex.batmax.logic.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, and the idle that follows lets
     * queued work finish before the first view is read.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Idles before reading because each setChecked in the count test is followed directly by a
     * read, with no idle of its own.
     */
    private static String count(MainActivity activity) {
        idle();
        return ((TextView) activity.findViewById(R.id.apps_count)).getText().toString();
    }

    @Test
    public void showsTitleBatteryAndSwitches() {
        setBattery(45);
        MainActivity activity = launch();

        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(45, ((ArcProgress) activity.findViewById(R.id.progress)).getProgress());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.user_apps_sw)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.system_apps_sw)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.activate_btn)).isChecked());
    }

    @Test
    public void countsRunningUserAppsLessExceptionsAndFollowsUserSwitch() {
        installApp("com.example.mail", "Mail", false, false);
        installApp("com.example.maps", "Maps", false, false);
        installApp("com.example.music", "Music", false, false);
        installApp("com.example.stopped", "Stopped", false, true);
        installApp("com.example.system", "System", true, false);
        ExceptionAppDB.add(new AppEntity("com.example.music"));

        MainActivity activity = launch();
        // Of five installed apps Music is an exception, so "2" leaves Mail and Maps: the app
        // installed with true as the last argument and the one with true as the third are not
        // counted while the system switch is off.
        assertEquals("2", count(activity));

        SwitchCompat userApps = activity.findViewById(R.id.user_apps_sw);
        // Turning the user switch off drops the count to "0", and turning it back on restores "2".
        userApps.setChecked(false);
        assertEquals("0", count(activity));
        userApps.setChecked(true);
        assertEquals("2", count(activity));
    }
}

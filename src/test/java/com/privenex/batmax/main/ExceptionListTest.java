/*
 * Tests the exception list on the main screen. Apps picked in an installed-apps dialog are stored
 * through ExceptionAppDB, listed in a RecyclerView, left out of the dialog, and no longer counted
 * in the apps_count text. Before each test, three user apps and one system app are installed.
 * Helpers read item texts from list children, open the dialog through the add button, tick rows by
 * position and confirm with the positive button.
 */
package com.privenex.batmax.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.db.AppEntity;
import com.privenex.batmax.db.ExceptionAppDB;
import com.privenex.batmax.logic.AppTestCase;
import com.privenex.batmax.shared.DividerItemDecoration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ExceptionListTest extends AppTestCase {

    private ActivityController<MainActivity> mController;

    @Before
    public void installApps() {
        // Package order differs from label order, and the collator puts "maps" between "Mail" and
        // "Zoo".
        installApp("com.example.a", "Zoo", false, false);
        installApp("com.example.b", "maps", false, false);
        installApp("com.example.c", "Mail", false, false);
        installApp("com.example.system", "Clock", true, false);
    }

    private MainActivity launch() {
        // setup() runs the lifecycle up to resumed, and idle then delivers the app-loading results
        // that wait on the main looper.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mController.get();
    }

    private static String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.apps_count)).getText().toString();
    }

    private static List<String> texts(ViewGroup list, int textId) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child views that exist are read, so the list must have been laid out or
            // populated first.
            result.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return result;
    }

    private static List<String> listed(MainActivity activity) {
        return texts((ViewGroup) activity.findViewById(R.id.apps_list), R.id.app_label);
    }

    private static ListView openDialog(MainActivity activity) {
        activity.findViewById(R.id.add_btn).performClick();
        idle();
        ListView list = fragment(activity).mInstalledAppsDialog.getDialog().findViewById(R.id.list);
        // populateItems creates the ListView's child views, which would not exist here without a
        // layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    private static List<String> dialogTitles(MainActivity activity) {
        return texts(openDialog(activity), R.id.title);
    }

    private static void confirm(MainActivity activity, int... positions) {
        ListView list = openDialog(activity);
        for (int position : positions) {
            // Positions include the section header rows. In User apps, Mail, maps, Zoo, position 1
            // is Mail and position 3 is Zoo.
            shadowOf(list).performItemClick(position);
        }
        MainFragment fragment = fragment(activity);
        ((AlertDialog) fragment.mInstalledAppsDialog.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(fragment.mInstalledAppsDialog.isShowing());
    }

    private static MainFragment fragment(MainActivity activity) {
        return (MainFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void addsCheckedAppsAndLeavesThemOutOfTheDialog() {
        MainActivity activity = launch();
        // With nothing excepted the count is 3, the three user apps; the system app Clock is not
        // counted.
        assertEquals("3", count(activity));
        assertEquals(asList("User apps", "Mail", "maps", "Zoo", "System apps", "Clock"),
                dialogTitles(activity));
        fragment(activity).mInstalledAppsDialog.dismiss();

        // Ticks Mail and Zoo. The list then shows Zoo before Mail, so it is not sorted by label,
        // and the count drops to 1.
        confirm(activity, 1, 3);
        assertEquals(asList("Zoo", "Mail"), listed(activity));
        assertEquals("1", count(activity));

        // recreate() rebuilds the activity, so the list and the count must come from storage.
        mController.recreate();
        idle();
        activity = mController.get();
        assertEquals(asList("Zoo", "Mail"), listed(activity));
        assertEquals("1", count(activity));
        assertEquals(asList("User apps", "maps", "System apps", "Clock"), dialogTitles(activity));
    }

    @Test
    public void removesAnAppAndStoresNothingWhenNothingIsChecked() {
        ExceptionAppDB.add(new AppEntity("com.example.a"));
        ExceptionAppDB.add(new AppEntity("com.example.c"));
        MainActivity activity = launch();
        // Confirming with nothing ticked stores nothing, so the two stored entries stay as they
        // are.
        confirm(activity);
        assertEquals(asList("Zoo", "Mail"), listed(activity));
        assertEquals("1", count(activity));

        ((ViewGroup) activity.findViewById(R.id.apps_list)).getChildAt(0)
                .findViewById(R.id.remove_btn).performClick();
        // Removing Zoo puts it back into the dialog in collator order among the user apps and
        // raises the count to 2.
        idle();
        assertEquals(asList("Mail"), listed(activity));
        assertEquals("2", count(activity));
        assertEquals(asList("User apps", "maps", "Zoo", "System apps", "Clock"), dialogTitles(activity));
    }

    @Test
    public void drawsTheListWhenTheThemeHasNoDivider() {
        ExceptionAppDB.add(new AppEntity("com.example.a"));
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.apps_list);
        // A new, empty theme lacks the divider attribute of the app's theme. Drawing with this
        // decoration must not fail, and it leaves the items unchanged.
        list.addItemDecoration(new DividerItemDecoration(
                new ContextThemeWrapper(activity, activity.getResources().newTheme()),
                LinearLayoutManager.VERTICAL));
        list.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(asList("Zoo"), listed(activity));
    }
}

/*
 * Follows a first launch through the license page and four help pages into the dashboard, then a
 * second launch that goes straight there. launch builds MainActivity with the home screen's
 * intent. The second launch relies on the acceptance stored during the first, so the two parts
 * must run in this order.
 */
package de.ixlelia.appguard.app.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void firstRunWalksLicenseAndHelpIntoTheDashboard() throws Exception {
        MainActivity activity = launch();
        Device.waitFor(() -> activity.findViewById(R.id.licence_accept) != null);
        Button next = (Button) activity.findViewById(R.id.next_button);
        // Next stays disabled, and nothing starts, until the license box is ticked.
        assertFalse(next.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.licence_accept)).setChecked(true);
        assertTrue(next.isEnabled());

        // The first click leaves the license for pager page 0; each further click moves one page
        // on, and the button reads Finish only on page 3.
        for (int page = 0; page < 4; page++) {
            next.performClick();
            Device.waitFor(() -> activity.findViewById(R.id.pager) != null);
            // An effectively final copy of page, as the lambda needs.
            int expected = page;
            Device.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == expected);
            assertEquals(activity.getString(page == 3 ? R.string.finish : R.string.next), next.getText().toString());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The fifth click, on Finish, starts the dashboard and closes this screen.
        next.performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The license is accepted now: a second start goes straight to the dashboard.
        MainActivity second = launch();
        assertEquals(DashboardActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}

/*
 * Exercises the app list's contextual action mode with Notes and Maps installed. Both rows are
 * checked by long clicks, and the monitor or restore action starts one job per suitable app. The
 * menu shows monitor when a checked app is unmonitored and restore when one is monitored, so a
 * mixed selection shows both. Jobs go through the real JobService, whose foreground notification
 * counts them. runToTheEnd plays the package installer for a job's uninstall and install steps,
 * and monitor uses it to make an app monitored before the list opens; tearDown clears the jobs so
 * none carry over.
 */
package de.ixlelia.appguard.app.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.activity.AppListActivity;
import de.ixlelia.appguard.app.pro.job.result.ActionResult;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.jobs.core.InlinedJob;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobHandler;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.security.AppUpdater;
import de.ixlelia.appguard.app.pro.service.JobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListActionModeTest {
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that monitor can start jobs on it and the tests can read its foreground
     * notification.
     */
    private JobService jobService;

    @Before
    public void setUp() throws Exception {
        Device.installApp(NOTES, "Notes", 3, "android.permission.INTERNET");
        Device.installApp(MAPS, "Maps", 7, "android.permission.ACCESS_FINE_LOCATION");
        new AppUpdater(context).updateDatabase();
        jobService = Device.startJobService(JobService.class);
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
        Device.clearJobs();
    }

    /** Opens the list of all apps and checks both rows with long clicks. */
    private AppListFragment openListAndCheckBoth() throws Exception {
        Intent intent = new Intent(context, AppListActivity.class).putExtra("appFilter", 0);
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        Device.waitFor(() -> {
            AppListFragment fragment = (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.app_list_fragment_container);
            // Counting laid-out children rather than adapter rows makes sure getChildAt(0) and
            // getChildAt(1) below exist.
            return fragment != null && fragment.getListView().getChildCount() == 2;
        });
        AppListFragment fragment = (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.app_list_fragment_container);
        ListView list = fragment.getListView();
        // The first long click starts the action mode and checks its row; the second adds the
        // other row to the selection.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performLongClick();
        return fragment;
    }

    /** Makes the app monitored through the job service. */
    private void monitor(String packageName) throws Exception {
        Job job = new InlinedJob(context, packageName);
        jobService.startJob(job);
        // The job is started before its listeners are attached in runToTheEnd, which then waits
        // for it to finish.
        runToTheEnd(job);
    }

    /** Runs a started job to its end, the test playing the package installer. */
    private static void runToTheEnd(Job job) throws Exception {
        // Each uninstall or install request is carried out as the installer would, then a
        // successful ActionResult with RESULT_OK is fed back so the job moves past that step.
        JobHandler installer = Device.jobHandler(intent -> {
            Device.performInstaller(intent);
            job.handleEvent(new ActionResult(true, Activity.RESULT_OK, null));
        });
        job.addListener(StepType.UNINSTALL, installer);
        job.addListener(StepType.INSTALL, installer);
        Device.waitFor(job::isFinished);
    }

    private Notification notification() {
        // The notification the service last put in the foreground, which carries the job count and
        // progress.
        return shadowOf(jobService).getLastForegroundNotification();
    }

    @Test
    public void monitorStartsOneJobPerCheckedAppAndTheNotificationCountsThem() throws Exception {
        AppListFragment fragment = openListAndCheckBoth();
        Menu menu = fragment.actionMode.getMenu();
        assertTrue(menu.findItem(R.id.monitor).isVisible());
        assertFalse(menu.findItem(R.id.restore).isVisible());

        menu.performIdentifierAction(R.id.monitor, 0);

        // Running the action ends the action mode and clears the field.
        assertNull(fragment.actionMode);
        // One job per checked app, each tagged with its package name.
        assertEquals(List.of(MAPS, NOTES), JobRegistry.getInstance().getTags());
        assertEquals(2, notification().number);
        // Right after starting, none of the 2 jobs has passed, so the text reads 0/2.
        assertEquals("0/2 applications processed.", shadowOf(notification()).getContentText());
        // Both copies are made; the jobs then wait for a details screen to uninstall the apps.
        Device.waitFor(() -> "All applications processed".equals(shadowOf(notification()).getContentTitle()));
        assertEquals(2, notification().number);
        // Both jobs stay active at UNINSTALL, so the number still counts them after the title
        // changes.
        assertEquals(2, JobRegistry.getInstance().countActive(StepType.UNINSTALL));
    }

    @Test
    public void restoreStartsOneJobPerCheckedMonitoredApp() throws Exception {
        monitor(NOTES);
        monitor(MAPS);
        AppListFragment fragment = openListAndCheckBoth();
        Menu menu = fragment.actionMode.getMenu();
        assertFalse(menu.findItem(R.id.monitor).isVisible());
        // With both apps monitored, only restore is offered.
        assertTrue(menu.findItem(R.id.restore).isVisible());

        menu.performIdentifierAction(R.id.restore, 0);

        assertEquals(List.of(MAPS, NOTES), JobRegistry.getInstance().getTags());
        assertEquals(StepType.RESTORE, JobRegistry.getInstance().getJob(MAPS).getStep());
        // Each restore job is at its RESTORE step as soon as the action returns.
        assertEquals(StepType.RESTORE, JobRegistry.getInstance().getJob(NOTES).getStep());
        assertEquals(2, notification().number);
        assertEquals("All applications processed", shadowOf(notification()).getContentTitle());
    }

    @Test
    public void aMixedSelectionMonitorsOnlyTheUnmonitoredAppAndRestoresOnlyTheMonitoredOne() throws Exception {
        // Taken before monitoring, so the restored app can be compared with the developer's
        // signature.
        Signature original = Device.signatureOf(NOTES);
        monitor(NOTES);
        AppListFragment fragment = openListAndCheckBoth();
        // A checked row shows its checked background.
        Device.waitFor(() -> fragment.getListView().getChildAt(0).getBackground().getCurrent() != null);
        Menu menu = fragment.actionMode.getMenu();
        assertTrue(menu.findItem(R.id.monitor).isVisible());
        assertTrue(menu.findItem(R.id.restore).isVisible());

        menu.performIdentifierAction(R.id.monitor, 0);
        // Notes is already monitored, so monitor starts a job for Maps alone.
        assertEquals(List.of(MAPS), JobRegistry.getInstance().getTags());
        Device.waitFor(() -> JobRegistry.getInstance().getJob(MAPS).getStep() == StepType.UNINSTALL);
        // Jobs are cleared so that the restore run starts with an empty registry and its tags can
        // be checked on their own.
        Device.clearJobs();

        // A new list is opened and both rows are checked again, since the earlier action mode has
        // ended.
        openListAndCheckBoth().actionMode.getMenu().performIdentifierAction(R.id.restore, 0);
        assertEquals(List.of(NOTES), JobRegistry.getInstance().getTags());
        // The restored app carries the original's signature, so its backup was not taken again of the monitored copy.
        runToTheEnd(JobRegistry.getInstance().getJob(NOTES));
        // The restored Notes carries the signature taken before monitoring.
        assertEquals(original, Device.signatureOf(NOTES));
    }
}

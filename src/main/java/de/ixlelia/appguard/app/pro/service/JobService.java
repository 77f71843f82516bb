/*
 * Runs jobs in a bound service. startJob registers a job in the shared JobRegistry, attaches the
 * worker thread to its inline, restore and download steps, observes it and starts it. Every state
 * change unregisters finished jobs and redraws a foreground notification that counts the
 * registered jobs still in an active inline step. When the registry is empty, the service leaves
 * the foreground and stops itself. onCreate must run before startJob, because it creates the
 * worker and fetches the registry.
 */
package de.ixlelia.appguard.app.pro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.ixlelia.appguard.app.pro.R;
import de.ixlelia.appguard.app.pro.jobs.core.Job;
import de.ixlelia.appguard.app.pro.jobs.core.JobObserver;
import de.ixlelia.appguard.app.pro.jobs.core.JobRegistry;
import de.ixlelia.appguard.app.pro.job.step.StepState;
import de.ixlelia.appguard.app.pro.job.step.StepType;
import de.ixlelia.appguard.app.pro.activity.AppDetailsActivity;
import de.ixlelia.appguard.app.pro.activity.AppListActivity;

import java.util.Iterator;

public class JobService extends Service implements JobObserver {
	private final IBinder binder = new LocalBinder(this);
	private JobRegistry jobRegistry;
	private JobWorkerThread worker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Each service instance gets one worker thread, which onDestroy shuts down.
		worker = new JobWorkerThread(this);
		worker.start();
		
		jobRegistry = JobRegistry.getInstance();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		worker.shutdown();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Listeners and the observer are attached before start, so state changes raised by start reach
	 * the worker and this service.
	 */
	public void startJob(Job job) {
		jobRegistry.register(job);
		
		// attach the worker to the job's steps
		job.addListener(StepType.INLINE, worker);
		job.addListener(StepType.RESTORE, worker);
		job.addListener(StepType.DOWNLOAD, worker);
		
		// update notification on state change
		job.addObserver(this);
		
		// off we go
		job.start();
		
		// Once the registry holds a job, this redraw starts the service and puts it in the
		// foreground.
		updateNotification();
	}

	@Override
	public void onStateChanged(Job job, StepType step, StepState state) {
		if (job.isFinished()) {
			// The finished job is unregistered before the recount, so it no longer counts toward
			// totalApps.
			jobRegistry.unregister(job.getTag());
			
			job.bindContext(this);
		}
		
		updateNotification();
	}

	@Override
	public void onProgress(Job job, int progress, int maxProgress) {
		
	}
	
	private void updateNotification() {
		final int totalApps = jobRegistry.size();
		final int inlineApps = jobRegistry.countActive(StepType.INLINE);
		// Example: with 5 registered jobs and 2 still inline, the text reads "3/5 applications
		// processed" and the progress bar shows 3 of 5.
		final int processedApps = totalApps - inlineApps;
		
		final Intent serviceIntent = new Intent(this, JobService.class);
		
		// With no jobs left, this removes the notification and stops the service.
		if (totalApps == 0) {
			stopForeground(true);
			stopService(serviceIntent);
		} else {
		
				final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				
				// When nothing is inline, the notification alerts again so the finish is noticed.
				// While work is in progress, later updates stay silent after the first alert.
				if (inlineApps == 0) {
					builder.setTicker("All applications processed");
					builder.setContentTitle("All applications processed");
					builder.setContentText("Click to proceed.");
					builder.setOnlyAlertOnce(false);
				} else {
					builder.setTicker("Preparing applications");
					builder.setContentTitle("Preparing applications");
					builder.setContentText(processedApps + "/" + totalApps + " applications processed.");
					builder.setProgress(totalApps, processedApps, false);
					builder.setOnlyAlertOnce(true);
				}
				
				// Go to the app list activity on click if there are multiple apps, else go to the app details directly
				PendingIntent resultPendingIntent;
				if (totalApps == 1) {
					// With a single job, its registry tag is passed as the packageName extra for
					// the details screen.
					Iterator<String> iterator = jobRegistry.getTags().iterator();
					String packageName = iterator.hasNext() ? iterator.next() : null;
					Intent detailsIntent = new Intent(this, AppDetailsActivity.class);
				    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    detailsIntent.putExtra("packageName", packageName);
		
				    // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so one
				    // PendingIntent is reused and its extras are replaced on each update.
				    resultPendingIntent = PendingIntent.getActivity(this, 0, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					Intent resultIntent = new Intent(this, AppListActivity.class);
				    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

			    builder.setContentIntent(resultPendingIntent);
		
			    final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
			    final Notification notification = builder
			    	.setSmallIcon(R.drawable.ic_notification)
			    	.setLargeIcon(bm)
			    	.setNumber(totalApps)
			    	.build();
			    
			    // Starting the service keeps it running after clients unbind, until stopService at
			    // zero jobs. Id 1 makes each startForeground call replace the shown notification.
			    startService(serviceIntent);
				startForeground(1, notification);
		}
	}
}

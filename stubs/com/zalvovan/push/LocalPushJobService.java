/*
 * Stand-in for the platform SDK's scheduled local push (the maker's SDK can't be had): the job's
 * extras carry the local push's "title" and "message"; it posts that notification and finishes.
 */
package com.zalvovan.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

public class LocalPushJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        if (extras != null)
            PushNotifier.post(this, extras.getString("title"), extras.getString("message"));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

/*
 * Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling
 * .JobInfoSchedulerService (part of Google's datatransport library, which no registry here serves):
 * the JobService that the system starts for a scheduled upload of stored events. The app keeps no
 * stored events for it to upload, so each started job ends at once. b counts the jobs started
 * since the process began.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public static int b = 0;

    @Override
    public boolean onStartJob(JobParameters params) {
        b++;
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped before it finished is run again later.
        return true;
    }
}

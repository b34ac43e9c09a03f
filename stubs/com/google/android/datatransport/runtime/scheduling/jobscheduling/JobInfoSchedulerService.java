/*
 * Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling
 * .JobInfoSchedulerService (part of Google's datatransport library, which no registry here serves):
 * the JobService that the system starts for a scheduled upload of stored events. It hands each
 * started job to the runner the app's event uploader has set; the runner calls jobFinished when
 * the upload is done. With no runner set there is no work, and the job ends at once. b counts the
 * jobs started since the process began.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    /** Runs one started job for the service; it calls service.jobFinished when done. */
    public interface JobRunner {
        void run(JobInfoSchedulerService service, JobParameters params);
    }

    public static int b = 0;
    public static volatile JobRunner runner;

    @Override
    public boolean onStartJob(JobParameters params) {
        b++;
        JobRunner current = runner;
        if (current == null) {
            return false;
        }
        current.run(this, params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped before it finished is run again later.
        return true;
    }
}

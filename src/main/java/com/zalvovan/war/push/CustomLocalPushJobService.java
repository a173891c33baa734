/*
 * When a scheduled job starts while ActivityAliveChecker reports ACTIVE, the job takes the
 * optional "message" extra, sends it to Unity as a TOAST command through CustomUnityProtocol, and
 * finishes at once. In any other state the job is passed unchanged to LocalPushJobService.
 */
package com.zalvovan.war.push;

import android.app.job.JobParameters;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.zalvovan.Log;
import com.zalvovan.push.LocalPushJobService;
import com.zalvovan.war.util.ActivityAliveChecker;
import com.zalvovan.war.util.CustomUnityProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CustomLocalPushJobService extends LocalPushJobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The activity is in the active state
        if (ActivityAliveChecker.getState() == ActivityAliveChecker.ACTIVE) {
            // Stays null when the extras are missing or lack the key; then nothing is sent, but
            // the job still ends below.
            String message = null;

            PersistableBundle extras = jobParameters.getExtras();
            if (extras != null) {
                if (extras.containsKey("message")) {
                    message = extras.getString("message");
                    Log.i("CustomLocalPushJobService", "inactiveState.message : " + message);
                }
            }

            if (message != null) {
                // Unity toast
                JSONObject data = new JSONObject();
                try {
                    data.put("message", message);
                    CustomUnityProtocol.getInstance().sendMessage(CustomUnityProtocol.COMMAND.TOAST, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Stop self
            stopSelf();
            // Returning false tells JobScheduler that no work is still running, so the job counts
            // as finished.
            return false;
        }

        // Only reached when the activity is not ACTIVE, and the base class decides what the job
        // does then.
        return super.onStartJob(jobParameters);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return super.onStopJob(jobParameters);
    }
}

package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the auto-sync alarm: synchronises in the background with the stored user, with no
 * screen. The sync stops the service when it ends.
 */
public class SynchronizationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No requester is passed, because there is no screen to show progress on.
        new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(),
                ItemDispenseApp.getWebUserName(), ItemDispenseApp.getWebUserPassword());
        // If the system kills the process, the service is not restarted; only a new start command
        // runs a sync again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

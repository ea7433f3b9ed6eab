/*
 * Prepares an AbstractProgressableAsyncTask by setting its progress dialog message and its
 * completion listener, then starts it with the given parameter.
 */
package abs.itemdispense.webservice;

import abs.itemdispense.customviews.MaterialProgressDialog;

public final class AsyncTaskManager {

    public <T,P> void executeTask(AbstractProgressableAsyncTask<P,T> task,
                                  P asyncParam,
                                  String progressDialogMsg,
                                  OnAsyncTaskCompleteListener<T> completeCallback) {
        // set progress dialog
        if (progressDialogMsg != null) {
            // The message is applied only when both a message and a dialog on the task exist.
            MaterialProgressDialog progressDialog = task.getProgressDialog();
            if (progressDialog != null) {
                progressDialog.setMessage(progressDialogMsg);
            }
        }
        // set on task complete listener
        task.setOnTaskCompletionListener(completeCallback);
        // execute task
        if (asyncParam != null) {
            // A null parameter leaves the task configured but never started.
            task.execute(asyncParam);
        }

    }

}

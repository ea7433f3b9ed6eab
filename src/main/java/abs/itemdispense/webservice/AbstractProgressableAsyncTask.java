package abs.itemdispense.webservice;

import abs.itemdispense.customviews.MaterialProgressDialog;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A web service call run off the main thread. While it runs, the requester sees a progress
 * dialog (none without a requester, as in the background sync); its result, or the exception it
 * ended with, goes to the listener on the main thread.
 *
 * @param <P> the request
 * @param <T> the result
 */
public abstract class AbstractProgressableAsyncTask<P, T> extends AsyncTask<P, String, T> implements IProgressTracker {

    protected final String wsMethodName;
    protected Context requesterContext;
    protected MaterialProgressDialog progressDialog;
    private OnAsyncTaskCompleteListener<T> onTaskCompletionListener;
    private Exception failure;

    protected AbstractProgressableAsyncTask(String wsMethodName, Context requesterContext) {
        this.wsMethodName = wsMethodName;
        this.requesterContext = requesterContext;
        // Without a requester there is no dialog, and every use of the dialog checks for null.
        if (requesterContext != null) {
            progressDialog = new MaterialProgressDialog(requesterContext, "");
        }
    }

    /**
     * The default request is null; subclasses that need one override this.
     */
    public P createRequest() throws Exception {
        return null;
    }

    protected abstract T performTaskInBackground(P request) throws Exception;

    public MaterialProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setOnTaskCompletionListener(OnAsyncTaskCompleteListener<T> onTaskCompletionListener) {
        this.onTaskCompletionListener = onTaskCompletionListener;
    }

    /**
     * Changes the progress message; may be called from the background work.
     */
    protected void setMessage(String message) {
        // publishProgress hands the message to onProgressUpdate on the main thread.
        publishProgress(message);
    }

    @Override
    protected void onPreExecute() {
        onStartProgress();
    }

    @SafeVarargs
    @Override
    protected final T doInBackground(P... params) {
        try {
            // Only the first parameter is used. Executing with none throws inside the try, so that
            // too ends as a failure.
            return performTaskInBackground(params[0]);
        } catch (Exception e) {
            // The exception is kept for onPostExecute, because a null result alone cannot mark a
            // failure when success may also return null.
            failure = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (progressDialog != null) {
            progressDialog.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // Progress stops whether or not a listener is set.
        onStopProgress();
        if (onTaskCompletionListener == null) {
            return;
        }
        // The stored failure decides the outcome, not the result.
        if (failure != null) {
            onTaskCompletionListener.onTaskFailed(failure);
        } else {
            onTaskCompletionListener.onTaskCompleteSuccess(result);
        }
    }
}

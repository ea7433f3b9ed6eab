package abs.itemdispense.webservice;

/**
 * <p>
 *     This interface allows the result of {@link AbstractProgressableAsyncTask} be returned to the
 *     object that invokes it
 * </p>
 * @param <T> the type of result from the task
 */
public interface OnAsyncTaskCompleteListener<T> {
    /**
     * Implements this method to read the result from called AsyncTask and read it.
     * @param result recived from {@link AbstractProgressableAsyncTask}
     */
    void onTaskCompleteSuccess(T result);

    /**
     * Called instead of onTaskCompleteSuccess when the task ends with an exception; only one of
     * the two is expected per run.
     */
    void onTaskFailed(Exception e);
}

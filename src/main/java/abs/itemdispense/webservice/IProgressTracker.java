package abs.itemdispense.webservice;

/**
 * <p>This Interface allows activities or fragments to follow the progress of an
 * AsyncTask</p>
 */
public interface IProgressTracker {

    /**
     * Aplication should manage the start of the performed 'heavy' task here
     */
    void onStartProgress();

    /**
     * Aplication should manage the end of the performed 'heavy' task here
     */
    void onStopProgress();

}

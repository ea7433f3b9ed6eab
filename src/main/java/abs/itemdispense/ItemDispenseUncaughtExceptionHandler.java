package abs.itemdispense;

/**
 * Logs an exception that nothing caught, then hands it to the handler that was there before.
 */
public class ItemDispenseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = ItemDispenseUncaughtExceptionHandler.class.getName();

    /**
     * This is read when the object is constructed, so the handler must be created before it is
     * installed as the default.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ItemDispenseLog.e(TAG, throwable);
        // With no earlier handler, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

package abs.itemdispense.reading.rfid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the main thread for the reader's messages; it holds its activity weakly, so a
 * closed screen is not kept alive, and drops messages once the activity is gone.
 */
public abstract class ReadingHandler<T> extends Handler {

    private final WeakReference<T> parent;

    protected ReadingHandler(T parent) {
        // The handler is bound to the main looper, so handleMessage runs on the UI thread
        // whichever thread sent the message.
        super(Looper.getMainLooper());
        this.parent = new WeakReference<>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = parent.get();
        // Once the activity has been collected, the message is dropped without notice.
        if (target != null) {
            handleMessage(msg, target);
        }
    }

    public abstract void handleMessage(Message msg, T parent);
}

package app.valsanor.utils;

import android.os.Handler;
import android.os.Looper;

public class DebounceHelper {
    private static final long DEFAULT_DELAY_MS = 500; // Default delay of 500ms

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    // Method to debounce with a custom delay
    public void debounce(Runnable runnable, long delayMillis) {
        // Removes the pending task by identity, so only the last runnable passed within the delay
        // runs, on the main thread.
        if (this.runnable != null) {
            handler.removeCallbacks(this.runnable);
        }
        this.runnable = runnable;
        handler.postDelayed(runnable, delayMillis);
    }

    // Overloaded method to debounce with default delay
    public void debounce(Runnable runnable) {
        debounce(runnable, DEFAULT_DELAY_MS);
    }
}

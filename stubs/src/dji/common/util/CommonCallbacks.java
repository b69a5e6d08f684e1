// Stand-in for the DJI Mobile SDK (a device): the SDK's completion callbacks.
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
    /** Answered with null on success. */
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }
}

// Stand-in for the DJI Mobile SDK (a device): the camera's SD card state pushed by the aircraft.
package dji.common.camera;

public class StorageState {
    private final long availableCaptureCount;

    private StorageState(Builder builder) {
        availableCaptureCount = builder.availableCaptureCount;
    }

    public long getAvailableCaptureCount() {
        return availableCaptureCount;
    }

    public interface Callback {
        void onUpdate(StorageState storageState);
    }

    public static final class Builder {
        private long availableCaptureCount;

        public Builder availableCaptureCount(long count) {
            availableCaptureCount = count;
            return this;
        }

        public StorageState build() {
            return new StorageState(this);
        }
    }
}

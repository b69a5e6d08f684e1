// Stand-in for the DJI Mobile SDK (a device): what the camera tells about a new file.
package dji.sdk.media;

public class MediaFileInfo {
    private final int index;

    public MediaFileInfo(Builder builder) {
        index = builder.index;
    }

    public int getIndex() {
        return index;
    }

    public static final class Builder {
        private int index;

        public Builder index(int index) {
            this.index = index;
            return this;
        }
    }
}

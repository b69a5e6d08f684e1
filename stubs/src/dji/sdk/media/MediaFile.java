// Stand-in for the DJI Mobile SDK (a device): a file on the camera's SD card.
package dji.sdk.media;

public class MediaFile {
    public interface NewFileInfoCallback {
        void onNewFileInfo(MediaFileInfo info);
    }
}

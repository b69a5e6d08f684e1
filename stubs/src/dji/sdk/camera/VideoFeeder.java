// Stand-in for the DJI Mobile SDK (a device): the aircraft's video feed (SimulatedAircraft.sendVideo feeds it).
package dji.sdk.camera;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoFeeder {
    private static final VideoFeeder INSTANCE = new VideoFeeder();

    private final VideoFeed primaryVideoFeed = new VideoFeed() {
        // Copy-on-write, so listeners can be added or removed while the feed iterates them, and a
        // listener added twice is kept once.
        private final Set<VideoDataListener> listeners = new CopyOnWriteArraySet<>();

        /** A null listener is ignored. */
        @Override
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listener != null && listeners.add(listener);
        }

        @Override
        public boolean removeVideoDataListener(VideoDataListener listener) {
            return listeners.remove(listener);
        }

        @Override
        public Set<VideoDataListener> getListeners() {
            return listeners;
        }
    };

    public static VideoFeeder getInstance() {
        return INSTANCE;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primaryVideoFeed;
    }

    public interface VideoFeed {
        boolean addVideoDataListener(VideoDataListener listener);

        boolean removeVideoDataListener(VideoDataListener listener);

        Set<VideoDataListener> getListeners();
    }

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }
}

// Stand-in for the DJI Mobile SDK (a device): the video decoder; it counts the bytes and draws nothing.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

import dji.simulator.SimulatedAircraft;

public class DJICodecManager {
    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size) {
        SimulatedAircraft.videoBytesDecoded += size;
    }

    public void cleanSurface() {
    }
}

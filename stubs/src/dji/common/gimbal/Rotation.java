// Stand-in for the DJI Mobile SDK (a device): a gimbal rotation request.
package dji.common.gimbal;

public class Rotation {
    private final float pitch;

    private Rotation(Builder builder) {
        pitch = builder.pitch;
    }

    public float getPitch() {
        return pitch;
    }

    public static final class Builder {
        private float pitch;

        /** The simulated gimbal takes every pitch as an absolute angle. */
        public Builder mode(RotationMode mode) {
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}

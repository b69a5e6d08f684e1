// Stand-in for the DJI Mobile SDK (a device): sticks and buttons of the remote controller.
package dji.common.remotecontroller;

import dji.common.Stick;

public class HardwareState {
    private final Stick leftStick;
    private final Stick rightStick;
    private final Button goHomeButton;

    private HardwareState(Builder builder) {
        leftStick = builder.leftStick;
        rightStick = builder.rightStick;
        goHomeButton = builder.goHomeButton;
    }

    public Stick getLeftStick() {
        return leftStick;
    }

    public Stick getRightStick() {
        return rightStick;
    }

    public Button getGoHomeButton() {
        return goHomeButton;
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }

    public static class Button {
        private final boolean clicked;

        /**
         * The present flag is dropped here, so this button has no isPresent() as the DJI SDK's
         * button does.
         */
        public Button(boolean present, boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() {
            return clicked;
        }
    }

    public static final class Builder {
        private Stick leftStick;
        private Stick rightStick;
        private Button goHomeButton;

        public Builder leftStick(Stick stick) {
            leftStick = stick;
            return this;
        }

        public Builder rightStick(Stick stick) {
            rightStick = stick;
            return this;
        }

        public Builder goHomeButton(Button button) {
            goHomeButton = button;
            return this;
        }

        public HardwareState build() {
            return new HardwareState(this);
        }
    }
}

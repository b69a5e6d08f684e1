// Stand-in for the DJI Mobile SDK (a device): the battery state pushed by the aircraft.
package dji.common.battery;

public class BatteryState {
    private final int chargeRemainingInPercent;

    private BatteryState(Builder builder) {
        chargeRemainingInPercent = builder.chargeRemainingInPercent;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public interface Callback {
        void onUpdate(BatteryState batteryState);
    }

    public static final class Builder {
        private int chargeRemainingInPercent;

        public Builder chargeRemainingInPercent(int percent) {
            chargeRemainingInPercent = percent;
            return this;
        }

        public BatteryState build() {
            return new BatteryState(this);
        }
    }
}

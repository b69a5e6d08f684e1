// Stand-in for the DJI Mobile SDK (a device): how a gimbal rotation is meant.
package dji.common.gimbal;

public enum RotationMode {
    ABSOLUTE_ANGLE
}

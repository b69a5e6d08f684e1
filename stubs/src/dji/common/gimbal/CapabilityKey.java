// Stand-in for the DJI Mobile SDK (a device): keys of the gimbal's capability map.
package dji.common.gimbal;

public enum CapabilityKey {
    ADJUST_PITCH
}

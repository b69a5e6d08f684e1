// Stand-in for the DJI Mobile SDK (a device): the DJI user account's login state.
package dji.common.useraccount;

public enum UserAccountState {
    AUTHORIZED
}

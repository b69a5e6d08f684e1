// Stand-in for Google Play services base (needs the Play services app on the device): the result codes called.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

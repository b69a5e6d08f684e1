// Stand-in for the DJI Mobile SDK (a device): the SDK's class loader hook; nothing to load here.
package com.secneo.sdk;

import android.app.Application;

public class Helper {
    public static void install(Application application) {
    }
}

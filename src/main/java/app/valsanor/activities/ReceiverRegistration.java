/*
 * Wraps the registerReceiver overload that takes a flags value, added in API 33, with one overload
 * per activity type. Each returns registerReceiver's result, the first matching sticky intent or
 * null. ConnectionActivity calls it only when SDK_INT is at least TIRAMISU.
 */
package app.valsanor.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers broadcast receivers with the flags argument added in API 33.
 */
@SuppressWarnings("DataFlowIssue")
public final class ReceiverRegistration {
    /**
     * Registers the given receiver with the filter and flags.
     */
    public static Intent register(ConnectionActivity activityContext, BroadcastReceiver receiver, @SuppressWarnings("SameParameterValue") IntentFilter filter, @SuppressWarnings("SameParameterValue") @android.annotation.SuppressLint("WrongConstant") int flags) {
        return activityContext.registerReceiver(receiver, filter, flags);
    }

    /**
     * Same as the ConnectionActivity overload, for MainActivity.
     */
    public static Intent register(MainActivity activityContext, BroadcastReceiver receiver, @SuppressWarnings("SameParameterValue") IntentFilter filter, @SuppressWarnings("SameParameterValue") @android.annotation.SuppressLint("WrongConstant") int flags) {
        return activityContext.registerReceiver(receiver, filter, flags);
    }
}

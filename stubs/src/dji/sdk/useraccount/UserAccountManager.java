// Stand-in for the DJI Mobile SDK (a device): the DJI user account sign-in, which always succeeds.
package dji.sdk.useraccount;

import android.content.Context;

import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;

public class UserAccountManager {
    private static final UserAccountManager INSTANCE = new UserAccountManager();

    public static synchronized UserAccountManager getInstance() {
        return INSTANCE;
    }

    public void logIntoDJIUserAccount(Context context, CommonCallbacks.CompletionCallbackWith<UserAccountState> callback) {
        callback.onSuccess(UserAccountState.AUTHORIZED);
    }
}

// Stand-in for the DJI Mobile SDK (a device): an error reported by an SDK call.
package dji.common.error;

public class DJIError {
    public static final DJIError COMMON_TIMEOUT = new DJIError("The command timed out", -1003);

    protected String description;
    protected int errorCode;

    protected DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}

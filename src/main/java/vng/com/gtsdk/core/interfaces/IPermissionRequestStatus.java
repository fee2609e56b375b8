/*
 * Models a permission request's state as a small set of marker classes, and callers tell them
 * apart by their type. Only the failure state carries data: a code and a message that are fixed
 * when it is built.
 */
package vng.com.gtsdk.core.interfaces;

/**
 * The state of a permission request: idle, requesting, or finished with success or a failure.
 */
public interface IPermissionRequestStatus {
    class PermissionRequestIdle implements IPermissionRequestStatus {
    }

    class PermissionRequesting implements IPermissionRequestStatus {
    }

    class PermissionRequestSuccess implements IPermissionRequestStatus {
    }

    class PermissionRequestFail implements IPermissionRequestStatus {
        private final int code;
        private final String message;

        public PermissionRequestFail(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

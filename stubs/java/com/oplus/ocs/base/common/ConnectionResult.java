// Stand-in for the OPPO-family OCS connection result (com.oplus.ocs.base.common.ConnectionResult).
package com.oplus.ocs.base.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

// Stand-in for the OPPO-family OCS listener (com.oplus.ocs.base.common.api.OnConnectionSucceedListener).
package com.oplus.ocs.base.common.api;

public interface OnConnectionSucceedListener {
    void onConnectionSucceed();
}

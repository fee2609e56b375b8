// Stand-in for the GT payment kit's reward verify callback (vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener).
package vng.com.gtsdk.gtpaymentkit.listener;

public interface VerifyRewardListener {
    void onFail(Error error);
}

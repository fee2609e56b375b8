// Stand-in for the GT payment kit's reward check callback (vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener).
package vng.com.gtsdk.gtpaymentkit.listener;

public interface CheckHasRewardListener {
    void onResult(boolean hasReward);
}

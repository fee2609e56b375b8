// Stand-in for the GT payment kit's adapter base (vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter), a separate
// store-billing module. create loads an adapter by class name and gives null when it can't.
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    public boolean isProcessing;

    public static BasePaymentAdapter create(String className) {
        try {
            return (BasePaymentAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public abstract void start(PaymentInfo info, PaymentListener listener);

    public abstract void checkItemNonConsume();

    public abstract void setCheckNonConsume(boolean check);

    public abstract void checkItemReward(CheckHasRewardListener listener);

    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

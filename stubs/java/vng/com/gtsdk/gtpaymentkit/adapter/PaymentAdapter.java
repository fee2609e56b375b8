// Stand-in for the GT payment kit's store-billing adapter (vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter), which
// GTPaymentManager loads by name. There is no store here: every purchase answers unpaid, no item waits to be
// consumed and there is no reward to claim.
package vng.com.gtsdk.gtpaymentkit.adapter;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class PaymentAdapter extends BasePaymentAdapter {
    public boolean checkNonConsume = true;
    public int nonConsumeChecks;

    @Override
    public void start(PaymentInfo info, PaymentListener listener) {
        String item = info == null ? null : info.productID;
        if (GTSDK.shared != null) {
            GTSDK.shared.close();
        }
        listener.onFail(new Error("Billing unavailable: " + item + " not paid"));
    }

    @Override
    public void checkItemNonConsume() {
        if (checkNonConsume) {
            nonConsumeChecks++;
        }
    }

    @Override
    public void setCheckNonConsume(boolean check) {
        checkNonConsume = check;
    }

    @Override
    public void checkItemReward(CheckHasRewardListener listener) {
        listener.onResult(false);
    }

    @Override
    public void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener) {
        listener.onFail(new Error("Billing unavailable: no purchase to verify"));
    }
}

/*
 * Routes purchase and reward calls from the game to a payment adapter that is created from a class
 * name. The adapter is created lazily by whichever entry point first needs it, except
 * onActivityResult, which never creates it. A single static adapter serves the shared instance and
 * the static methods alike. pay first makes sure the SDK's host activity is up through
 * MainActivity.show and only then hands the order to the adapter. resume and pause switch the
 * adapter's check for unconsumed items.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class GTPaymentManager {
    public static GTPaymentManager shared;
    /**
     * Each entry point retries creation while this is null and skips its call if creation still
     * returns null.
     */
    private static BasePaymentAdapter pAdapter;
    private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";

    public enum EnviromentMode {
        DEVELOPMENT,
        PRODUCTION,
        SANBOX
    }

    /**
     * Only the first call creates the shared instance; later calls do nothing here even if the
     * adapter is still null, leaving creation to the other methods.
     */
    public static void init() {
        if (shared == null) {
            shared = new GTPaymentManager();
            if (pAdapter == null)
                pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
        }
    }

    public void resume() {
        // The unconsumed-item check runs only when a non-empty value is stored under the
        // "BOOTSTRAP" key; otherwise resume does nothing.
        String googlePublicKey = Utils.loadString("BOOTSTRAP");
        if (!TextUtils.isEmpty(googlePublicKey)) {
            if (pAdapter == null)
                pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
            if (pAdapter != null) {

                Utils.printLog("GoogleIAPService: PaymentManager resume");
                pAdapter.checkItemNonConsume();
            }
        }
    }

    public void pause() {
        if (pAdapter == null)
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);

        if (pAdapter != null) {

            Utils.printLog("GoogleIAPService: PaymentManager pause");
            // Turns off the adapter's non-consume check while the app is paused.
            pAdapter.setCheckNonConsume(false);
        }
    }

    public static void pay(final Activity activity, final PaymentInfo paymemtInfo, final PaymentListener listener) {
        Utils.reInitSDK(activity);
        // The previous activity is kept so it can be restored if this payment is dropped because
        // another one is still processing.
        final Activity previousAct = Utils.getActivity();
        Utils.setActivity(activity);

        // show either starts MainActivity and runs onReady from its onCreate, or runs onReady at
        // once when an instance is already alive.
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                if (pAdapter == null)
                    pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
                if (pAdapter != null) {
                    // A second pay call while one is in progress is dropped without calling its
                    // listener; only the current activity is switched back.
                    if (!pAdapter.isProcessing) {
                        pAdapter.start(paymemtInfo, listener);
                    } else {
                        if (previousAct != null)
                            Utils.setActivity(previousAct);
                    }
                } else {
                    // Reached only when the adapter class could not be created.
                    Utils.throwException((new Exception("Hasnt implementation gtpaymentKit")));
                }
            }
        });
    }

    public static void checkItemReward(CheckHasRewardListener listener) {
        if (pAdapter == null)
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);

        if (pAdapter != null) {
            pAdapter.checkItemReward(listener);
        }
    }

    public static void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener listener) {
        if (pAdapter == null)
            pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);

        if (pAdapter != null) {
            pAdapter.verifyRewared(rewardInfo, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GTSDK_LOG", "Payment onActivityResult");
        // No lazy creation here, so a result that arrives before any adapter exists is ignored.
        if (pAdapter != null)
            pAdapter.onActivityResult(requestCode, resultCode, data);
    }
}

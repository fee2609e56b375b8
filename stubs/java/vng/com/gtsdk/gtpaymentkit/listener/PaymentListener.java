// Stand-in for the GT payment kit's purchase callback (vng.com.gtsdk.gtpaymentkit.listener.PaymentListener).
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onFail(Error error);
}

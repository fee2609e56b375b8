package vng.com.gtsdk.core.model;

/**
 * The item that the game asks the payment kit to sell.
 */
public class PaymentInfo {
    public String productID;
}

package vng.com.gtsdk.core.model;

/**
 * A reward that the game asks the payment kit to verify.
 */
public class RewardInfo {
    public String rewardID;
}

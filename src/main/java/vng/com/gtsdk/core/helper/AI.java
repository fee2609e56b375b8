package vng.com.gtsdk.core.helper;

/**
 * Signs the AIHelp user profile the way nH signs the SDK's requests.
 */
public class AI {
    public static String getAIHelpSig(String[] parts) {
        return nH.a(parts);
    }
}

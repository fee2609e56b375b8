package vng.com.gtsdk.core.helper;

/**
 * Signs the AIHelp user profile the way RequestSigner signs the SDK's requests.
 */
public class AIHelpSigner {
    public static String getAIHelpSig(String[] parts) {
        return RequestSigner.sign(parts);
    }
}

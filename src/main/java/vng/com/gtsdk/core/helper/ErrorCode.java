/*
 * Turns numeric SDK errors and server error strings into user-facing text that ends in a short
 * code. toErrorCode resolves a server string to an entry, and getErrorCodeWithPrefix formats
 * "<text> [sk-<code>]": numeric entries use their number, and string entries use the first 8 hex
 * digits of the string's SHA-1.
 */
package vng.com.gtsdk.core.helper;

import java.security.MessageDigest;

import vng.com.gtsdk.R;

public enum ErrorCode
{
    UNKOWN("-1", R.string.something_went_wrong),
    NETWORK_ERROR_CODE(9000),
    WRONG_DATA_CODE(9001),
    CANCEL_LOGIN_CODE(9002),
    WRONG_SIG_APPLE_LOGIN_CODE(9003),
    SILENT_GOOGLE_CANCEL_CODE(9004),
    ITEM_NOT_FOUND_CHECK_ITEM_FROM_STORE_CODE(9006),
    ITEM_NOT_FOUND_PURCHASE_ITEM_FROM_STORE_CODE(9007),
    ITEM_IS_VERIFYING_CODE(9008),
    PAYMENT_CANCEL_CODE(9009),
    NOT_SIGN_IN_GOOGLE_PLAY_CODE(9010),
    NOT_REGISTER_ITEM_CODE(9011),
    HAS_SUBSCRIPTION_CODE(9012),
    PRODUCT_IS_PENDING_CODE(9013),
    PURCHASE_FAILED_WITH_BILLING_ERROR_CODE(9014),
    PURCHASE_FAILED_NOT_CONTAIN_PURCHASE_LIST_CODE(9015),

    EXPIRED_ACCESS_TOKEN("expired_access_token", R.string.session_expired),
    EXPIRED_REFRESH_TOKEN("expired_refresh_token", R.string.session_expired),
    INACTIVE_ACCESS_TOKEN("inactive_access_token", R.string.session_expired),
    INVALID_USER_CREDENTIALS("invalid_user_credentials", R.string.login_failed),
    INVALID_GRANT("invalid_grant", R.string.ggidLoginInvalid),
    USER_CANCEL("cancel", -1);


    private String errorCodeStr;
    private final int errorCode, errorMessageRes;

    /**
     * errorCode -1 is the marker that getErrorCodeWithPrefix uses to hash errorCodeStr instead of
     * printing a number; numeric entries leave errorCodeStr null, so toErrorCode never matches
     * them.
     */
    ErrorCode(String errorCode, int errorMessageRes)
    {

        this.errorCode = -1;
        this.errorCodeStr = errorCode;
        this.errorMessageRes = errorMessageRes;
    }

    ErrorCode(int value)
    {
        this.errorCode = value;
        this.errorMessageRes = -1;
    }

    /**
     * value must be non-null, because hashCode is called on it for logging. An unmatched value is
     * stored on the one shared UNKOWN constant, so toErrorCode("x") followed by toErrorCode("y")
     * leaves every holder of UNKOWN with "y".
     */
    public static ErrorCode toErrorCode(String value)
    {
        Log.e("ERROR-toError", String.format("%s-%d", value, value.hashCode()));
        for (ErrorCode t : ErrorCode.values())
        {
            if (t.errorCodeStr != null && t.errorCodeStr.equals(value)) return t;
        }
        ErrorCode errorCode = UNKOWN;
        errorCode.errorCodeStr = value;
        return errorCode;
    }

    public String getErrorCodeWithPrefix(String prefix)
    {
        String message = "";
        try { message = Utils.getString(this.errorMessageRes); } catch (Exception ignored) {}

        String errorCode = "";
        // A non-empty resource message replaces the caller's prefix, and a failed lookup leaves
        // message empty, so NETWORK_ERROR_CODE with prefix "Failed" gives "Failed [sk-9000]".
        if (!Utils.isTextEmpty(message)) prefix = message;
        errorCode = String.valueOf(this.errorCode);
        if (this.errorCode == -1)
        {
            errorCode = SHA1(errorCodeStr);
            errorCode = errorCode.substring(0, Math.min(errorCode.length(), 8));
        }
        Log.e("ERROR-CODE", String.format("(%s-%s)-(%s-%s)", errorCode, prefix, this.errorCode, message));
        return String.format("%s [sk-%s]", prefix, errorCode);
    }

    public String getErrorCodeWithPrefix()
    {
       return getErrorCodeWithPrefix("");
    }

    private String convertToHex(byte[] data)
    {
        // Two lowercase hex digits per byte, high nibble first; the do-while runs exactly twice
        // per byte, so byte 0xA3 gives "a3".
        final StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((char) ((halfbyte <= 9) ? ('0' + halfbyte) : ('a' + (halfbyte - 10))));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private String SHA1(String text) {
        String result = text;
        try
        {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            final byte[] SHA1hash;
            // Any exception returns the input text unhashed, and the caller then cuts it to 8
            // characters.
            final byte[] bytes = text.getBytes("iso-8859-1");
            sha1.update(bytes, 0, bytes.length);
            SHA1hash = sha1.digest();
            result = convertToHex(SHA1hash);
        }
        catch (Exception ignored) { }
        return result;
    }
}

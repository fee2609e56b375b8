/*
 * Paired encrypt and decrypt: UTF-8 text in and hex out, then back. The key's UTF-8 bytes are the
 * AES key as they stand, so their length must be 16, 24 or 32 or init throws.
 */
package com.android.m6.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * AES (ECB, PKCS5 padding) with a 16-character key; the cipher text travels as hex.
 */
public class CryptionUtil {
    public static String encrypt(String key, String data)
            throws UnsupportedEncodingException, GeneralSecurityException, DecoderException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // PKCS5 always adds 1 to 16 bytes of padding, so a 5-byte input gives one 16-byte block
        // and 32 lowercase hex characters, while a 16-byte input gives 64.
        return Hex.encodeHexString(cipher.doFinal(data.getBytes("UTF-8")));
    }

    /** Returns "-101" when the text does not decrypt with this key. */
    public static String decrypt(String key, String data) throws GeneralSecurityException, DecoderException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
        try {
            // Hex.decodeHex throws DecoderException on an odd length or a non-hex character, and
            // that propagates instead of becoming the sentinel.
            return new String(cipher.doFinal(Hex.decodeHex(data)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // A wrong key or truncated data shows up as a padding or block-size error, and both
            // map here; callers cannot tell this apart from a plaintext that is literally -101.
            return "-101";
        }
    }
}

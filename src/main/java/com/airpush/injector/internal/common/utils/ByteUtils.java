/*
 * Computes the lowercase hex MD5 of a value with a salt appended, with the combined string encoded
 * as UTF-8.
 */
package com.airpush.injector.internal.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte and hash helpers
 */
public class ByteUtils {

    /**
     * @return hex MD5 of the value followed by the salt
     */
    public static String md5(String value, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((value + salt).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte argument, %02x formats the unsigned value, so 0xAB gives "ab" and
                // 0x05 gives "05"; each of the 16 digest bytes yields exactly two characters, 32
                // in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}

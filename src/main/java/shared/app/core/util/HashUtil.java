package shared.app.core.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lowercase hex digits; the server files QR images under its first digit.
 */
public class HashUtil {
    public static String hash(String text) {
        try {
            // A null text throws NullPointerException here, which the catch wraps in
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest
            // starting 0x0a gives "0a..." and always 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is reached only on bad input such as
            // null.
            throw new IllegalStateException(e);
        }
    }
}

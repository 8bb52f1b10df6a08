/*
 * A single stateless static helper that turns text into ids by hashing.
 */
package com.qq.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {

    /** The first length hex characters of text's MD5, a stable id for the same text. */
    public static String generateUniqueId(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %032x puts back the leading zeros; a length
        // over 32 makes substring throw.
        return String.format("%032x", new BigInteger(1, digest)).substring(0, length);
    }
}

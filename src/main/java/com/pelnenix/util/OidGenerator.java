package com.pelnenix.util;

import java.security.SecureRandom;

/**
 * Makes the oids of rows created on the device: random strings of letters and digits.
 */
public final class OidGenerator {

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int LENGTH = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private OidGenerator() {
    }

    public static String generateOidString() {
        StringBuilder oid = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            oid.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return oid.toString();
    }
}

package br.com.zalrerix.villagertradefavorites;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Hashes text into fixed-length keys, so that paths, addresses and trade contents are never stored
 * as they are.
 */
public final class Hashing {
    private Hashing() {
    }

    /**
     * Returns the SHA-256 of the text's UTF-8 bytes as 64 lowercase hex characters.
     */
    public static String sha256Hex(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException missing) {
            // Every Java runtime is required to provide SHA-256, so this cannot happen in practice.
            throw new IllegalStateException("SHA-256 is not available", missing);
        }
        return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}

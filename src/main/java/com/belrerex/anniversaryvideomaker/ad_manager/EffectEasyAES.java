/*
 * Encrypts and decrypts the text exchanged in the config call, so both ends must share the key
 * derivation and the IV-first layout. encryptString and decryptString are inverses. The first
 * writes the IV followed by the ciphertext and Base64-encodes the whole. The second decodes,
 * splits at byte 16 and decrypts the remainder.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the config call (request and reply): AES/CBC/PKCS5Padding with the first 16 bytes
 * of SHA-256("EffectEasyAESKey") as key; a random 16-byte IV is put in front of the ciphertext
 * and the whole is Base64 (basic) text.
 */
public class EffectEasyAES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Rederived on every call from the same fixed string, so both directions always get the same
     * key; keeping 16 of the 32 digest bytes makes it an AES-128 key.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("EffectEasyAESKey".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encryptString(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV per call means encrypting the same text twice gives different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Example: a 20-byte text pads to 32 bytes of ciphertext, so out is 16 + 32 = 48 bytes and
        // the Base64 string is 64 characters long.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decryptString(String text) throws Exception {
        // trim drops surrounding whitespace, such as a trailing newline in a reply body; decoded
        // input shorter than 16 bytes fails when the IV is built and throws.
        byte[] all = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}

/*
 * Turns template JSON into Base64 text and back: both directions run the same XOR with KEY, which
 * undoes itself when applied twice, and decode strips whitespace first.
 */
package com.belrerex.anniversaryvideomaker.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoding of the template json.txt: the UTF-8 bytes XOR-ed with the repeating bytes of KEY, then
 * Base64 (basic). decode is the inverse and ignores line breaks in the text.
 */
public class JsonData {

    private static final byte[] KEY = "JsonDataKey".getBytes(StandardCharsets.UTF_8);

    public String encode(String json) {
        return Base64.getEncoder().encodeToString(xor(json.getBytes(StandardCharsets.UTF_8)));
    }

    public String decode(String data) {
        // The basic decoder throws IllegalArgumentException on any character outside the Base64
        // alphabet, so whitespace must be removed before decoding.
        byte[] bytes = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
        return new String(xor(bytes), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // i % KEY.length wraps the index, so the key bytes repeat for input of any length.
            out[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}

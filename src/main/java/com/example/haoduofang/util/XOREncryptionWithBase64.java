/*
 * XORs the UTF-8 bytes of the text with the UTF-8 bytes of the key, repeating the key as needed.
 * XOR undoes itself, so xorDecrypt with the same key restores the string that xorEncrypt was
 * given.
 */
package com.example.haoduofang.util;

import java.nio.charset.StandardCharsets;

// 异或加密, 调用方再做 Base64 编解码
public class XOREncryptionWithBase64 {
    public static byte[] xorEncrypt(String data, String key) {
        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++) {
            // The index i % keyBytes.length cycles through the key. For example, 5 data bytes with
            // a 2-byte key use key bytes 0,1,0,1,0. An empty key makes this modulo divide by zero,
            // which throws ArithmeticException.
            result[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    public static String xorDecrypt(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(result, StandardCharsets.UTF_8);
    }
}

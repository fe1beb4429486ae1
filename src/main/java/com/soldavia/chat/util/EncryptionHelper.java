/*
 * calcHash turns a MessageDigest result into hex text, two characters per byte. encryptDefault and
 * decryptDefault both go through defaultCipher, which derives the key again from the same
 * passphrase and salt and builds a new AES/CBC cipher on each call. The methods share no state
 * beyond these constants, so they can be called in any order and from any thread, and equal texts
 * always encrypt to equal bytes.
 */
package com.soldavia.chat.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes as hex text, and the app's default text encryption (AES with a key derived from a fixed
 * passphrase), which encryptDefault and decryptDefault undo one another.
 */
public final class EncryptionHelper {

    private static final char[] DEFAULT_PASSPHRASE = "com.soldavia.chat".toCharArray();
    private static final byte[] DEFAULT_SALT = "soldavia-default-salt".getBytes();
    /**
     * 16 bytes, the AES block size that CBC needs for its IV.
     */
    private static final byte[] DEFAULT_IV = new byte[16];

    private EncryptionHelper() {
    }

    /**
     * @return the digest of the text's UTF-8 bytes as lower-case hex
     */
    public static String calcHash(String text, String algorithm) throws NoSuchAlgorithmException {
        byte[] digest;
        try {
            // A null text throws NullPointerException here, before any digest is made.
            digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run; wrapping it in
            // Error keeps the checked exception out of the signature.
            throw new Error(e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The mask turns the signed byte into 0 to 255, so each byte gives exactly two digits:
            // 10 gives 0a and -1 gives ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] encryptDefault(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS5 padding rounds the UTF-8 length up to the next multiple of 16: a 5-byte text gives
        // 16 bytes, and a 16-byte text gives 32.
        return defaultCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
    }

    public static String decryptDefault(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        try {
            // Bytes whose length is not a multiple of 16 throw IllegalBlockSizeException.
            return new String(defaultCipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
    }

    private static Cipher defaultCipher(int mode) throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // PBKDF2 with 1000 iterations and a 128-bit length gives a 16-byte AES-128 key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(DEFAULT_PASSPHRASE, DEFAULT_SALT, 1000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(DEFAULT_IV));
        return cipher;
    }
}

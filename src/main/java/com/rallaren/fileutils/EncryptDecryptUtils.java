/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding, using a 256-bit key
 * that is generated on first use and reused afterwards. getSecretKey returns that key. encode puts
 * a fresh IV in front of the ciphertext, and decode reads it back from the same position, so
 * decode accepts only output of encode made with the same key.
 */
package com.rallaren.fileutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the downloads. The key is made once per install and kept, Base64-encoded, in the
 * app's private preferences; each encoded file starts with its own random IV.
 */
public class EncryptDecryptUtils {

    private static final String PREFS_NAME = "encrypt_decrypt_prefs";
    private static final String KEY_SECRET = "secret_key";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final Context context;

    private EncryptDecryptUtils(Context context) {
        // Keeping the application context means an instance never holds an activity alive.
        this.context = context.getApplicationContext();
    }

    public static EncryptDecryptUtils getInstance(Context context) {
        // Each call creates a new object; instances share the key only through the preferences
        // file.
        return new EncryptDecryptUtils(context);
    }

    public SecretKey getSecretKey() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String encodedKey = preferences.getString(KEY_SECRET, null);
        if (encodedKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            keyGenerator.init(256, new SecureRandom());
            SecretKey secretKey = keyGenerator.generateKey();
            // commit writes synchronously before the key is returned, so later calls decode these
            // same bytes instead of generating a new key; data encrypted under a different key
            // cannot be decoded.
            preferences.edit().putString(KEY_SECRET, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP)).commit();
            return secretKey;
        }
        byte[] keyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }

    public static byte[] encode(SecretKey secretKey, byte[] fileData) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(fileData);
        // For example, 100 input bytes pad to 112 bytes of ciphertext, so the result is 128 bytes.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decode(SecretKey secretKey, byte[] fileData) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(Arrays.copyOfRange(fileData, 0, IV_LENGTH)));
        // Decrypts only the bytes after the IV. A wrong key or altered data usually makes doFinal
        // throw a BadPaddingException.
        return cipher.doFinal(fileData, IV_LENGTH, fileData.length - IV_LENGTH);
    }
}

/*
 * Stores strings in a SharedPreferences as Base64 text of their AES ciphertext, and reverses both
 * steps on read. The constructor derives a single key; getString decrypts with it and the Editor
 * from edit() encrypts with it. Values therefore read back only through instances built for the
 * same package name.
 */
package br.com.lordatro.zns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps shared preferences and keeps each value in them AES-encrypted, with a key derived from
 * the app's package name, so that no value is stored as plain text.
 */
public class ObscuredSharedPreferences {

    /**
     * Reads must use the same transformation that writes used. Changing it leaves earlier stored
     * values unreadable, and getString then returns its default.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private SharedPreferences mSharedPreferences;
    private SecretKeySpec mKey;

    public ObscuredSharedPreferences(Context context, SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        try {
            // The key is the first 16 bytes of the SHA-256 digest of the package name's UTF-8
            // bytes, which gives a 128-bit AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return The value written under key, or defaultValue when there is none that reads back.
     */
    public String getString(String key, String defaultValue) {
        String stored = mSharedPreferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        // A value that isn't Base64 throws IllegalArgumentException, and one that doesn't decrypt
        // throws a GeneralSecurityException. Both yield defaultValue instead of propagating.
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public Editor edit() {
        return new Editor(mSharedPreferences.edit());
    }

    private byte[] crypt(int mode, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, mKey);
        return cipher.doFinal(input);
    }

    /**
     * Encrypts each value before handing it to the wrapped editor.
     */
    public class Editor {

        private SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putString(String key, String value) {
            try {
                // NO_WRAP keeps the stored text on one line; getString decodes it with the same
                // flag.
                mEditor.putString(key, Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /**
         * Nothing reaches the preferences until apply(), which commits the batch to memory at once
         * and writes it to disk asynchronously.
         */
        public void apply() {
            mEditor.apply();
        }
    }
}

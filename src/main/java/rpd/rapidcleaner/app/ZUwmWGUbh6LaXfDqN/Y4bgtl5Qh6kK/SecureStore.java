/*
 * Encrypts small string values with AES-GCM and keeps them as uppercase hex in a private
 * SharedPreferences file, exposing only a purchase-state string and a billing-enabled flag. Every
 * encrypt and decrypt call builds a fresh Cipher from the same key and the same 12-byte nonce set
 * at construction. On any cipher error, encrypt returns the plain input to be stored, and decrypt
 * returns the stored text unchanged. Readers therefore always get a string back rather than an
 * exception.
 */
package rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStore {
    private final SharedPreferences prefs;
    private final SecretKeySpec key;
    private final GCMParameterSpec gcmSpec;

    public SecureStore(Context ctx) {
        prefs = ctx.getSharedPreferences("ss_pref_test", Context.MODE_PRIVATE);

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        @SuppressLint("HardwareIds") byte[] bytes = new byte[0];

        if (digest != null) {
            // The key is the 32-byte SHA-256 digest of the UTF-8 bytes of a fixed string, so AES
            // runs with a 256-bit key that is the same on every run.
            bytes = digest.digest(("android_id".getBytes(StandardCharsets.UTF_8)));
        }

        key = new SecretKeySpec(bytes, "AES");

        // Init iv
        byte[] ivData = new byte[] {(byte) 0xfa, (byte) 0xf0, (byte) 0xa0, (byte) 0xd1, (byte) 0x5c,
            (byte) 0xc8, (byte) 0x54, (byte) 0xef, (byte) 0x43, (byte) 0x1e, (byte) 0xaa,
            (byte) 0xa7,};

        // 128 is the GCM tag length in bits, so each ciphertext is 16 bytes longer than its input
        // before hex encoding doubles it.
        gcmSpec = new GCMParameterSpec(128, ivData);
    }

    @SuppressLint("GetInstance")
    private String encrypt(String src) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);

            byte[] encryptedData = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            Log.d("Decryption","encryptMsgTry: " + bytesToHex(encryptedData));
            return bytesToHex(encryptedData);
        } catch (Exception e) {
            Log.d("Decryption","encryptMsgError: " + e.getMessage());
            Log.d("Decryption","encryptMsgDontTry: " + src.length());

            return src;
        }
    }

    /**
     * Reads two hex digits per byte, e.g. "1F" gives (1 << 4) + 15 = 31; an odd-length string
     * makes charAt(n + 1) throw, which decrypt catches.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len /2];

        for (int n = 0; n < len; n +=2) {
            data[n/2] = (byte) ((Character.digit(hexString.charAt(n), 16) << 4) + Character.digit(hexString.charAt(n + 1), 16));
        }

        return data;
    }

    @SuppressLint("GetInstance")
    private String decrypt(String encrypted) {
        try {
            byte[] encryptedBytes = hexToBytes(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

            byte[] decryptedData = cipher.doFinal(encryptedBytes);

            String str = new String(decryptedData);
            Log.d("Decryption","decryptMsgTry: " + str.length());

            return str;
        } catch (Exception e) {
            Log.d("Decryption","decryptMsgError: " + e.getMessage());
            Log.d("Decryption","decryptMsgDontTry: " + encrypted.length());

            return encrypted;
        }
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which becomes "FF"
            // instead of a negative array index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    public void savePurchaseState(String state) {
        String encrypted = encrypt(state);
        prefs.edit().putString("purch_st", encrypted).apply();
    }

    public void setBillingEnabled(boolean enabled) {
        String encrypted = encrypt(enabled ? "yes" : "no");
        prefs.edit().putString("is_b", encrypted).apply();
    }

    public boolean isBillingEnabled() {
        String enabledEnc = prefs.getString("is_b", null);

        if (enabledEnc == null) {
            return false;
        } else {
            String enabled = decrypt(enabledEnc);

            // A value that fails to decrypt comes back as its raw stored text, which is not "yes",
            // so the flag then reads false.
            boolean result = enabled.equals("yes");
            return result;
        }
    }

    public String loadPurchaseState() {
        String encrypted = prefs.getString("purch_st", null);

        // A missing key yields null, and PurchaseRegistry skips loading on null just as it does on
        // an empty string.
        if (encrypted == null) {
            return null;
        } else {
            return decrypt(encrypted);
        }
    }
}

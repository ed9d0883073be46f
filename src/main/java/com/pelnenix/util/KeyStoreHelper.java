package com.pelnenix.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Utility class for using Android Key Store.
 */
public class KeyStoreHelper {

    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    private KeyStore keyStore;

    public KeyStoreHelper() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Key Store must be loaded, with no stream, before any lookup. A failure
            // here is only logged, not rethrown.
            keyStore.load(null);
        } catch (Exception e) {
            CCLogger.error(TAG, "KeyStoreHelper", "failed to load AndroidKeyStore", e);
        }
    }

    /**
     * Checks if public and private key pairs are already exist
     * @param alias - key store entry alias
     * @return true if key pair exists, false otherwise.
     */
    public boolean isKeyExisting(final String alias) {
        try {
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            CCLogger.error(TAG, "isKeyExisting", "failed to check key entry", e);
        }

        return false;
    }

    /**
     * Create public and private key pairs for AndroidKeyStore.
     * @param alias - entry alias for key store access, required
     * @return true if key pair created successfully, false otherwise
     */
    public boolean createKey(final String alias) {

        try {
            // An existing alias is kept as is and still returns true, so true does not mean a new
            // pair was made.
            if (!isKeyExisting(alias)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid for 30 years from now.
                end.add(Calendar.YEAR, 30);

                // PKCS#1 padding here must match the "RSA/ECB/PKCS1Padding" transformation used by
                // both encrypt and decrypt.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                                .setCertificateNotBefore(start.getTime())       // set start time of certificate, required
                                                .setCertificateNotAfter(end.getTime())          // set end time of certificate, required
                                                .setCertificateSubject(new X500Principal("CN=" + alias)) // set certification subject, required
                                                .setCertificateSerialNumber(BigInteger.ONE)     // set certificate serial number, required
                                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                                .build();

                // The "AndroidKeyStore" provider stores the generated pair under alias, so the
                // returned pair is not kept.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }

            return true;
        } catch (Exception e) {
            CCLogger.error(TAG, "createKey", "failed to generate key pair in AndroidKeyStore", e);
        }

        return false;
    }

    /**
     * Deletes a key store entry and its associated key pair if it exists
     * @param alias - key store entry alias
     */
    public void deleteKey(final String alias) {
        if (isKeyExisting(alias)) {
            try {
                keyStore.deleteEntry(alias);
            } catch (KeyStoreException e) {
                CCLogger.error(TAG, "deleteKey", "failed to delete key entry in AndroidKeyStore", e);
            }
        }
    }

    /**
     * Encrypts data
     * @param alias - key entry alias
     * @param data - byte array of data to be encrypted
     * @return encrypted data in byte array.
     */
    private byte[] encryptData(final String alias, final byte[] data) {

        try {
            // A missing alias makes getCertificate return null. The resulting exception is caught
            // below and null is returned.
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            // One RSA block with PKCS#1 padding holds at most the key size in bytes minus 11. For
            // example, that is 245 bytes for a 2048-bit key.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Encrypt the text
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            cipherOutputStream.write(data);
            // Closing the stream runs the final cipher step, so the bytes must be read only after
            // close.
            cipherOutputStream.close();

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            CCLogger.error(TAG, "encryptData", "failed to encrypt data", e);
        }

        return null;
    }

    /**
     * Encrypt the data and convert to base64 string for easy storing.
     * @param alias - key entry alias
     * @param data - data to be encrypted
     * @return encrypted data in base64 string.
     */
    public String encryptData(final String alias, final String data) {
        try {
            // Base64.DEFAULT wraps long output with line breaks, and decryptData decodes with the
            // same flag. Any failure is logged and gives null.
            return Base64.encodeToString(encryptData(alias, data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            CCLogger.error(TAG, "encryptData", "failed to encrypt data", e);
        }

        return null;
    }

    /**
     * Decrypts data
     * @param alias - key entry alias
     * @param data - byte array of data to be decrypted.
     * @return decrypted data.
     */
    private byte[] decryptData(final String alias, final byte[] data) {
        try {
            // Android Key Store entries take no password, hence null.
            PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias, null);
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKey);

            // Decrypt the bytes
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(data), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            return bytes;
        } catch (Exception e) {
            CCLogger.error(TAG, "decryptData", "failed to decrypt data", e);
        }

        return null;
    }

    /**
     * Decrypt base64 encoded, encrypted data
     * @param alias - key entry alias
     * @param data - encrypted base64 encoded data string
     * @return decrypted data in string format.
     */
    public String decryptData(final String alias, final String data) {
        // Malformed Base64 throws out of this method, while decryption failures instead give null.
        byte[] encryptedData = decryptData(alias, Base64.decode(data, Base64.DEFAULT));
        return (encryptedData!= null?(new String(encryptedData, 0, encryptedData.length, StandardCharsets.UTF_8)):null);
    }
}

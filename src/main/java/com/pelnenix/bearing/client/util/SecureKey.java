package com.pelnenix.bearing.client.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.pelnenix.bearing.client.annotation.DBContext.DBContextType;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric (AES-256/CBC) key per field, made on first use and kept by the subclass: by default in the selected
 * event's database, table {@link #getTableName()} ({@code key_name} = field, {@code key_value} = Base64 key).
 * The IV is derived from key and field, so a field's values always encrypt the same way.
 */
public abstract class SecureKey {

    private static final String KEY_NAME = "key_name";
    private static final String KEY_VALUE = "key_value";

    protected StorageManager storageManager;

    /** @return the table the keys are kept in (and the name of the key store) */
    protected abstract String getTableName();

    /**
     * @return the stored key of the field, or a new one (stored) if there is none
     */
    protected byte[] generateKey(String field) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (storageManager == null) {
            storageManager = StorageManager.getInstance();
        }
        DatabaseQueryHelper queryHelper = storageManager.getDatabaseQueryHelper();
        String table = getTableName();
        queryHelper.execSQL(DBContextType.EVENT, "CREATE TABLE IF NOT EXISTS " + table
                + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_VALUE + " TEXT)");
        List<ContentValues> rows = queryHelper.resultsForQuery("SELECT " + KEY_VALUE + " FROM " + table + " WHERE " + KEY_NAME + " = ?",
                new String[]{field}, DBContextType.EVENT);
        String stored = rows.isEmpty() ? null : rows.get(0).getAsString(KEY_VALUE);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = getEncodedKey(field);
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, field);
        values.put(KEY_VALUE, Base64.encodeToString(key, Base64.NO_WRAP));
        queryHelper.insertWithOnConflict(DBContextType.EVENT, table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return key;
    }

    /**
     * @return a new random 256-bit key for the field
     */
    protected byte[] getEncodedKey(String field) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(seed);
        digest.update(field.getBytes("UTF-8"));
        return digest.digest();
    }

    /**
     * @param mode {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
     * @return a cipher initialised with the field's key
     */
    protected Cipher getCipher(int mode, String field) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        byte[] key = generateKey(field);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(key);
        byte[] iv = Arrays.copyOf(digest.digest(field.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException("can't initialise the cipher for " + field, e);
        }
        return cipher;
    }
}

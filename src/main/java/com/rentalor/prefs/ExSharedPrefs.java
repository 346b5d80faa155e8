/*
 * Wraps one private SharedPreferences file with typed getters and setters; every write uses
 * commit, so it is synchronous and finished when the call returns. Serializable objects round-trip
 * through Java serialization and Base64 text, with putSerializable writing and getSerializable
 * reading the same encoding, so the two must stay in step.
 */
package com.rentalor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences简化调用. Serializable values are stored as Base64 text of their Java
 * serialization.
 */
public class ExSharedPrefs {

    private final SharedPreferences mPrefs;

    public ExSharedPrefs(Context context, String fileName) {
        // Instances created with the same fileName read and write the same store.
        mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the value cannot be serialized or the write fails. A null value removes
     * the key.
     */
    public boolean putSerializable(String key, Serializable value) {
        if (value == null) {
            // Removing the key rather than storing a marker means a later getSerializable finds no
            // text and returns null.
            return mPrefs.edit().remove(key).commit();
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the object stream's buffered bytes into bos before toByteArray reads
            // them; without it the encoded text could be incomplete.
            oos.close();
            // NO_WRAP keeps the text on one line, and getSerializable decodes with the same flag.
            return mPrefs.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when absent or unreadable (e.g. the stored class changed).
     */
    public Serializable getSerializable(String key) {
        String text = mPrefs.getString(key, null);
        if (text == null) return null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            // A failure while closing is swallowed so it cannot replace the value or null already
            // being returned.
            try {
                if (ois != null) ois.close();
            } catch (Exception e) {
            }
        }
    }

    public void removeKey(String key) {
        // The boolean from commit is dropped here and in the other plain setters, so callers
        // cannot see whether the write succeeded.
        mPrefs.edit().remove(key).commit();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * Null when absent.
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }
}

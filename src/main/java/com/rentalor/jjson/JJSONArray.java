/*
 * Wraps an org.json JSONArray so reads never throw: every typed getter catches any exception and
 * returns a caller-supplied or zero-like default. A failed parse leaves the inner array null,
 * which isUsable and isUnUsable report, and the getters and length still work on it by falling
 * back to defaults. Nested arrays and objects come back as new wrappers, so lookups can be chained
 * without null checks.
 */
package com.rentalor.jjson;

import org.json.JSONArray;

/**
 * JSONArray简化调用
 */
@Deprecated
public class JJSONArray {

    private JSONArray jsonArray;

    public JJSONArray() {
        jsonArray = new JSONArray();
    }

    /**
     * A parse error is swallowed and leaves jsonArray null, so callers must check isUsable to tell
     * bad input from an empty array.
     */
    public JJSONArray(String json) {
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {

        }
    }

    public boolean isUsable() {
        return (jsonArray != null);
    }

    public boolean isUnUsable() {
        return (jsonArray == null);
    }

    /**
     * A null argument is stored as is, giving an unusable wrapper.
     */
    public JJSONArray(JSONArray jsonArray) {
        setJJSONArray(jsonArray);
    }

    public void setJJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public int getInt(int index) {
        return getInt(index, 0);
    }

    /**
     * An out-of-range index, a value the library cannot read as an int, or a null inner array all
     * return defaultValue instead of throwing.
     */
    public int getInt(int index, int defaultValue) {
        try {
            return jsonArray.getInt(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(int index) {
        return getLong(index, 0);
    }

    public long getLong(int index, long defaultValue) {
        try {
            return jsonArray.getLong(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(int index) {
        return getDouble(index, 0);
    }

    public double getDouble(int index, double defaultValue) {
        try {
            return jsonArray.getDouble(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(int index) {
        return getBoolean(index, false);
    }

    public boolean getBoolean(int index, boolean defaultValue) {
        try {
            return jsonArray.getBoolean(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    public String getString(int index) {
        return getString(index, "");
    }

    public String getString(int index, String defaultValue) {
        try {
            return jsonArray.getString(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Never returns null: if the lookup fails, the caller gets the new wrapper with nothing set on
     * it.
     */
    public JJSONObject getJJSONObject(int index) {
        JJSONObject jjsonObj = new JJSONObject();
        try {
            jjsonObj.setJSONObject(jsonArray.getJSONObject(index));
        } catch (Exception e) {
        }
        return jjsonObj;
    }

    public JJSONArray getJJSONArray(int index) {
        JJSONArray jjsonArray = new JJSONArray();
        try {
            jjsonArray.setJJSONArray(this.jsonArray.getJSONArray(index));
        } catch (Exception e) {
        }
        return jjsonArray;
    }

    public int length() {
        // Reports 0 for an unparsed or null array, so loops over length() skip it.
        return (jsonArray == null) ? 0 : jsonArray.length();
    }

}

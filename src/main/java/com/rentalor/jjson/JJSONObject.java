/*
 * Deprecated wrapper that only keeps an org.json JSONObject reference set through its setter.
 */
package com.rentalor.jjson;

import org.json.JSONObject;

/**
 * JSONObject简化调用
 */
@Deprecated
public class JJSONObject {

    /**
     * Null until an object is set; null is accepted.
     */
    private JSONObject jsonObject;

    /**
     * Keeps the given reference without copying.
     */
    public void setJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}

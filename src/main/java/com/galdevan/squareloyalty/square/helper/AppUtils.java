/*
 * A static helper that reads one JSON field as text; isNull is checked first, so a missing key or
 * a JSON null gives null instead of what optString returns.
 */
package com.galdevan.squareloyalty.square.helper;

import org.json.JSONObject;

public class AppUtils {

    /**
     * @return the value as text, or null when the key is missing or JSON null
     */
    public static String getJsonString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}

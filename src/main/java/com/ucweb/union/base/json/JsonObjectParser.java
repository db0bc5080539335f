package com.ucweb.union.base.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON text into a JSONObject.
 */
public class JsonObjectParser {
    public JSONObject parse(String text) throws JSONException {
        // Throws JSONException when text is not a JSON object, for example an array or malformed
        // text.
        return new JSONObject(text);
    }
}

/*
 * Turns a map of extra analytics fields into a Gson JSON string. sanitize copies entries in
 * iteration order and drops null keys, and serializeToJsonString returns null for an empty map, a
 * map whose keys are all null, or a Gson failure.
 */
package com.drateno.mas.utils;

import com.google.gson.Gson;
import com.drateno.mas.Yodo1MasLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts analytics {@code extraFields} into a JSON string, skipping entries with null keys.
 */
public final class Yodo1MasExtraFieldsUtil {
    private static final String TAG = "[Yodo1MasExtraFieldsUtil]";
    private static final Gson GSON = new Gson();

    private Yodo1MasExtraFieldsUtil() {
    }

    public static LinkedHashMap<String, Object> sanitize(Map<String, Object> extraFields) {
        // Null values are kept in the copy; only entries with a null key are dropped.
        LinkedHashMap<String, Object> out = new LinkedHashMap<>(extraFields.size());
        for (Map.Entry<String, Object> e : extraFields.entrySet()) {
            String k0 = e.getKey();
            if (k0 == null) {
                continue;
            }
            out.put(k0, e.getValue());
        }
        return out;
    }

    public static String serializeToJsonString(Map<String, Object> extraFields) {
        // A null map throws a NullPointerException here, before sanitize runs; an empty map
        // returns null at once.
        if (extraFields.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> clean = sanitize(extraFields);
        if (clean.isEmpty()) {
            return null;
        }
        try {
            return GSON.toJson(clean);
        } catch (Exception e) {
            Yodo1MasLog.w(TAG, "serializeToJsonString: skipped, " + e.getMessage());
            return null;
        }
    }
}

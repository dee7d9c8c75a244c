/*
 * Adds caller-supplied extra fields under one top-level key of a JSON POST body. A body that is an
 * array, is not JSON, or cannot be merged is returned as given, with null becoming an empty
 * string.
 */
package com.drateno.mas.network;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.utils.Yodo1MasExtraFieldsUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 在 POST JSON 根对象上合并顶层 {@code extra_fields}。
 */
final class Yodo1MasPostBodyExtraFields {

    private static final String TAG = "[Yodo1MasPostBodyExtraFields]";
    private static final String KEY_EXTRA_FIELDS = "extra_fields";

    private Yodo1MasPostBodyExtraFields() {
    }

    /**
     * 将 {@link Yodo1MasExtraFieldsUtil#serializeToJsonString(Map)} 的结果合并为名为 {@value #KEY_EXTRA_FIELDS}
     * 的顶层对象字段；仅当 {@code rawJson} 为空或根 JSON 对象时写入。数组体与非 JSON 体保持原样。
     */
    public static String mergeIntoPostJson(String rawJson, Map<String, Object> extraFields) {
        // extraFields must be non-null, because this check runs outside the try; with no fields
        // the body passes through untouched.
        if (extraFields.isEmpty()) {
            return rawJson == null ? "" : rawJson;
        }
        try {
            String trimmed = rawJson == null ? "" : rawJson.trim();
            // A top-level array has no place for a named key, so it is returned unchanged.
            if (trimmed.startsWith("[")) {
                return rawJson == null ? "" : rawJson;
            }
            JSONObject root;
            if (trimmed.isEmpty()) {
                root = new JSONObject();
            } else if (trimmed.startsWith("{")) {
                root = new JSONObject(trimmed);
            } else {
                return rawJson == null ? "" : rawJson;
            }
            // Example: if the serializer yields {"k":1}, a body {"a":2} becomes
            // {"a":2,"extra_fields":{"k":1}}; put replaces any extra_fields entry already present.
            String patchJson = Yodo1MasExtraFieldsUtil.serializeToJsonString(extraFields);
            if (patchJson == null) {
                // An empty or null body still comes back as "{}", so callers get valid JSON.
                return trimmed.isEmpty() ? "{}" : (rawJson == null ? "" : rawJson);
            }
            root.put(KEY_EXTRA_FIELDS, new JSONObject(patchJson));
            return root.toString();
        } catch (Exception e) {
            Yodo1MasLog.w(TAG, "mergeIntoPostJson: skipped, " + e.getMessage());
            return rawJson == null ? "" : rawJson;
        }
    }
}

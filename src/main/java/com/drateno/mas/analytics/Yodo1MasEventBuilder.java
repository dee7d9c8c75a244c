/*
 * Collects the properties of one named event into a JSONObject through chained setters that skip a
 * null key or value and ignore put failures. track() passes the event ID and the collected object
 * to Yodo1MasDataAnalytics.trackEvent, and it can be called more than once.
 */
package com.drateno.mas.analytics;

import org.json.JSONObject;

/**
 * Builder helper that keeps SDK-side event property construction consistent.
 */
public final class Yodo1MasEventBuilder {

    private final String eventId;
    private final JSONObject properties;

    /**
     * The event ID is not checked, so null is stored as given.
     */
    private Yodo1MasEventBuilder(String eventId) {
        this.eventId = eventId;
        this.properties = new JSONObject();
    }

    public static Yodo1MasEventBuilder create(String eventId) {
        return new Yodo1MasEventBuilder(eventId);
    }

    /**
     * All four setters share this logic; their parameter types only narrow what callers can pass,
     * and each returns this for chaining.
     */
    public Yodo1MasEventBuilder setBool(String key, Boolean value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            properties.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * A NaN or infinite Double makes JSONObject.put throw; the exception is ignored and the key is
     * left out.
     */
    public Yodo1MasEventBuilder setNumber(String key, Number value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            properties.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public Yodo1MasEventBuilder setObject(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            properties.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public Yodo1MasEventBuilder setString(String key, String value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            properties.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public void track() {
        Yodo1MasDataAnalytics.trackEvent(eventId, properties);
    }

    /**
     * Returns the builder's own object, not a copy, so later setter calls also change what was
     * returned.
     */
    public JSONObject build() {
        return properties;
    }

    public String getEventId() {
        return eventId;
    }
}

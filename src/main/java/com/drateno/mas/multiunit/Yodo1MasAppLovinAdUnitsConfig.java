package com.drateno.mas.multiunit;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable parsed value object for the server unit-list section ({@code applovin_ad_units}).
 * Per-format groups are parsed independently; a missing section yields a null config.
 * <p>
 * An entry's id is taken from {@code ad_unit_id} when it is a non-empty String, otherwise from
 * {@code unit_id}; first-occurrence-wins dedupe runs on the emitted id (so
 * {@code {"ad_unit_id":"A"}} and {@code {"unit_id":"A"}} collide).
 */
public final class Yodo1MasAppLovinAdUnitsConfig {

    /** The supported unit-list schema version. */
    public static final int EXPECTED_VERSION = 1;

    public final int version;
    public final FormatUnits reward;
    public final FormatUnits interstitial;

    /**
     * The parsed entries of one format. A {@code null} group means the array was absent, empty
     * or had no valid entries; otherwise {@code units} has at least one entry.
     */
    public static final class FormatUnits {
        public final List<Yodo1MasAppLovinAdUnit> units;

        public FormatUnits(List<Yodo1MasAppLovinAdUnit> units) {
            this.units = units;
        }
    }

    private Yodo1MasAppLovinAdUnitsConfig(int version, FormatUnits reward, FormatUnits interstitial) {
        this.version = version;
        this.reward = reward;
        this.interstitial = interstitial;
    }

    /**
     * Parses the {@code applovin_ad_units} section out of the full config JSON. Returns
     * null when the input or the section is absent.
     */
    public static Yodo1MasAppLovinAdUnitsConfig fromJson(JSONObject configJson) {
        if (configJson == null) {
            return null;
        }
        JSONObject section = configJson.optJSONObject("applovin_ad_units");
        if (section == null) {
            return null;
        }
        // Any unusable version becomes -1; this parse does not compare it with EXPECTED_VERSION.
        int version = parseVersion(section.opt("version"));
        // Each format is parsed on its own, so a bad reward group leaves interstitial unaffected.
        FormatUnits reward = parseFormat(section.optJSONArray("reward"));
        FormatUnits interstitial = parseFormat(section.optJSONArray("interstitial"));
        return new Yodo1MasAppLovinAdUnitsConfig(version, reward, interstitial);
    }

    /**
     * Parses one format group. {@code ad_unit_id} is used when it is a non-empty String,
     * otherwise {@code unit_id}; an entry with neither is dropped. Dedupe is
     * first-occurrence-wins on the emitted id; non-numeric or fractional priorities and
     * non-object entries are skipped. {@code order} records the source index of each emitted entry.
     */
    private static FormatUnits parseFormat(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<Yodo1MasAppLovinAdUnit> units = new ArrayList<>();
        // Only ids that passed the id checks are added, so an entry dropped for a missing id does
        // not block a later one.
        Set<String> seenIds = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                // Non-object entries are skipped; they do not fail the whole group.
                continue;
            }
            String adUnitId = null;
            Object adUnitIdValue = entry.opt("ad_unit_id");
            if (adUnitIdValue instanceof String && !TextUtils.isEmpty((String) adUnitIdValue)) {
                adUnitId = (String) adUnitIdValue;
            }
            if (adUnitId == null) {
                Object unitIdValue = entry.opt("unit_id");
                if (unitIdValue instanceof String && !TextUtils.isEmpty((String) unitIdValue)) {
                    adUnitId = (String) unitIdValue;
                }
            }
            if (adUnitId == null) {
                continue;
            }
            // The id is marked seen before priority is validated, so a first entry with a bad
            // priority still blocks later entries with the same id.
            if (!seenIds.add(adUnitId)) {
                continue;
            }
            Object priorityValue = entry.opt("priority");
            double priorityDouble;
            if (priorityValue instanceof Number) {
                priorityDouble = ((Number) priorityValue).doubleValue();
            } else {
                continue;
            }
            // A fractional value such as 2.5 is rejected while 2.0 is accepted; NaN also fails
            // this check.
            if (priorityDouble != Math.rint(priorityDouble)) {
                continue;
            }
            // intValue() on a large Long or Double can wrap or clamp; no range check is made for
            // priority.
            int priority = ((Number) priorityValue).intValue();
            // i is the array index, so an array whose entries 0 and 1 are skipped gives the first
            // kept unit order 2.
            units.add(new Yodo1MasAppLovinAdUnit(adUnitId, priority, i));
        }
        if (units.isEmpty()) {
            return null;
        }
        return new FormatUnits(units);
    }

    /**
     * Returns the integral value of a numeric version ({@code 1.0} gives 1), or {@code -1} when
     * it is missing, non-numeric, fractional, infinite or outside the int range.
     */
    private static int parseVersion(Object raw) {
        if (!(raw instanceof Number)) {
            return -1;
        }
        double value = ((Number) raw).doubleValue();
        if (value != Math.rint(value)) {
            return -1;
        }
        // 1e10 is integral but outside the int range, so it returns -1 rather than a clamped
        // value.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) value;
    }

    /** Per-format group, or null. */
    public FormatUnits getFormat(Yodo1Mas.AdType format) {
        if (format == Yodo1Mas.AdType.Reward) {
            return reward;
        }
        if (format == Yodo1Mas.AdType.Interstitial) {
            return interstitial;
        }
        return null;
    }
}

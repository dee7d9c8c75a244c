/*
 * Maps event names to sets of Yodo1MasPropertyGroup in a static table that is filled once when the
 * class loads. resolveSharedProperties turns an event's groups into a JSONObject by querying the
 * privacy, UMP and device-profile singletons. Only CONSENT, UMP and DEVICE_DYNAMIC add keys here;
 * every other group falls to the default case and adds nothing. An unlisted event name gives null
 * from getGroupsForEvent and an empty object from resolveSharedProperties.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.deviceprofile.Yodo1MasDeviceProfileProvider;
import com.drateno.mas.helper.Yodo1MasPrivacy;
import com.drateno.mas.impl.ump.Yodo1MasUmpHelper;
import com.drateno.mas.impl.ump.util.Yodo1MasUmpUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Yodo1MasPropertyGroupResolver {

    /**
     * A plain HashMap that is written only in the static initializer and read afterwards; its keys
     * are exact, case-sensitive event names.
     */
    private static final Map<String, EnumSet<Yodo1MasPropertyGroup>> EVENT_GROUPS =
            new HashMap<String, EnumSet<Yodo1MasPropertyGroup>>();

    static {
        EnumSet<Yodo1MasPropertyGroup> lifecycle = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.DEVELOPER,
                Yodo1MasPropertyGroup.USER_IDENTITY,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.REVENUE,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        // Same as lifecycle except that DEVELOPER and USER_IDENTITY are missing.
        EnumSet<Yodo1MasPropertyGroup> closed = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.REVENUE,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        // None of these groups is handled in resolveSharedProperties, so the three quality events
        // resolve to an empty object.
        EnumSet<Yodo1MasPropertyGroup> quality = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK);
        // load, readyCheck and requestV2 hold the same groups but are separate instances, so one
        // can be changed without affecting the others.
        EnumSet<Yodo1MasPropertyGroup> load = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        EnumSet<Yodo1MasPropertyGroup> showCall = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.MEDIATION,
                Yodo1MasPropertyGroup.NETWORK,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        EnumSet<Yodo1MasPropertyGroup> readyCheck = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        EnumSet<Yodo1MasPropertyGroup> requestV2 = EnumSet.of(
                Yodo1MasPropertyGroup.SESSION_FORMAT,
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);
        // Has no SESSION_FORMAT; each of its three groups adds keys when resolved.
        EnumSet<Yodo1MasPropertyGroup> deviceProfile = EnumSet.of(
                Yodo1MasPropertyGroup.CONSENT,
                Yodo1MasPropertyGroup.UMP,
                Yodo1MasPropertyGroup.DEVICE_DYNAMIC);

        // The four lifecycle events share one EnumSet instance.
        EVENT_GROUPS.put("adShow", lifecycle);
        EVENT_GROUPS.put("adClicked", lifecycle);
        EVENT_GROUPS.put("adImpression", lifecycle);
        EVENT_GROUPS.put("adRewardEarned", lifecycle);
        EVENT_GROUPS.put("adClosed", closed);
        EVENT_GROUPS.put("adQualityBlocked", quality);
        EVENT_GROUPS.put("adQualityAnalyzed", quality);
        EVENT_GROUPS.put("adQualityTimeout", quality);
        EVENT_GROUPS.put("adLoadCalled", load);
        EVENT_GROUPS.put("adShowCalled", showCall);
        EVENT_GROUPS.put("adReadyChecked", readyCheck);
        EVENT_GROUPS.put("adRequestV2", requestV2);
        EVENT_GROUPS.put("deviceProfile", deviceProfile);
    }

    private Yodo1MasPropertyGroupResolver() {
    }

    /**
     * Returns the stored set itself, so changing it changes the groups of every event mapped to
     * that instance.
     */
    public static EnumSet<Yodo1MasPropertyGroup> getGroupsForEvent(String eventName) {
        return EVENT_GROUPS.get(eventName);
    }

    public static JSONObject resolveSharedProperties(String eventName) {
        JSONObject properties = new JSONObject();
        EnumSet<Yodo1MasPropertyGroup> groups = EVENT_GROUPS.get(eventName);
        if (groups == null) {
            return properties;
        }
        // EnumSet iterates in the enum's declaration order, so with putIfAbsent the first group in
        // that order that supplies a key keeps it.
        for (Yodo1MasPropertyGroup group : groups) {
            switch (group) {
                case CONSENT:
                    // Each value is read fresh through getInstance on every call; a null value is
                    // skipped by putIfAbsent.
                    putIfAbsent(properties, "GDPRValue", Yodo1MasPrivacy.getInstance().getGDPRValueForAnalytics());
                    putIfAbsent(properties, "COPPAValue", Yodo1MasPrivacy.getInstance().getCOPPAValueForAnalytics());
                    putIfAbsent(properties, "CCPAValue", Yodo1MasPrivacy.getInstance().getCCPAValueForAnalytics());
                    break;
                case UMP:
                    putIfAbsent(properties, "isEUCountry", Yodo1MasUmpUtil.isEUCountry());
                    putIfAbsent(properties, "umpConsentStatus", Yodo1MasUmpHelper.getInstance().getConsentStatusString());
                    break;
                case DEVICE_DYNAMIC:
                    // Each device-profile entry is copied as is; entries with a null key or value
                    // are dropped.
                    Map<String, Object> dynamicEvent = Yodo1MasDeviceProfileProvider.getInstance().getAdEventProperties();
                    for (Map.Entry<String, Object> entry : dynamicEvent.entrySet()) {
                        putIfAbsent(properties, entry.getKey(), entry.getValue());
                    }
                    break;
                // SESSION_FORMAT, MEDIATION, NETWORK, DEVELOPER, USER_IDENTITY and REVENUE add
                // nothing here.
                default:
                    break;
            }
        }
        return properties;
    }

    // Existing keys are never overwritten.
    private static void putIfAbsent(JSONObject properties, String key, Object value) {
        try {
            // A failed put, such as a NaN or infinite Double, is ignored, so only that key is
            // lost.
            if (key == null || value == null || properties.has(key)) {
                return;
            }
            properties.put(key, value);
        } catch (Exception ignored) {
        }
    }
}

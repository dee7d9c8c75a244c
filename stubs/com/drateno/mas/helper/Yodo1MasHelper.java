// Stand-in: the mediation SDK's shared state (its core is not in this repo). The host fills the
// public fields from its own init and privacy calls and registers its network adapters by name.
package com.drateno.mas.helper;

import android.app.Application;

import com.drateno.mas.mediation.Yodo1MasAdapterBase;

import java.util.HashMap;
import java.util.Map;

public class Yodo1MasHelper {

    private static final Yodo1MasHelper INSTANCE = new Yodo1MasHelper();

    public Application application;
    public boolean testMode;
    public boolean testDevice;
    public String userIdentifier;
    public boolean gdprUserConsent;
    public boolean ccpaDoNotSell;
    public boolean coppaAgeRestricted;
    public final Map<String, Yodo1MasAdapterBase> adapters = new HashMap<>();

    public static Yodo1MasHelper getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public boolean isGDPRUserConsent() {
        return gdprUserConsent;
    }

    public boolean isCCPADoNotSell() {
        return ccpaDoNotSell;
    }

    public boolean isCOPPAAgeRestricted() {
        return coppaAgeRestricted;
    }

    public Yodo1MasAdapterBase getAdapter(String networkName) {
        return adapters.get(networkName);
    }
}

/*
 * Finds an external SDK class by name through reflection, once, when the lazily built singleton is
 * first requested. It caches that class's singleton object and its trackAdRevenue(JSONObject)
 * method. Later calls forward revenue JSON through the cached method and report success as a
 * boolean. If the lookup throws, the exception is logged and the fields it did not reach stay
 * null, so every forward returns false; the lookup is not retried.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.Yodo1MasExceptionLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class Yodo1SabreReflector {

    private static final String TAG = "Yodo1SabreReflector";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile Yodo1SabreReflector instance;

    private Object yodo1SabreSDKInstance;
    private Method trackAdRevenueMethod;

    private Yodo1SabreReflector() {
        initReflection();
    }

    private void initReflection() {
        try {
            Class<?> yodo1SabreSDKClass = Class.forName("com.drateno.sabre.Yodo1SabreSDK");
            Method getInstanceMethod = yodo1SabreSDKClass.getMethod("getInstance");
            yodo1SabreSDKInstance = getInstanceMethod.invoke(null);
            trackAdRevenueMethod = yodo1SabreSDKClass.getMethod("trackAdRevenue", JSONObject.class);
        } catch (Exception e) {
            Yodo1MasExceptionLog.logException(e, new StringBuilder("initReflection method: Reflection init failed error: "), TAG);
        }
    }

    public boolean trackAdRevenue(JSONObject adRevenueJson) {
        if (adRevenueJson == null || adRevenueJson.length() == 0) {
            Yodo1MasLog.d(TAG, "trackAdRevenue method: adRevenueJson is null or empty");
            return false;
        }
        // Either field can be null on its own, for example when the instance was found but the
        // method lookup then threw, so both are checked.
        if (yodo1SabreSDKInstance == null || trackAdRevenueMethod == null) {
            Yodo1MasLog.d(TAG, "trackAdRevenue method: Yodo1SabreSDK not initialized");
            return false;
        }
        try {
            trackAdRevenueMethod.invoke(yodo1SabreSDKInstance, adRevenueJson);
            return true;
        } catch (Exception e) {
            Yodo1MasExceptionLog.logException(e, new StringBuilder("trackAdRevenue method: trackAdRevenue() failed error: "), TAG);
            return false;
        }
    }

    public static Yodo1SabreReflector getInstance() {
        if (instance == null) {
            synchronized (Yodo1SabreReflector.class) {
                if (instance == null) {
                    instance = new Yodo1SabreReflector();
                }
            }
        }
        return instance;
    }

}

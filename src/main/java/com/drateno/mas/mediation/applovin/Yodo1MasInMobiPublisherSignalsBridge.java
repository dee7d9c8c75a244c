/*
 * Looks up an InMobi adapter class by name once, caches its public static one-argument method, and
 * passes each non-null MaxAd to it by reflection. ensureBridge runs the probe under PROBE_LOCK
 * with double-checked volatile flags, so warmUp can do it early and later calls only read the
 * cached result. A LinkageError from the invoke call shuts the bridge off for good. Errors thrown
 * inside the target method arrive wrapped in InvocationTargetException, so they are swallowed and
 * the next ad is tried again.
 */
package com.drateno.mas.mediation.applovin;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.Method;

/**
 * 通过反射调用 {@code Yodo1MasInMobiAdapter.putAppLovinPublisherSignals}，
 * 仅当工程内存在 Drateno InMobi mediation 适配器时生效。
 */
final class Yodo1MasInMobiPublisherSignalsBridge {

    private static final String INMOBI_ADAPTER_CLASS = "com.drateno.mas.mediation.inmobi.Yodo1MasInMobiAdapter";
    private static final String PUT_METHOD_NAME = "putAppLovinPublisherSignals";

    private static final Object PROBE_LOCK = new Object();
    /** 首次探测结束（无论是否找到）后置为 true，后续调用不再重复 try/catch */
    private static volatile boolean probeCompleted;
    private static volatile boolean bridgeAvailable;
    private static volatile Method cachedPutMethod;
    /** 发生 {@link LinkageError} 后为 true，彻底关闭桥接 */
    private static volatile boolean invokeDisabled;

    /**
     * Only a LinkageError disables the bridge; any other throwable leaves it usable for later ads.
     */
    private static void disableInvokeAfterFatalError(Throwable error) {
        if (error instanceof LinkageError) {
            invokeDisabled = true;
            bridgeAvailable = false;
        }
    }

    private Yodo1MasInMobiPublisherSignalsBridge() {
    }

    /**
     * 提前完成探测。
     */
    public static void warmUp() {
        ensureBridge();
    }

    private static boolean ensureBridge() {
        // Lock-free fast path once the probe has finished, found or not.
        if (probeCompleted) {
            return bridgeAvailable;
        }
        synchronized (PROBE_LOCK) {
            // Second check under the lock, so concurrent first callers probe only once.
            if (probeCompleted) {
                return bridgeAvailable;
            }
            try {
                Class<?> clazz = Class.forName(INMOBI_ADAPTER_CLASS);
                // getMethod matches only a public method whose single parameter is exactly Object;
                // a missing class or method throws and lands in the catch below.
                cachedPutMethod = clazz.getMethod(PUT_METHOD_NAME, Object.class);
                bridgeAvailable = cachedPutMethod != null;
            } catch (Throwable ignored) {
                bridgeAvailable = false;
                cachedPutMethod = null;
            }
            // Set last, so a thread that sees true through the volatile read also sees the stored
            // method and availability.
            probeCompleted = true;
            return bridgeAvailable;
        }
    }

    public static void putAppLovinMaxAdIfAvailable(MaxAd maxAd) {
        if (maxAd == null || invokeDisabled) {
            return;
        }
        if (!ensureBridge()) {
            return;
        }
        // Read the volatile field once into a local, so the null check and the invoke use the same
        // value.
        Method method = cachedPutMethod;
        if (method == null) {
            return;
        }
        try {
            method.invoke(null, maxAd);
        } catch (Throwable error) {
            disableInvokeAfterFatalError(error);
        }
    }
}

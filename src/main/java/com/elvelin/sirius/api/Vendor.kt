/*
 * Maps each ad network to the VendorId key used in UserConsent.consents, so per-vendor consent can
 * be set without typing id strings.
 */
package com.elvelin.sirius.api

/**
 * Typed building blocks for UserConsent consents.
 */
enum class Vendor(val vendorId: VendorId) {
    /**
     * The id string need not follow the enum name, e.g. AMAZON uses amazon_publisher_services and
     * BID_MACHINE uses bidmachine.
     */
    ALGORIX(VendorId("algorix")),
    AMAZON(VendorId("amazon_publisher_services")),
    APPLOVIN(VendorId("applovin")),
    ELVELIN(VendorId("elvelin")),
    BID_MACHINE(VendorId("bidmachine")),
    BIGO(VendorId("bigo")),
    CHARTBOOST(VendorId("chartboost")),
    DT_EXCHANGE(VendorId("dt_exchange")),
    GAMELOFT(VendorId("gameloft")),
    GOOGLE_ADMOB(VendorId("google_admob")),
    GOOGLE_AD_MANAGER(VendorId("google_ad_manager")),
    INMOBI(VendorId("inmobi")),
    IRON_SOURCE(VendorId("ironsource")),
    KIDOZ(VendorId("kidoz")),
    LIFTOFF_MONETIZE(VendorId("liftoff_monetize")),
    MAGNITE(VendorId("magnite")),
    META_AUDIENCE_NETWORK(VendorId("meta_audience_network")),
    MINTEGRAL(VendorId("mintegral")),
    MOBILE_FUSE(VendorId("mobilefuse")),
    OPERA(VendorId("opera")),
    PANGLE(VendorId("pangle")),
    PUBMATIC(VendorId("pubmatic")),
    OUTBRAIN(VendorId("outbrain")),
    SUPERAWESOME(VendorId("superawesome")),
    UNITY_ADS(VendorId("unity_ads")),
    TAPPX(VendorId("tappx")),
    VERVE(VendorId("verve")),
    YEAHMOBI(VendorId("yeahmobi")),
    /**
     * Every id here is distinct; VendorId compares by its string, so a repeated id would merge two
     * vendors into one consent key.
     */
    YSO_NETWORK(VendorId("yso_network")),
}

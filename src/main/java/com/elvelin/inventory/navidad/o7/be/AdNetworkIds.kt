package com.elvelin.inventory.navidad.o7.be

/**
 * Ad network SDK IDs.
 */
object AdNetworkIds {

    const val ad_mob = "google_admob" //ADMOB
    /**
     * Same value as nimbusGam, so these two IDs cannot be told apart by value.
     */
    const val adx = "google_ad_manager"
    const val amazon = "amazon_publisher_services"
    const val applifier = "unity_ads" // UNITY
    const val applovin = "applovin" //APPLOVIN
    const val bidmachine = "bidmachine" //BIDMACHINE
    const val bigo = "bigo" //BIGO
    const val chartboost = "chartboost" // CHARTBOOST
    const val facebook = "meta_audience_network" //FACEBOOK AUDIENCE
    const val fyber = "dt_exchange" //FYBER / DT Exchange
    const val gameloft = "gameloft" //GAMELOFT
    const val hyprmx = "hyprmx" //HYPRMX
    const val in_mobi = "inmobi" //INMOBI
    const val kidoz = "kidoz" //KIDOZ
    const val mobvista = "mintegral" //MOBVISTA
    const val nimbus = "nimbus-hb" //NIMBUS-HB
    const val nimbusGam = "google_ad_manager"
    const val outfit7 = "elvelin" // offline adapter ad network
    const val pangle = "pangle" // PANGLE
    const val pubmatic = "pubmatic" // EXCHANGE-PUBMATIC
    const val superawesome = "superawesome" //SUPERAWESOME
    const val supersonic_ads = "ironsource" // IRONSOURCE/Supersonic Ad
    const val vungle = "liftoff_monetize" // VUNGLE
    const val yeahmobi = "yeahmobi" //YEAHMOBI
    const val yso = "yso_network" //YSO network
}

package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Fields use short JSON keys; the generated adapter matches them by exact spelling, so renaming a
 * key here without regenerating the adapter breaks both reading and writing.
 */
@JsonClass(generateAdapter = true)
data class PriceDiscoveryConfig(
    @Json(name = "t")
    val type: PriceDiscoveryStrategy = PriceDiscoveryStrategy.FIXED,

    @Json(name = "aCO")
    val adCallOrder: List<String> = emptyList(),

    @Json(name = "sPs")
    val searchPoints: List<Double>? = null,

    @Json(name = "dP")
    val defaultPrice: BigDecimal? = null,

    /**
     * Límite máximo de llamadas waterfall (MEDIATION).
     */
    @Json(name = "mWC")
    val maxWaterfallCalls: Int? = null,

    /**
     * Indica si el backend ha forzado que el modo seguro esté activo
     * (Penalty Box).
     */
    @Json(name = "pBF")
    val penaltyBoxForced: Boolean? = null,

    // ============================================================
    // BLOQUE ESPECÍFICO DE CONFIGURACIÓN DINÁMICA (HÍBRIDO)
    // ============================================================
    @Json(name = "hDC")
    val hybridDynamicConfig: HybridDynamicConfig? = null,

    // ============================================================
    // BLOQUE ESPECÍFICO DE CONFIGURACIÓN FIJA HÍBRIDA
    // ============================================================
    @Json(name = "fHC")
    val fixedHybridConfig: FixedHybridConfig? = null,

    // ============================================================
    // BLOQUE ESPECÍFICO DE CONFIGURACIÓN HÍBRIDA UNIVERSAL
    // ============================================================
    @Json(name = "uHC")
    val universalHybridConfig: UniversalHybridConfig? = null,

    // ============================================================
    // BLOQUE ESPECÍFICO DE CONFIGURACIÓN PIVOTE (AdMob Pro)
    // ============================================================
    @Json(name = "aMPC")
    val adMobProConfig: AdMobProConfig? = null,

)

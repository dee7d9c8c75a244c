/*
 * Lists the adapter factory kinds. convertFromBeToType maps an exact, case-sensitive constant name
 * to its kind and returns DEFAULT for any other string.
 */
package com.elvelin.inventory.navidad.o7.be

enum class AdAdapterFactoryImpls {
    DEFAULT,
    OFFLINE,
    HB,
    S2S,
    MEDIATION,
    HB_LOADER,
    HB_RENDERER,
    TM,
    EXPRESS_SPLASH,
    HB_PRE_LOADER,
    DSP,
    NIMBUS;

    companion object {

        @JvmStatic
        fun convertFromBeToType(name: String): AdAdapterFactoryImpls {
            return runCatching { AdAdapterFactoryImpls.valueOf(name) }.getOrDefault(DEFAULT)
        }
    }
}

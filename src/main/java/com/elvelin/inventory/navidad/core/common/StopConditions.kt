package com.elvelin.inventory.navidad.core.common

/***
 * A stopCondition is received as String from the response of the backend.
 * The string is mapped to a StopCondition by its name.
 */
@Suppress("UNUSED")
enum class StopConditions(val id: String) {
    /**
     * The ids below are not used by the lookup in convertFromBeToType.
     */
    FORCE("force"),

    STORAGE_FULL("storage-full"),

    FINITE_ITERATION("finite-iteration"),

    NO_CONFIG("no-config"),

    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        fun convertFromBeToType(beStopConditionId: String): StopConditions {
            try {
                return valueOf(beStopConditionId)
            } catch (e: IllegalArgumentException) {
                // An unknown id throws IllegalStateException and does not fall back to UNKNOWN.
                // The cause is kept.
                throw IllegalStateException(
                    String.format("No stopCondition registered for BE ids [beStopConditionId: %s]", beStopConditionId), e
                )
            }
        }
    }
}

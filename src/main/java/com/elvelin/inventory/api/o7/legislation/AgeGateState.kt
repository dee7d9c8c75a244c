package com.elvelin.inventory.api.o7.legislation

/**
 * Describes the three states of age restriction for a given user. If the age restriction is still
 * unknown, set to UNKNOWN.
 */
enum class AgeGateState {
    PASSED, // user is old enough to display IBA
    FAILED, // user too young to display IBA
    /**
     * Default until an age check has produced PASSED or FAILED.
     */
    UNKNOWN
    // age-gate state is unknown
}

/*
 * Lists four app build types, UNKNOWN among them, as plain constants.
 */
package com.elvelin.felis.core.info

enum class AppBuildType {
    UNKNOWN, DEBUG, PROD, RELEASE;
}

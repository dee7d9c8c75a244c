/*
 * Modes stating which notification kinds are disabled: none, all, remote or local.
 */
package com.elvelin.felis.core.config.domain

enum class DisabledNotifications {
    None,
    All,
    Remote,
    Local
}

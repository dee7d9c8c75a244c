/*
 * Holds one process-wide UID state flow, null until set.
 */
package com.elvelin.felis.core.info

import kotlinx.coroutines.flow.MutableStateFlow

internal object UidProvider {

    val uid: MutableStateFlow<String?> = MutableStateFlow(null)
}

/*
 * Abstraction that lets callers depend on an interface for reading a lifecycle.
 */
package com.elvelin.felis.core.applicationstate

import androidx.lifecycle.Lifecycle

interface ApplicationState {
    val lifecycle: Lifecycle
}

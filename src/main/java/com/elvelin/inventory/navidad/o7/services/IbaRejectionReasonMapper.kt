/*
 * Declares an internal class that only its own code can instantiate.
 */
package com.elvelin.inventory.navidad.o7.services

internal class IbaRejectionReasonMapper private constructor()

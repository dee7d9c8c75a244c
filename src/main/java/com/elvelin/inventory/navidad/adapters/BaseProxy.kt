/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.elvelin.inventory.navidad.adapters

abstract class BaseProxy

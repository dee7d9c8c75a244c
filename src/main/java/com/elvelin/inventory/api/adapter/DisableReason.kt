/*
 * Reasons an adapter can be disabled; only child-directed is defined here.
 */
package com.elvelin.inventory.api.adapter

public sealed interface DisableReason {

    public object ChildDirected : DisableReason

}

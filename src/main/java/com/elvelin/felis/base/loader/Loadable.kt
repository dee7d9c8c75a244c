/*
 * Declares a component that is set up by receiving one non-null argument through load.
 */
package com.elvelin.felis.base.loader

interface Loadable<TArg> where TArg : Any {
    fun load(arg: TArg)
}

/*
 * Finds Loadable implementations with ServiceLoader and calls load with the given argument on each
 * before returning them, either as one optional instance or as a list.
 */
package com.elvelin.felis.base.loader

import java.util.ServiceLoader

fun <TArg : Any, T : Loadable<TArg>> loadImplementation(clazz: Class<T>, arg: TArg): T? {
    val implementations = ServiceLoader.load(clazz, clazz.classLoader).map {
        it.load(arg)
        it
    }
    // Every implementation found has already had load called by the time this check fails on two
    // or more.
    check(implementations.count() <= 1) { "Multiple implementations available when expecting only one for: '${clazz.name}'" }
    return implementations.firstOrNull()
}

fun <TArg : Any, T : Loadable<TArg>> loadImplementationMultiple(
    clazz: Class<T>,
    arg: TArg
): List<T> {
    return ServiceLoader.load(clazz, clazz.classLoader).map {
        it.load(arg)
        it
    }
}

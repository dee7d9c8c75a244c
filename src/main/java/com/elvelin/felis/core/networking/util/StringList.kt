package com.elvelin.felis.core.networking.util

/** Список строк; в JSON может приходить одной строкой или массивом строк. */
class StringList : ArrayList<String>() {
    /**
     * These overrides only delegate to ArrayList and add no behaviour of their own.
     */
    override val size: Int get() = super.size
    override fun contains(element: String): Boolean = super.contains(element)
    override fun indexOf(element: String): Int = super.indexOf(element)
    override fun lastIndexOf(element: String): Int = super.lastIndexOf(element)
    override fun remove(element: String): Boolean = super.remove(element)
    override fun removeAt(index: Int): String = super.removeAt(index)
}

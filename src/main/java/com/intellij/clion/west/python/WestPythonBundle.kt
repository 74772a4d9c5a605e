/*
 * Resolves localized messages for the West Python integration from the messages.WestPythonBundle
 * resource bundle, substituting the given parameters.
 */
package com.intellij.clion.west.python

import com.intellij.DynamicBundle

private const val BUNDLE: String = "messages.WestPythonBundle"

object WestPythonBundle {
    private val bundle = DynamicBundle(WestPythonBundle::class.java, BUNDLE)

    @JvmStatic
    fun message(key: String, vararg params: Any): String {
        return bundle.getMessage(key, *params)
    }
}

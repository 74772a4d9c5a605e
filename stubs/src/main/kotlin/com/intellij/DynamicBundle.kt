// Stand-in of the host platform: message bundles read from the class path and formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

open class DynamicBundle(private val loaderClass: Class<*>, private val pathToBundle: String) {
  constructor(pathToBundle: String) : this(DynamicBundle::class.java, pathToBundle)

  fun getMessage(key: String, vararg params: Any): String {
    val text = ResourceBundle.getBundle(pathToBundle, Locale.ROOT, loaderClass.classLoader).getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}

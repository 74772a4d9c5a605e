package com.intellij.clion.radler.core

import com.intellij.DynamicBundle

/**
 * Resource bundle base name, resolved on the classpath as messages/RadBundle.properties.
 */
private const val BUNDLE: String = "messages.RadBundle"

object RadBundle {
  private val bundle = DynamicBundle(RadBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }
}

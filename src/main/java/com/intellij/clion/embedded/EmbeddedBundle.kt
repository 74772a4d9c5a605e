/*
 * Resolves localized text by key from the messages.EmbeddedBundle resource, formatting
 * placeholders with the given params.
 */
package com.intellij.clion.embedded

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE_NAME = "messages.EmbeddedBundle"

object EmbeddedBundle {
  private val BUNDLE = DynamicBundle(EmbeddedBundle::class.java, BUNDLE_NAME)

  @Nls
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
    return BUNDLE.getMessage(key, *params)
  }
}

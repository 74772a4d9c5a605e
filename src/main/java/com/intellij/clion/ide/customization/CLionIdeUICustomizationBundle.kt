/*
 * Looks up localized text by key in one resource bundle, filling placeholders with the given
 * arguments.
 */
package com.intellij.clion.ide.customization

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/**
 * Bundle base name that holds the debugger action text keys.
 */
private const val BUNDLE: String = "messages.CLionUICustomizationBundle"

object CLionIdeUICustomizationBundle {
  private val bundle = DynamicBundle(CLionIdeUICustomizationBundle::class.java, BUNDLE)

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    // Spread passes params as separate format arguments, not one array.
    return bundle.getMessage(key, *params)
  }
}

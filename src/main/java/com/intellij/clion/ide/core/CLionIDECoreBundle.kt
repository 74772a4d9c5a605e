package com.intellij.clion.ide.core

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CLionIDECoreBundle"

/**
 * Messages come from the messages.CLionIDECoreBundle resource; params fill that message's placeholders.
 */
object CLionIDECoreBundle : DynamicBundle(BUNDLE) {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    return getMessage(key, *params)
  }
}

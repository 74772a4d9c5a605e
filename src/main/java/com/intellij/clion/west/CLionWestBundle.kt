/*
 * Resolves the West plugin's localized UI messages by key.
 */
package com.intellij.clion.west

import com.intellij.DynamicBundle

private const val BUNDLE: String = "messages.CLionWestBundle"

object CLionWestBundle {
  private val bundle = DynamicBundle(CLionWestBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(key: String, vararg params: Any): String {
    // The params fill the message's placeholders.
    return bundle.getMessage(key, *params)
  }
}

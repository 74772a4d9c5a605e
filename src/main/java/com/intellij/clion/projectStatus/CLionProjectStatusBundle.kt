/*
 * Resolves project status UI texts by key from one resource bundle, filling the given parameters
 * into each message.
 */
package com.intellij.clion.projectStatus

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/**
 * The PropertyKey check on message keys uses this same name.
 */
private const val BUNDLE_NAME = "messages.CLionProjectStatusBundle"

object CLionProjectStatusBundle {
  private val BUNDLE = DynamicBundle(CLionProjectStatusBundle::class.java, BUNDLE_NAME)

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
    return BUNDLE.getMessage(key, *params)
  }
}

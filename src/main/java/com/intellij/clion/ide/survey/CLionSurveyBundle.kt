/*
 * Looks up localized survey texts in the messages.CLionSurveyBundle resource bundle and fills the
 * given parameters into the message found for each key.
 */
package com.intellij.clion.ide.survey

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE: @NonNls String = "messages.CLionSurveyBundle"

internal object CLionSurveyBundle {
  private val bundle = DynamicBundle(CLionSurveyBundle::class.java, BUNDLE)

  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }
}

/*
 * Looks up user-facing text by key in the messages.CLionRustHelperBundle resource bundle and fills
 * in the given parameters.
 */
package com.intellij.clion.rust.helper

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CLionRustHelperBundle"

object CLionRustHelperBundle : DynamicBundle(BUNDLE) {
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
        return getMessage(key, *params)
    }
}

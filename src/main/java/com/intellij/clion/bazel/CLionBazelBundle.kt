/*
 * Resolves localized plugin strings: message looks up a key in the messages.CLionBazelBundle
 * resource bundle through a DynamicBundle and fills in the given parameters.
 */
package com.intellij.clion.bazel

import com.intellij.DynamicBundle
import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NlsSafe
private const val BUNDLE_NAME = "messages.CLionBazelBundle"

object CLionBazelBundle {
    private val BUNDLE = DynamicBundle(CLionBazelBundle::class.java, BUNDLE_NAME)

    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
        return BUNDLE.getMessage(key, *params)
    }
}

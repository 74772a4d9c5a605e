/*
 * Resolves localized language-switcher text by key from messages.CLionLangSwitcherBundle,
 * formatting placeholders with params.
 */
package com.intellij.clion.langSwitcher

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE_NAME = "messages.CLionLangSwitcherBundle"

object CLionLangSwitcherBundle {
    private val BUNDLE = DynamicBundle(CLionLangSwitcherBundle::class.java, BUNDLE_NAME)

    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE_NAME) key: String, vararg params: Any): String {
        return BUNDLE.getMessage(key, *params)
    }
}

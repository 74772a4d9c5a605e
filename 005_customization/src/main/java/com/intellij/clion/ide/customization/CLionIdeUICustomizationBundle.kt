package com.intellij.clion.ide.customization

/**
 * Bundle base name that holds the debugger action text keys.
 */
private const val BUNDLE: String = "messages.CLionUICustomizationBundle"

/*
 * Holds the Rust icon, loaded through this plugin's class loader.
 */
package com.intellij.clion.rust.helper

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object ClionRustHelperIcons {
    @JvmField
    val Rust: Icon = IconLoader.getIcon("icons/rust.png", ClionRustHelperIcons::class.java.classLoader)
}
